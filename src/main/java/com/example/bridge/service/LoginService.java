/*
 * Routes a login reply by its "flag" field: the raw text reaches the listener's handlerIntent only
 * when flag equals "success", and handlerError otherwise.
 */
package com.example.bridge.service;

import com.base.mvc.BaseService;
import com.base.mvc.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends BaseService {

	public LoginService(ServiceListener listener, int actionId) {
		super(listener, actionId);
	}

	@Override
	public void parserResult(String results, int actionId) {
		try {
			JSONObject jo = new JSONObject(results);
			if (jo != null) {
				// A reply without a flag key makes getString throw JSONException, so it also ends
				// in handlerError; for example, {"flag":"failure"} takes the else branch.
				if (jo.getString("flag").equals("success")) {
					listener.handlerIntent(results, actionId);
				} else {
					listener.handlerError(results, actionId);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.handlerError(results, actionId);
		}

	}

	@Override
	public void getResult(Object results, int actionId) {
	}

}
