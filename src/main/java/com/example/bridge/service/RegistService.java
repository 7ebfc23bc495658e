/*
 * Routes a registration reply by its "flag" field: the unparsed text goes to the listener's
 * handlerIntent only when flag equals "success", and to handlerError otherwise.
 */
package com.example.bridge.service;

import com.base.mvc.BaseService;
import com.base.mvc.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistService extends BaseService {

	public RegistService(ServiceListener listener, int actionId) {
		super(listener, actionId);
	}

	@Override
	public void parserResult(String response, int actionId) {
		try {
			JSONObject jo = new JSONObject(response);
			if (jo != null) {
				// A missing flag makes getString throw JSONException, which ends in handlerError
				// as well; for example, {"flag":"error"} takes the else branch to handlerError.
				if (jo.getString("flag").equals("success")) {
					listener.handlerIntent(response, actionId);
				} else {
					listener.handlerError(response, actionId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.handlerError(response, actionId);
		}

	}

	@Override
	public void getResult(Object response, int actionId) {
	}

}
