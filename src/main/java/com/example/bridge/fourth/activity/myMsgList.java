/*
 * Loads the message list once, when the screen is created: a background thread fetches it through
 * BridgeGet.getMsgList and posts the JSON to handler on the UI thread. The handler builds one map
 * per message, including its read flag, saves a larger message total to the user_info preferences
 * under msg_count and sets a MyMsgListAdapter. A failure reply is shown in a dialog instead.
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
import android.widget.ListView;

import com.example.bridge.adapter.MyMsgListAdapter;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class myMsgList extends Activity {
	
	private ListView lv;
	private MyMsgListAdapter myMsgListAdapter;
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private Context mContext;
	private SharedPreferences mSp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_mymsg);
		
		lv = (ListView) findViewById(R.id.lv_msg);
		mSp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		
		// Called only from onCreate, so the list is fetched once per activity instance and is
		// never cleared.
		initData();
		
	}

	private void initData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jo;
				BridgeGet bridgeGet = new BridgeGet();
				jo = bridgeGet.getMsgList();
				Message msg = handler.obtainMessage();
				msg.obj = jo;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void myMsgBack(View view){
		finish();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = (JSONObject) msg.obj;
			// A null reply shows nothing: no rows and no dialog.
			if(jsonObject != null){
				try {
					if(!jsonObject.getString("flag").equalsIgnoreCase("failure")){
						JSONArray ja = jsonObject.getJSONArray("result");
						
						//消息数量增加时记录新的消息总数
						if(ja.length() > mSp.getInt("msg_count", 0)){
							// The stored count only grows: with 5 saved and 7 returned it becomes
							// 7, while a reply of 3 leaves 5 in place.
							SharedPreferences.Editor e = mSp.edit();
							
							e.putInt("msg_count", ja.length());
							
							e.commit();
						}
						
						
						for(int i=0;i<ja.length();i++){
							Map<String,Object> map = new HashMap<String, Object>();
							map.put("idx",ja.getJSONObject(i).getString("idx"));
							map.put("title",ja.getJSONObject(i).getString("newsTitle"));
							map.put("time",ja.getJSONObject(i).getString("sendDate"));
							map.put("content",ja.getJSONObject(i).getString("newsContentSub"));
							map.put("image",ja.getJSONObject(i).getString("newsImageSmall"));
							//消息是否已读
							map.put("isRead",ja.getJSONObject(i).getString("isRead"));
							list.add(map);
						}
						
						
						// The adapter is set only after every entry has parsed; a JSONException
						// partway through leaves the list view without a new adapter.
						myMsgListAdapter = new MyMsgListAdapter(mContext, list);
						lv.setAdapter(myMsgListAdapter);
						
						
					}else{
						// The server's errorMessage becomes the dialog text.
						String result = jsonObject.getString("errorMessage");
						
						showDialog(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}


		}
		
	};
	
	public void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT);

		builder.setTitle("温馨提示");
		// A null message falls back to a fixed no-data notice.
		if(msg == null){
			builder.setMessage("暂无数据，敬请期待！");
		}else{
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
