/*
 * Loads a list of appointment subjects from the server once, when the screen is created, and shows
 * them in a ListView. onCreate sets the layout, builds a Volley RequestQueue and calls init, which
 * queues a single GET request. The success listener turns each element of the JSON "result" array
 * into a map of five strings and binds the collected list through AppointmentListAdapter. A failed
 * request shows a long toast, and a JSON parse error only prints its stack trace.
 */
package com.example.bridge.first.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.bridge.adapter.AppointmentListAdapter;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Appointment extends Activity {
	
	RequestQueue mQueue;
	private Context mContext;
	private ListView lv;
	/**
	 * Entries are appended here on each successful response and never removed; the adapter is
	 * built over this same list object.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private AppointmentListAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		mContext = this;
		// The queue belongs to this activity; init needs it to exist before it adds its request.
		mQueue = Volley.newRequestQueue(mContext);
		init();
	}

	private void init() {
		lv = (ListView) findViewById(R.id.lv);
		// Volley sends the request asynchronously and calls these listeners on the main thread,
		// which is why onResponse can touch the ListView directly.
		StringRequest stringRequest = new StringRequest(BridgeGet.baseUrl
				+ "iData/iForCustomer/interDictAppointment3Subject.aspx?flag=list",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							// A missing "result" key or a non-array value throws JSONException, so
							// the catch below runs and the ListView gets no adapter.
							JSONArray ja = jo.getJSONArray("result");
							for (int i = 0; i < ja.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								// getString throws if any element lacks one of the five keys,
								// which ends the loop; entries added before that stay in list but
								// are never shown because the adapter is not set.
								map.put("imageId", ja.getJSONObject(i).getString("prvImgSmall"));
								map.put("detailUrl", ja.getJSONObject(i).getString("goURL"));
								map.put("title", ja.getJSONObject(i).getString("AppiontmentSubject"));
								map.put("type", ja.getJSONObject(i).getString("appiontTypeSub"));
								map.put("introduce", ja.getJSONObject(i).getString("AppiontmentIntro"));
								list.add(map);
							}
							// The adapter is created only after every element has been parsed.
							mAdapter = new AppointmentListAdapter(mContext, list);
							lv.setAdapter(mAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请检查网络是否畅通！", Toast.LENGTH_LONG).show();
					}
				});
		// add only enqueues the request, so init returns before any response arrives.
		mQueue.add(stringRequest);
	}
	
	/**
	 * The public (View) signature fits a layout's android:onClick attribute; it only finishes the
	 * activity.
	 */
	public void closeAppointment(View v){
		this.finish();
	}
}
