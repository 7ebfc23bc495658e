/*
 * Parses a JSON reply whose envelope carries status and errorCode, keeping the data object and a
 * success flag.
 */
package com.jalrovan.tdmap.response;

import com.jalrovan.tdmap.httpBase.HttpTaskJsonResponse;
import com.jalrovan.tdmap.utils.EmptyStringUtil;

import org.json.JSONObject;

public abstract class BaseJsonObjectResponse implements HttpTaskJsonResponse {

    protected static final String TAG = BaseJsonObjectResponse.class.getSimpleName();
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
            // optInt gives 0 for a missing key, so a reply without status or errorCode counts as
            // success: {"status":0,"errorCode":0,"data":{…}} succeeds, and
            // {"status":1,"errorCode":3} fails.
            final int status = resultObj.optInt("status");
            // a negative status leaves the previous state unchanged
            if (status >= 0) {
                final int errorCode = resultObj.optInt("errorCode");
                if (errorCode == 0) {
                    // Null on success if "data" is absent or not an object.
                    data = resultObj.optJSONObject("data");
                    success = true;
                } else {
                    // The earlier data is kept, so check isSuccess before reading getData.
                    success = false;
                }
            }
        } catch (Exception e) {
            // unparsable response: state stays as it was
        }
    }
}
