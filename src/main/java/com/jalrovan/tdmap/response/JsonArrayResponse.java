/*
 * Parses a JSON reply whose error code sits under "result" and whose payload is a data array.
 */
package com.jalrovan.tdmap.response;

import com.jalrovan.tdmap.httpBase.HttpTaskJsonResponse;
import com.jalrovan.tdmap.utils.EmptyStringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayResponse implements HttpTaskJsonResponse {

    protected static final String TAG = JsonArrayResponse.class.getSimpleName();
    protected boolean success = false;
    protected JSONArray data = null;

    public final boolean isSuccess() {
        return success;
    }

    public final JSONArray getData() {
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
            final int errorCode = resultObj.optInt("result");
            final JSONArray dataArr = resultObj.optJSONArray("data");
            // Both must hold: {"result":0,"data":[]} succeeds with an empty array, while
            // {"result":0} fails; a missing result counts as 0.
            if (errorCode == 0 && (dataArr != null)) {
                success = true;
                data = dataArr;
            } else {
                // Any data from an earlier call is kept.
                success = false;
            }
        } catch (Exception e) {
            // unparsable response: state stays as it was
        }
    }
}
