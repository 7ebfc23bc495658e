/*
 * Reads an HTTP reply stream whole into a string and records whether that worked.
 */
package com.jalrovan.tdmap.response;

import com.jalrovan.tdmap.httpBase.HttpTaskStreamResponse;
import com.jalrovan.tdmap.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

public class StringStreamResponse implements HttpTaskStreamResponse {
    private static final String TAG = StringStreamResponse.class.getSimpleName();
    protected boolean success = false;
    protected String data;

    public final boolean isSuccess() {
        return success;
    }

    public final String getData() {
        return data;
    }

    @Override
    public void setDataFromStream(InputStream stream) {
        try {
            // A null stream changes nothing, so a fresh instance stays unsuccessful with null
            // data.
            if (stream != null) {
                data = StreamUtil.readStreamToString(stream);
                success = true;
            }
        } catch (IOException e) {
            // data keeps any earlier value when reading fails.
            success = false;
        }
    }
}
