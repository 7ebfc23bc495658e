/*
 * Shows the list of coupons. init builds a DiscountActivityService with this activity as its
 * listener and sends a GET for the coupon list through the RequestManager singleton, tagged with
 * FLAG_DISCOUNT_LIST. The string reply comes back to handlerIntent(String, int), which turns each
 * element of the JSON "result" array into a map of six strings and binds the list through
 * DiscountListAdapter. A JSON error only prints its stack trace.
 */
package com.example.bridge.first.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.base.BaseActivity;
import com.base.mvc.ServiceListener;
import com.example.bridge.BridgeApplication;
import com.example.bridge.adapter.DiscountListAdapter;
import com.example.bridge.service.DiscountActivityService;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Discount extends BaseActivity implements ServiceListener{
	
	private Context mContext;
	private ListView lv;
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private DiscountListAdapter adapter;
	/**
	 * Holds the handle that RequestManager.get returns for the list request.
	 */
	private LoadControler loadControler = null;
	private String uidx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diccount);
		mContext = this;
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",0);
		uidx = sharedPreferences.getString("uIdx", null);
		init();
	}
	
	private void init() {
		lv = (ListView) findViewById(R.id.lv);
		// The same FLAG_DISCOUNT_LIST value is passed both to the service and to the request as
		// the action id.
		DiscountActivityService mService = new DiscountActivityService(this,BridgeApplication.FLAG_DISCOUNT_LIST);
		// The request is asynchronous: init returns at once, and the results arrive later through
		// the ServiceListener callbacks.
		loadControler = RequestManager.getInstance().get(BridgeGet.baseUrl
				+ "iData/iForCustomer/interCouponInfo.aspx?flag=list",
				mService, BridgeApplication.FLAG_DISCOUNT_LIST);
	}

	/**
	 * Only finishes the activity; the (View) signature fits a layout's android:onClick attribute.
	 */
	public void closeDiscount(View v) {
		this.finish();
	}

	@Override
	public void handlerError(String errorMsg, int actionId) {

	}

	@Override
	public void handlerIntent(String result, int actionId) {
		// actionId is not checked, so every string result is parsed as a coupon list.
		try {
			JSONObject jo = new JSONObject(result);
			// A missing "result", or a missing key in any element, throws JSONException; entries
			// parsed before that stay in list, but no adapter is set.
			JSONArray ja = jo.getJSONArray("result");
			for (int i = 0; i < ja.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", ja.getJSONObject(i).getString("couponTitle"));
				map.put("imageUrl", ja.getJSONObject(i).getString("couponSmallImg"));
				map.put("ads", ja.getJSONObject(i).getString("coupunContentSub_Short"));
				// The state is kept as the raw string; Detail_Discount tells "1", "2" and "3"
				// apart.
				map.put("coupunState", ja.getJSONObject(i).getString("coupunState"));
				// The coupon's idx is stored under "detailIdx", the same name as the intent extra
				// that Detail_Discount reads.
				map.put("detailIdx", ja.getJSONObject(i).getString("idx"));
				map.put("type", ja.getJSONObject(i).getString("couponCategoryName"));
				list.add(map);
			}
			// Each successful result builds a new adapter over the whole accumulated list.
			adapter = new DiscountListAdapter(mContext, list);
			lv.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handlerIntent(File result, int actionId) {
	}
	

}
