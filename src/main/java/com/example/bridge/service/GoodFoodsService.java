/*
 * Hands the server reply to the listener: the unparsed text goes to handlerIntent when it parses
 * as a JSON object, and to handlerError with the same actionId when the parse throws
 * JSONException.
 */
package com.example.bridge.service;

import com.base.mvc.BaseService;
import com.base.mvc.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodFoodsService extends BaseService {

	public GoodFoodsService(ServiceListener listener, int actionId) {
		super(listener, actionId);
	}

	@Override
	public void parserResult(String response, int actionId) {
		try {
			JSONObject jo = new JSONObject(response);
			if (jo == null) {
				listener.handlerError(response, actionId);
			}
			listener.handlerIntent(response, actionId);
		} catch (JSONException e) {
			e.printStackTrace();
			listener.handlerError(response, actionId);
		}
	}

	@Override
	public void getResult(Object response, int actionId) {
	}

}
