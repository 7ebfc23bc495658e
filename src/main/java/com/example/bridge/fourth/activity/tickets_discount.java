/*
 * Lists the user's unused coupons. On start, a worker thread calls BridgeGet.getMyCouponList with
 * the "未使用" filter and posts the JSON to handler. Pulling down at the top of the list instead
 * sends a Volley request with the same filter to BridgeGet.baseUrl. Both paths clear and refill
 * the shared list of coupon maps and show it through MyDiscountListAdapter, and rl_none marks the
 * no-data state.
 */
package com.example.bridge.fourth.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.bridge.adapter.MyDiscountListAdapter;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.jalrovan.view.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券----停车券界面
 */
public class tickets_discount extends Activity{

	/**
	 * Empty-state panel: shown when the first load yields nothing usable, and hidden after either
	 * path fills the list.
	 */
	private RelativeLayout rl_none;
	// 列表
	private ListView lv;
	// 滑动下拉刷新
	private PullRefreshLayout swipeRefreshLayout;
	// 关闭按钮
	private ImageView mBacKImg;
	// 请求队列
	RequestQueue mQueue;
	// 上下文
	private Context mContext;
	// 数据集合
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	// 列表数据适配器
	private MyDiscountListAdapter adapter;
	/**
	 * User key from the "user_info" preferences, read in onCreate before init so both requests can
	 * use it; it may be null.
	 */
	private String uidx;
	private String isUsed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_park);
		mContext = this;
		uidx = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uIdx",
				null);
		init();
	}
	/**
	 * 初始化方法
	 */
	private void init() {
		lv = (ListView) findViewById(R.id.lv);
		// A cache color hint of 0 is transparent, so the list background stays visible while
		// scrolling.
		lv.setCacheColorHint(0);
		rl_none = (RelativeLayout) findViewById(R.id.rl_none);
		swipeRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mBacKImg = (ImageView) findViewById(R.id.iv_back);
		mQueue = Volley.newRequestQueue(getBaseContext());
		
		// 以上均在初始化方法中获取控件实例----------
		
		// 只有列表滚动到顶部时才允许下拉刷新
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem is an index, so refresh stays enabled while any part of row 0
				// shows, and is disabled once row 1 or a later row is first.
				if (firstVisibleItem == 0) {
					swipeRefreshLayout.setEnabled(true);
				} else {
					swipeRefreshLayout.setEnabled(false);
				}
			}
		});
		swipeRefreshLayout
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						getListInfo();
					}
				});

		mBacKImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new Thread(new Runnable() {
			public void run() {
				JSONObject object = new BridgeGet().getMyCouponList(uidx, "未使用");
				Message msg = handler.obtainMessage();
				msg.obj = object;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Built during field initialization on the thread that creates the activity, so handleMessage
	 * can update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			try {
				//判空处理
				if (jo == null || jo.getString("flag").equalsIgnoreCase("failure")) {
					rl_none.setVisibility(View.VISIBLE);
					return;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				JSONArray ja = jo.getJSONArray("result");
				// An empty array returns early and leaves rl_none and any earlier rows as they
				// were.
				if (ja.length() == 0) {
					return;
				}
				// The list is refilled, as refresh may already have filled it.
				list.clear();
				for (int i = 0; i < ja.length(); i++) {
					Map<String, Object> map = new HashMap<String,Object>();
					map.put("title", ja.getJSONObject(i).getString("couponTitle"));
					map.put("imageUrl", ja.getJSONObject(i).getString("couponSmallImg"));
					map.put("warehouseOutDate", ja.getJSONObject(i).getString("warehouseOutDate"));
					map.put("type", ja.getJSONObject(i).getString("couponCategoryName"));
					// Only this path stores "state", read from the "coupunState" key; rows from a
					// refresh lack it.
					map.put("state", ja.getJSONObject(i).getString("coupunState"));
					map.put("expiredDate", ja.getJSONObject(i).getString("expiredDate"));
					map.put("couponNo",ja.getJSONObject(i).getString("couponNo"));
					map.put("isUse", ja.getJSONObject(i).getString("isUse"));
					list.add(map);
				}
				rl_none.setVisibility(View.GONE);
				//对lv进行填充
				adapter = new MyDiscountListAdapter(mContext, list);
				lv.setAdapter(adapter);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};
	
	/**
	 * 下拉刷新时重新获取未使用的优惠券列表
	 */
	private void getListInfo() {
		// flag=MyCouponInfoList with isUse asks for the same unused-coupon list as the first load;
		// Volley calls both listeners on the main thread.
		StringRequest stringRequest = new StringRequest(
				BridgeGet.baseUrl + "iData/iForCustomer/interCouponInfo.aspx?flag=MyCouponInfoList&uIdx="+uidx+"&isUse="+"未使用",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The spinner stops before parsing, so it ends even when the reply is
						// malformed.
						swipeRefreshLayout.setRefreshing(false);
						try {
							// A reply without a "result" array throws here, before list.clear(),
							// so the rows already shown stay.
							JSONArray ja = new JSONObject(response).getJSONArray("result");
							list.clear();
							for (int i = 0; i < ja.length(); i++) {
								Map<String, Object> map = new HashMap<String,Object>();
								map.put("title", ja.getJSONObject(i).getString("couponTitle"));
								map.put("imageUrl", ja.getJSONObject(i).getString("couponSmallImg"));
								map.put("warehouseOutDate", ja.getJSONObject(i).getString("warehouseOutDate"));
								map.put("type", ja.getJSONObject(i).getString("couponCategoryName"));
								
								map.put("expiredDate", ja.getJSONObject(i).getString("expiredDate"));
								map.put("couponNo",ja.getJSONObject(i).getString("couponNo"));
								map.put("isUse", ja.getJSONObject(i).getString("isUse"));
								list.add(map);
							}
							rl_none.setVisibility(View.GONE);
							// 首次加载未创建适配器时在此创建
							if (adapter == null) {
								adapter = new MyDiscountListAdapter(mContext, list);
								lv.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						swipeRefreshLayout.setRefreshing(false);
						Toast.makeText(getBaseContext(), "请检查网络是否畅通！",
								Toast.LENGTH_LONG).show();
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
    /**
     * Takes a View, as android:onClick handlers in layouts do, and closes the screen.
     */
    public void closeParkTickets(View v){
        finish();
    }
    
    /**
	 * 显示提示对话框
	 * @param msg
	 */
	public void showDialog(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("温馨提示");
		if (msg == null) {
			builder.setMessage("暂无数据，敬请期待！");
		} else {
			builder.setMessage(msg);
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only a message exactly equal to "暂无数据" closes the screen; a null message shows
				// the default text but keeps the screen open, since equals(null) is false.
				if ("暂无数据".equals(msg)) {
					finish();
				}
			}
		});
		builder.create().show();
	}
	
}
