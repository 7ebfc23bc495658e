/*
 * Shows the signed-in user's sign records and lets the user sign again. initData fetches the
 * records on a worker thread through BridgeGet.getMySignList and posts the JSON to handler, which
 * fills the list, the count and the title on the main thread. Tapping mRL calls BridgeGet.getSign
 * on another worker thread. handlerSign then toasts the server's "result" text and calls initData,
 * so the list and the count reload after each sign.
 */
package com.example.bridge.fourth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bridge.adapter.MySignListAdapter;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mySign extends Activity {
	
	private Context mContext;
	private RelativeLayout mRL;
	private TextView mTv_Sign_Detail;
	private TextView tv_signTimes;
	private ListView lv_signList;
	private MySignListAdapter adapter;
	
	/**
	 * Rows for the sign list, one map per record with a single "date" key; the list is cleared
	 * before each refill, so a reload does not append duplicates.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * Read once in onCreate from the "user_info" preferences; it is null when the key is absent
	 * and is passed unchanged to both BridgeGet calls.
	 */
	private String uidx;
	private int signTimes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_mycomment);
		mRL = (RelativeLayout) findViewById(R.id.rl_02);
		mTv_Sign_Detail = (TextView) findViewById(R.id.tv_sign_detail);
		tv_signTimes = (TextView) findViewById(R.id.tv_signTimes);
		lv_signList = (ListView) findViewById(R.id.lv_signList);
		
		uidx = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("uIdx", null);
		
		// The first load starts here, and its result arrives through handler after onCreate has
		// returned.
		initData();
		
		setListener();
	}

	private void setListener() {
		mRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject jo = new BridgeGet().getSign(uidx);
						Message msg = handlerSign.obtainMessage();
						msg.obj = jo;
						handlerSign.sendMessage(msg);
					}
				}).start();
				
			}
		});
	}

	/**
	 * Created during field initialization on the thread that builds the activity, so handleMessage
	 * runs there; a null reply is ignored.
	 */
	Handler handlerSign = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			if (jo!=null) {
				try {
					String sign = jo.getString("result");
					Toast.makeText(mContext, sign, 3000).show();
					initData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
	};
	  
	private void initData() {
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObject = new BridgeGet().getMySignList(uidx);
				Message message = handler.obtainMessage();
				message.obj = jsonObject;
				handler.sendMessage(message);
			}
		}).start();
		
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			if (jo != null) {
				try {
					String flag = jo.getString("flag");
					// Any flag other than "failure", compared ignoring case, counts as success.
					if(!flag.equalsIgnoreCase("failure")){
						
						mTv_Sign_Detail.setText("签到明细");
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						params.gravity = Gravity.CENTER_VERTICAL;
						params.leftMargin = 30;
						mTv_Sign_Detail.setLayoutParams(params);

						JSONArray ja = jo.getJSONArray("result");
						// The count is the array length: a reply with three entries shows "3次".
						signTimes = ja.length();
						list.clear();
						for (int i = 0; i < ja.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("date", ja.getJSONObject(i).getString("createdate"));
							list.add(map);
						}
						adapter = new MySignListAdapter(mContext, list);
						lv_signList.setAdapter(adapter);

						tv_signTimes.setText(signTimes + "次");

					}else {
						
						// On failure, the title shows the no-record text and the count reads "0次";
						// the list and the adapter keep what they last showed.
						mTv_Sign_Detail.setText("暂无签到记录！");
						tv_signTimes.setText("0次");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	
	/**
	 * Public with a View argument, the form an android:onClick layout attribute needs; it closes
	 * the screen.
	 */
	public void myCommentBack(View v){
		finish();
	}
	
	public void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("温馨提示");
		// A null message falls back to the fixed no-data text; the button only dismisses the
		// dialog.
		if (msg == null) {
			builder.setMessage("暂无数据！");
		} else {
			builder.setMessage(msg);
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
