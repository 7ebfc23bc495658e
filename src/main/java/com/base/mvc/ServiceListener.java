/*
 * Callbacks through which a service reports errors, text results or files by action id.
 */
package com.base.mvc;

import java.io.File;

public interface ServiceListener {
    public void handlerError(String msg,int actionId);

    public void handlerIntent(String result,int actionId);

    public void handlerIntent(File file,int actionId);
}
