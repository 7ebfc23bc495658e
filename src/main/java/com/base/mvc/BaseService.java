/*
 * Base class for services that receive RequestManager callbacks. A successful response goes, as
 * raw JSON with its action id, to the subclass's parserResult. Errors and downloaded files are
 * forwarded to the ServiceListener given to the constructor.
 */
package com.base.mvc;

import com.android.http.RequestManager;

import java.io.File;

public abstract class BaseService implements RequestManager.RequestListener {

    public ServiceListener listener;


    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public abstract void getResult(Object object, int actionId);

    public abstract void parserResult(String jsonString, int actionId);

    /**
     * Set by the constructor or setActionId; the callbacks here use the id passed with each
     * response instead.
     */
    private Integer actionId;

    @Override
    public void onRequest() {

    }

    @Override
    public void onSuccess(String jsonString, String responseHead, int actionId) {
        // The request's actionId is passed on to parserResult.
        parserResult(jsonString, actionId);
    }

    @Override
    public void onError(String msg, String responseHead, int actionId) {
        listener.handlerError(msg, actionId);
    }

    public BaseService(ServiceListener listener, int actionId) {
        this.listener = listener;
        this.actionId = actionId;
    }

    public void downloader(File file, Integer actionId) {
        if (listener != null) {
            listener.handlerIntent(file, actionId);
        }
    }

}
