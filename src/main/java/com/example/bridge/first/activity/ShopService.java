/*
 * Shows a list of retail shops that the user can narrow by keyword, floor, sort order and shop
 * type. On creation the activity binds its views, sends one request for the unfiltered shop list
 * and three for the option lists, and then installs click listeners. Each response arrives in
 * handlerIntent, which parses the JSON "result" array by actionId into either the shop rows or the
 * parallel option lists. Tapping one of the three filter bars sets msgFlag and opens a popup built
 * from the matching display list. A pick comes back through handleMessage, which stores the server
 * value for that option and requests the list again through ShowListBySelecter. The four filter
 * strings are shared state, read by both the search button and handleMessage.
 */
package com.example.bridge.first.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.base.mvc.ServiceListener;
import com.example.bridge.BridgeApplication;
import com.example.bridge.adapter.PopWindowAdapter;
import com.example.bridge.adapter.RetailListAdapter;
import com.example.bridge.service.LingshouService;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零售商家服务*/
public class ShopService extends Activity implements Handler.Callback,ServiceListener{
	//常量-TAG标签
	private final String Tag = "ShopService";
	
	//全局上下文
	private Context mContext;
	
	//后退
	private RelativeLayout rl_back;
	
	//Listview
	private ListView lv;
	
	//listview的适配器
	private RetailListAdapter mAdapter;
	
	//存储信息的map
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	
	//关键字查询内容
	private String guanjianzi = "";
	//全部楼层
	private String quanbulouceng = "";
	//智能排序
	private String zhinengpaixu = "";
	//主要功能筛选
	private String shaixuan = "";
	
	/**关键字输入框*/
	private EditText et_search;
	
	/**查询按钮*/
	private TextView tv_search;
	
	/**筛选条件显示*/
	private TextView tv_type;
	/**
	 * Labels that handleMessage fills with the display text of the picked shop type (tv_shaixuan)
	 * and floor (tv_floor).
	 */
	private TextView tv_shaixuan;
	private TextView tv_floor;
	
	/**popwindow适配器*/
	private PopWindowAdapter windowadapter;
	
	/**当前弹出框类型标志*/
	public int msgFlag;
	
	/**请求数据 公用一个loadcontroler*/
	private LoadControler loadControler = null;
	
	/**排序方式列表数据*/
	private List<String> list_type;
	/**排序方式列表数据*/
	private List<Integer> list_type_index;
	/**排序方式列表数据*/
	private List<String> list_type_string;
	
	/**楼层列表数据*/
	private List<String> list_floor;
	/**楼层列表数据*/
	private List<Integer> list_floor_index;
	/**楼层列表数据*/
	private List<String> list_floor_string;
	
	/**弹出框选择的回调Handler*/
	private Handler mPopupHandler;
	
	/**
	 * Rebuilt by every initPopwindowView call and set to null when its content is touched, so the
	 * toggle listeners check it for null before calling isShowing.
	 */
	private PopupWindow popupwindow;
	
	/**
	 * Tap targets for the floor, sort-order and shop-type popups; their listeners set msgFlag to
	 * 1, 2 and 3 respectively.
	 */
	private LinearLayout ll_pop1;
	private LinearLayout ll_pop2;
	private LinearLayout ll_pop3;
	
	/**主要功能筛选*/
	private List<String> list_shaixuan;
	/**主要功能筛选*/
	private List<String> list_shaixuan_string;
	/**主要功能筛选*/
	private List<Integer> list_shaixuan_index;
	
	/**
	 * Views are bound before initData and setListener use them. mPopupHandler only needs to exist
	 * before the first popup is built, because initPopwindowView hands it to the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shop_service);
		super.onCreate(savedInstanceState);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setVisibility(View.VISIBLE);
		mContext = this;
		lv = (ListView) findViewById(R.id.lv_collect);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_floor = (TextView) findViewById(R.id.tv_floor);
		tv_shaixuan = (TextView) findViewById(R.id.tv_select);
		ll_pop1 = (LinearLayout) findViewById(R.id.ll_pop1);
		ll_pop2 = (LinearLayout) findViewById(R.id.ll_pop2);
		ll_pop3 = (LinearLayout) findViewById(R.id.ll_pop3);
		initData();
		mPopupHandler = new Handler(this);
		setListener();
	}

	/**
	 * The three filter bars act as toggles that share the single popupwindow field.
	 */
	private void setListener() {
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//关键字，筛选条件，楼层名字和智能排序
				guanjianzi = et_search.getText().toString();
				// Combines the typed keyword with whatever floor, sort and type values earlier
				// popup picks have stored.
				ShowListBySelecter(guanjianzi, shaixuan,quanbulouceng,zhinengpaixu);//根据传入的筛选条件进行数据筛选
			}
		});
		
		ll_pop1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be set before initPopwindowView, because the adapter is constructed with
				// this flag.
				msgFlag = 1;
				// A tap while the popup is open only closes it. Otherwise a fresh popup listing
				// floor display names is built and shown 5 pixels below this bar.
				if(popupwindow != null && popupwindow.isShowing()){
					popupwindow.dismiss();
				}else {
					initPopwindowView(list_floor);
					popupwindow.showAsDropDown(v,0,5);
				}
			}
		});
		// Same toggle as the floor bar, but with flag 2 and the sort-order names.
		ll_pop2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msgFlag = 2;
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						} else {
							initPopwindowView(list_type);
							popupwindow.showAsDropDown(v, 0, 5);
						}
					}
				});
		// Same toggle again, with flag 3 and the shop-type names.
		ll_pop3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msgFlag = 3;
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						} else {
							initPopwindowView(list_shaixuan);
							popupwindow.showAsDropDown(v, 0, 5);
						}
					}
				});
		
	}
	
	/**
	 * 初始化数据
	 * */
	private void initData() {
		//请求商家列表数据
		LingshouService mService = new LingshouService(this,BridgeApplication.FLAG_SHOPSERVICE_IN);
		
		// Requests the initial unfiltered shop list. The four filter fields still hold their
		// initial values here, so the query carries them without URL-encoding.
		loadControler = RequestManager.getInstance().get(BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?flag=ShowAllLingShouShopList&keywords="
				+ guanjianzi + "&shopTypeIdx=" +  shaixuan + "&floorName=" + quanbulouceng + "&orderWay=" 
				+ zhinengpaixu,
				mService,BridgeApplication.FLAG_SHOPSERVICE_IN);
		
		//1.请求楼层数据
		list_floor = new ArrayList<String>();
		// Parallel to list_floor: index i in each list describes the same floor. A popup position
		// therefore takes the display text from list_floor and the request value from
		// list_floor_string.
		list_floor_string = new ArrayList<String>();
		list_floor_index = new ArrayList<Integer>();
		
		LingshouService listener = new LingshouService(this,BridgeApplication.FLAG_SHOPSERVICE_FLOORLIST);
		// Each request overwrites loadControler, so after initData it refers only to the last
		// request started.
		loadControler = RequestManager.getInstance().get(BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?flag=GetFloorList",
				listener,BridgeApplication.FLAG_SHOPSERVICE_FLOORLIST);
		
		//2.请求排序方式数据
		list_type = new ArrayList<String>();
		list_type_string = new ArrayList<String>();
		list_type_index = new ArrayList<Integer>();

		LingshouService listener_2 = new LingshouService(this,BridgeApplication.FLAG_SHOPSERVICE_TURNLIST);
		loadControler = RequestManager.getInstance().get(BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?flag=GetShopOrderWayList",
				listener,BridgeApplication.FLAG_SHOPSERVICE_TURNLIST);
		
		//3.请求筛选列表
		list_shaixuan = new ArrayList<String>();
		list_shaixuan_string = new ArrayList<String>();
		list_shaixuan_index = new ArrayList<Integer>();
		

		LingshouService listener_3 = new LingshouService(this,BridgeApplication.FLAG_SHOPSERVICE_SHAIXUANLIST);
		//ShopTypeList
		loadControler = RequestManager.getInstance().get(BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?flag=GetShopTypeList_NoMeishi",
				listener_3,BridgeApplication.FLAG_SHOPSERVICE_SHAIXUANLIST);
	}
	
	/**
	 * 修改筛选条件，或者输入关键字之后，根据筛选条件获取List数据
	 */
	private void ShowListBySelecter(String keywords,String shaixuan,String floorname,String zhinengpx){
		
		// Clearing and notifying first removes the old rows from the screen while the new request
		// is pending. If the request fails, the list stays empty.
		list.clear();
		// 首次请求尚未返回或失败时适配器还不存在
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		LingshouService listener = new LingshouService(this,BridgeApplication.FLAG_SHOPSERVICE_SELECTEDLIST);
		// Logs the JVM default charset; the query values below are encoded explicitly as UTF-8
		// regardless of that setting.
		Log.e(Tag,System.getProperty("file.encoding"));
		try {
			// Each value is percent-encoded so that spaces, ampersands or non-ASCII text cannot
			// break the query. For example, the keyword "a&b" is sent as "a%26b".
			String guanjianzi = URLEncoder.encode(keywords, "UTF-8"); //关键字查询
			String shaixuan_ = URLEncoder.encode(shaixuan, "UTF-8"); //筛选条件
			String quanbulouceng_ = URLEncoder.encode(floorname, "UTF-8"); //全部楼层
			String zhinengshaixuan = URLEncoder.encode(zhinengpx, "UTF-8"); //智能排序
			loadControler = RequestManager.getInstance().get(BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?flag=ShowAllLingShouShopList&keywords="
					+ guanjianzi + "&shopTypeIdx=" + shaixuan_ + "&floorName=" + quanbulouceng_ + "&orderWay=" 
					+ zhinengshaixuan,
					listener,BridgeApplication.FLAG_SHOPSERVICE_SELECTEDLIST);
			
		} catch (UnsupportedEncodingException e1) {
			// Every Java platform must support UTF-8, so this branch is not expected to run. If it
			// did, no request would be sent.
			e1.printStackTrace();
		}
		
	}

	/**
	 * 初始化popwindow,适配器
	 */
	public void initPopwindowView(List<String> menuList) {
		// A new view, window and adapter are built on every open, so the popup always shows the
		// list passed in together with the current msgFlag.
		View customView = LayoutInflater.from(mContext).inflate(R.layout.select_floor_list, null, false);
		// The window is full width, 400 pixels high and focusable. Setting a background drawable
		// together with outside touch lets taps outside the window dismiss it.
		popupwindow = new PopupWindow(customView,ViewGroup.LayoutParams.MATCH_PARENT, 400, true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		customView.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup's root view closes it and drops the reference. Returning
				// false leaves the event unconsumed.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		ListView lv_pop = (ListView) customView.findViewById(R.id.sortorder_list);
		// The adapter receives mPopupHandler so that a selection can reach handleMessage on this
		// activity.
		windowadapter = new PopWindowAdapter(mContext, mPopupHandler,menuList,msgFlag);
		lv_pop.setAdapter(windowadapter);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// selIndex is the picked row. It indexes both the display list and the parallel value list
		// of the same popup.
		int position = msg.getData().getInt("selIndex");
		// msg.what selects which option was picked: 1 for floor, 2 for sort order and 3 for shop
		// type, matching the msgFlag values.
		switch (msg.what) {
		case 1: // 楼层
			// For example, picking row 2 of the floor popup shows list_floor[2] on the label and
			// sends list_floor_string[2] as floorName.
			tv_floor.setText(list_floor.get(position) + "");
			popupwindow.dismiss();
			/**最后楼层*/
			quanbulouceng = list_floor_string.get(position);
			// Filter picks send an empty keyword, so text in the search box is ignored until the
			// search button is pressed. The other stored filters are kept.
			ShowListBySelecter("", shaixuan, quanbulouceng, zhinengpaixu);
			break;
		case 2: // 排序方式
			tv_type.setText(list_type.get(position) + "");
			popupwindow.dismiss();
			/**最后的智能排序*/
			zhinengpaixu = list_type_string.get(position);
			ShowListBySelecter("", shaixuan,quanbulouceng,zhinengpaixu);
			break;
		case 3: // 筛选
			tv_shaixuan.setText(list_shaixuan.get(position) + "");
			//更改筛选条件
			popupwindow.dismiss();
			shaixuan = list_shaixuan_string.get(position);
			ShowListBySelecter("", shaixuan,quanbulouceng,zhinengpaixu);
			break;

		default:
			break;
		}
		// Returning false reports that this callback did not fully handle the message.
		return false;
	}

	/**
	 * 解析数据
	 * */
	@Override
	public void handlerIntent(String str, int actionId) {
		try {
			// Every response must be an object containing a result array. A missing key or wrong
			// type throws JSONException, which skips the rest of parsing, including the adapter
			// rebuild below, and leaves any rows added so far in place.
			JSONObject obj = new JSONObject(str);
			JSONArray ja = obj.getJSONArray("result");
			switch(actionId){
			case 1: // 商家列表
				// Clearing means the response replaces the existing rows instead of appending to
				// them. Each row is a map keyed by the same names as the JSON fields.
				list.clear();
				for (int i = 0; i < ja.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("idx", ja.getJSONObject(i).getString("idx"));// id
					map.put("shopName", ja.getJSONObject(i).getString("shopName"));
					
					//类型
					map.put("shopTypeName", ja.getJSONObject(i).getString("shopTypeName"));
					
					//楼层
					map.put("floorName", ja.getJSONObject(i).getString("floorName"));
					//房间号
					map.put("roomNumb", ja.getJSONObject(i).getString("roomNumb"));
					
					//人均 
					map.put("aveConsumption", ja.getJSONObject(i).getString("aveConsumption"));
					
					//缩略图
					map.put("shopLogo", ja.getJSONObject(i).getString("shopLogo"));
					
					/**美食分类名称*/
					map.put("meiShiTypeName", ja.getJSONObject(i).getString("meiShiTypeName"));
					/**是否支持拍订*/
					map.put("isPai", ja.getJSONObject(i).getString("isPai"));
					/**是否支持预订*/
					map.put("isYuDing", ja.getJSONObject(i).getString("isYuDing"));
					/**是否支持外卖*/
					map.put("isWaiMai", ja.getJSONObject(i).getString("isWaiMai"));
					/**是否有优惠券活动*/
					map.put("isQuan", ja.getJSONObject(i).getString("isQuan"));
					/**是否有团购活动*/
					map.put("isTuan", ja.getJSONObject(i).getString("isTuan"));
					/**优惠券标题*/
					map.put("QuanTitle", ja.getJSONObject(i).getString("QuanTitle"));
					/**团购活动标题*/
					map.put("tuanTitle", ja.getJSONObject(i).getString("tuanTitle"));
					
					list.add(map);
				}
				break;
			case 2: // 楼层列表
				// The option lists are appended to without clearing. They start empty in initData,
				// so each response adds its entries once.
				for (int i = 0; i < ja.length(); i++) {
					list_floor.add(ja.getJSONObject(i).getString("floorDisplayHu"));
					list_floor_index.add(ja.getJSONObject(i).getInt("idx"));
					list_floor_string.add(ja.getJSONObject(i).getString("floorName"));
				}
				break;
			case 3: // 排序方式列表
				for (int i = 0; i < ja.length(); i++) {
					// Sort options show the orderKey text and send that same text back as
					// orderWay.
					list_type.add(ja.getJSONObject(i).getString("orderKey"));
					list_type_string.add(ja.getJSONObject(i).getString("orderKey"));
				}
				break;
			case 4: // 筛选列表
				for (int i = 0; i < ja.length(); i++) {
					// Shop types show shopTypeName but send shopTypeIdx as the filter value.
					list_shaixuan.add(ja.getJSONObject(i).getString("shopTypeName"));
					list_shaixuan_string.add(ja.getJSONObject(i).getString("shopTypeIdx"));
				}
				break;
			case 5: // 按条件筛选后的商家列表
				// Uses the same row mapping as the unfiltered list and clears first, so the
				// filtered result replaces what was shown.
				list.clear();
				for (int i = 0; i < ja.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("idx", ja.getJSONObject(i).getString("idx"));// id
					map.put("shopName", ja.getJSONObject(i).getString("shopName"));
					
					//类型
					map.put("shopTypeName", ja.getJSONObject(i).getString("shopTypeName"));
					
					//楼层
					map.put("floorName", ja.getJSONObject(i).getString("floorName"));
					//房间号
					map.put("roomNumb", ja.getJSONObject(i).getString("roomNumb"));
					
					//人均 
					map.put("aveConsumption", ja.getJSONObject(i).getString("aveConsumption"));
					
					//缩略图
					map.put("shopLogo", ja.getJSONObject(i).getString("shopLogo"));
					
					/**美食分类名称*/
					map.put("meiShiTypeName", ja.getJSONObject(i).getString("meiShiTypeName"));
					/**是否支持拍订*/
					map.put("isPai", ja.getJSONObject(i).getString("isPai"));
					/**是否支持预订*/
					map.put("isYuDing", ja.getJSONObject(i).getString("isYuDing"));
					/**是否支持外卖*/
					map.put("isWaiMai", ja.getJSONObject(i).getString("isWaiMai"));
					/**是否有优惠券活动*/
					map.put("isQuan", ja.getJSONObject(i).getString("isQuan"));
					/**是否有团购活动*/
					map.put("isTuan", ja.getJSONObject(i).getString("isTuan"));
					map.put("QuanTitle", ja.getJSONObject(i).getString("QuanTitle"));
					map.put("tuanTitle", ja.getJSONObject(i).getString("tuanTitle"));
					
					list.add(map);
				}
				break;
			default:
				break;
			}
			// Runs after every successful parse, including the option lists, so the list view is
			// rebound to the current rows each time.
			mAdapter = new RetailListAdapter(mContext, list);
			lv.setAdapter(mAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void handlerIntent(File files, int actionId) {
		
	}

	@Override
	public void handlerError(String errorMsg, int actionId) {
		// The same message is shown for every failed request, whatever actionId it belongs to.
		Toast.makeText(mContext, "请检查网络是否连接！", 3000).show();
	}
	
	
}
