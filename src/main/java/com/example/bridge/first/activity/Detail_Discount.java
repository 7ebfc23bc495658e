/*
 * Shows one coupon's details and lets the user claim it. onCreate reads the coupon id from the
 * launching intent and the user id from the "user_info" preferences, finds the views, starts a
 * background fetch of the coupon detail, then wires the claim click. Each network call runs on its
 * own Thread through BridgeGet and posts the JSONObject it gets to a Handler. handler fills the
 * text, the image, the claim button's label and background, and loads the coupon's html5Url into
 * the WebView. claimHandler shows the server's reply as a toast.
 */
package com.example.bridge.first.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Detail_Discount extends Activity {

	private Context mContext;
	private WebView wv_detail;
	private TextView tv_title,tv_time,tv_address,tv_price,tv_couponType;
	private ImageView iv_collect,iv_bg;
	private Intent intent;
	/**
	 * coupunState is only set once the detail response arrives; uidx is null when no "uIdx"
	 * preference is stored.
	 */
	private String detailIdx,uidx,coupunState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.detail_discount);
		intent = getIntent();
		detailIdx = intent.getStringExtra("detailIdx");
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("user_info",0);
		uidx = sharedPreferences.getString("uIdx", null);
		// initView must run before setListener, which dereferences tv_couponType.
		initView();
		initData(detailIdx);
		
		setListener();
		
	}

	private void setListener() {
		// The click sends a claim whatever coupunState shows; only the server's reply decides
		// which message appears.
		tv_couponType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// The request runs off the main thread, and its result returns through
					// claimHandler so the toast is made on the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							BridgeGet bridgeGet = new BridgeGet();
							JSONObject jsonObject = bridgeGet.getCoupon(detailIdx,uidx);
							// obtainMessage takes a Message from the shared pool; msg.obj may be
							// null, and the handler then does nothing.
							Message msg = claimHandler.obtainMessage();
							msg.obj = jsonObject;
							claimHandler.sendMessage(msg);
						}
					}).start();
			}
		});
	}
	
	/**
	 * Created during field initialization, on the thread that builds the activity, so this Handler
	 * runs handleMessage on that thread's Looper.
	 */
	Handler claimHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			if (jo != null) {
				try {
					// A "flag" of "failure" shows "errorMessage"; any other flag shows "result". A
					// missing key throws JSONException and nothing is shown.
					if (jo.getString("flag").equals("failure")) {
						Toast.makeText(mContext, jo.getString("errorMessage"), 3000).show();
					}else {
						Toast.makeText(mContext, jo.getString("result"), 3000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * The parameter has the same name as the field, and onCreate passes the field's value in.
	 */
	private void initData(final String detailIdx) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BridgeGet bridgeGet = new BridgeGet();
				JSONObject jsonObject = bridgeGet.getCouponDetail(detailIdx);
				Message msg = handler.obtainMessage();
				msg.obj = jsonObject;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			if (jo != null) {
				try {
					// Only the first element of "result" is read; an empty array throws at
					// getJSONObject(0), so every view keeps its layout default.
					JSONArray ja = jo.getJSONArray("result");
					tv_title.setText(ja.getJSONObject(0).getString("couponTitle"));
					tv_price.setText("￥"+ja.getJSONObject(0).getString("displayAmount"));
					tv_time.setText("活动时间："+ja.getJSONObject(0).getString("effectiveDate")+"~"+ja.getJSONObject(0).getString("expiredDate"));
					tv_address.setText("活动地址："+ja.getJSONObject(0).getString("couponAddress"));
					// The image URL is baseUrl plus "upload/" plus the file name in
					// couponLargeImg.
					UilTool.disPlay(BridgeGet.baseUrl+"upload/"+ja.getJSONObject(0).getString("couponLargeImg"), iv_bg, R.drawable.load_before_image);
					coupunState = ja.getJSONObject(0).getString("coupunState");
					// States "1" and "3" show the same label with different backgrounds and "2"
					// marks the coupon as expired; any other value leaves the view as the layout
					// set it.
					if (coupunState.equals("1")) {
						tv_couponType.setText("立即领用");
						tv_couponType.setBackground(mContext.getResources().getDrawable(R.drawable.coupon_not_start));
					}else if (coupunState.equals("2")) {
						tv_couponType.setText("已过期");
						tv_couponType.setBackground(mContext.getResources().getDrawable(R.drawable.coupon_out_date));
					}else if (coupunState.equals("3")) {
						tv_couponType.setText("立即领用");
						tv_couponType.setBackground(mContext.getResources().getDrawable(com.ericssonlabs.R.drawable.coupon_now));
					}
					String html5 = ja.getJSONObject(0).getString("html5Url");
					// The settings are applied before loadUrl so they affect the first page.
					// 1024*1024*8 gives 8,388,608 bytes for the app cache.
					wv_detail.getSettings().setDomStorageEnabled(true);
					wv_detail.getSettings().setAppCacheMaxSize(1024*1024*8);
					wv_detail.getSettings().setAllowFileAccess(true);
					wv_detail.getSettings().setAppCacheEnabled(true);
					wv_detail.getSettings().setJavaScriptEnabled(true);
					// keep link navigation inside the WebView
					wv_detail.setWebViewClient(new WebViewClient() {  
				        @Override
				        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				            view.loadUrl(url);  
				            // Returning true tells the WebView the URL has been handled; since
				            // loadUrl was called just above, the link opens in this same view.
				            return true;  
				        }  
				    });  
					// Loaded after the client is set, so links on the first page already go
					// through shouldOverrideUrlLoading.
					wv_detail.loadUrl(html5);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_price = (TextView) findViewById(R.id.tv_price);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_bg = (ImageView) findViewById(R.id.iv_background);
		tv_couponType = (TextView) findViewById(R.id.tv_couponType);
		wv_detail = (WebView) findViewById(R.id.wv_detail);
	}
	
	
	/**
	 * Only finishes the activity; the (View) signature fits a layout's android:onClick attribute.
	 */
	public void closeDetailDiscount(View v){
		this.finish();
	}
	
}
