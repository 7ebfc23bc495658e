/*
 * Lists the shops the stored user follows and shows an empty-state layout when there are none.
 * Each onResume starts a background thread that fetches the collected list from BridgeGet, using
 * the uIdx read from the user_info preferences in onCreate. The thread posts the JSON to handler,
 * which rebuilds the rows on the UI thread and sets a fresh AttentionShopAdapter. The back arrow,
 * accentionShopBack and the back key all finish the screen.
 */
package com.example.bridge.fourth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.bridge.adapter.AttentionShopAdapter;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class attentionShop extends Activity {

	private AttentionShopAdapter mAttentionShopAdapter;
	private ListView lv_collect;
	private RelativeLayout rl_none;
	private ImageView mBackImg;
	private SharedPreferences sp;
	private Context mContext;
	private String uIdx;
	/**
	 * Cleared on every reply, so rows from an earlier resume are not duplicated.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	mContext =this;
    	sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_attentionshop);
		lv_collect = (ListView) findViewById(R.id.lv);
		rl_none = (RelativeLayout) findViewById(R.id.rl_none);
		mBackImg = (ImageView) findViewById(R.id.iv_back);
		initData();
		
	}

	private void initData() {
		// Read in onCreate, which runs before the first onResume; it is null when nothing was
		// saved under uIdx.
		uIdx = sp.getString("uIdx", null);
		
		mBackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
 		
	}
	public void accentionShopBack(View view){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	
	
	public void showDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext,AlertDialog.THEME_HOLO_LIGHT);
		
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				 
		builder.create().show();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The network call runs off the UI thread, and only the Message carries the result back.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObject;
				BridgeGet bridgeGet = new BridgeGet();
				jsonObject = bridgeGet.getMyCollectedList(uIdx);

				Message msg = handler.obtainMessage();
				msg.obj = jsonObject;
				handler.sendMessage(msg);
			}
		}).start();
		
			
	}
	/**
	 * Created with the activity, so handleMessage runs on the main thread and may touch the views.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			JSONObject object = (JSONObject) msg.obj;
			try {
				list.clear();
				//没有数据时显示空白提示
				if(object == null || object.getString("flag").equalsIgnoreCase("failure")){
					// A null reply or a failure flag gives an empty adapter and shows rl_none;
					// returning here skips the adapter set at the end.
					mAttentionShopAdapter = new AttentionShopAdapter(mContext, list);
					lv_collect.setAdapter(mAttentionShopAdapter);
					rl_none.setVisibility(View.VISIBLE);
					return;
				}else{
   					
					JSONArray ja = object.getJSONArray("result");
					
					for(int i=0;i<ja.length();i++){
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("idx",ja.getJSONObject(i).getString("guanZhuObjectIdx_fx"));
						map.put("title",ja.getJSONObject(i).getString("shopName"));
						map.put("createdate",ja.getJSONObject(i).getString("createdate"));
						map.put("shopLogo",ja.getJSONObject(i).getString("shopLogo"));
						list.add(map);
					}
					rl_none.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			// Reached after a full parse or a JSONException; after an exception only the rows
			// parsed before the error show, and rl_none keeps its earlier visibility.
			mAttentionShopAdapter = new AttentionShopAdapter(mContext,list);
			lv_collect.setAdapter(mAttentionShopAdapter);
		
			};
	};
	
}
