/*
 * Accepts a JSON reply as successful when it has a top-level floor object.
 */
package com.jalrovan.tdmap.response;

import com.jalrovan.tdmap.httpBase.HttpTaskJsonResponse;
import com.jalrovan.tdmap.utils.EmptyStringUtil;

import org.json.JSONObject;

public class FloorJsonResponse implements HttpTaskJsonResponse {

    protected static final String TAG = FloorJsonResponse.class.getSimpleName();
    protected boolean success = false;
    protected JSONObject data = null;

    public final boolean isSuccess() {
        return success;
    }

    public final JSONObject getData() {
        return data;
    }

    @Override
    public void setDataFromJson(String jsonString) {
        if (EmptyStringUtil.isEmpty(jsonString)) {
            success = false;
            return;
        }

        try {
            final JSONObject resultObj = new JSONObject(jsonString);

            if (resultObj.optJSONObject("floor") != null) {
                success = true;
                // Stores the whole root object, not the floor entry, so readers must look up
                // "floor" themselves.
                data = resultObj;
            } else {
                // Clears success but keeps any data from an earlier call.
                success = false;
            }
        } catch (Exception e) {
            // unparsable response: state stays as it was
        }
    }
}
