/*
 * Shows a list of food shops loaded from the server and lets the user narrow it by keyword, floor,
 * sort order and food type. onCreate binds the views, then initData sends four GET requests: the
 * shop list plus the option lists behind the three filter popups. Each response arrives in
 * handlerIntent, which parses its JSON "result" array by actionId into the shared lists and
 * rebinds the list view. A tap on a filter tab opens a popup whose pick reaches handleMessage,
 * which stores the chosen value in a filter field and calls ShowListBySelecter to query again with
 * all four filters.
 */
package com.example.bridge.first.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.base.mvc.ServiceListener;
import com.example.bridge.BridgeApplication;
import com.example.bridge.adapter.FoodListAdapter;
import com.example.bridge.adapter.PopWindowAdapter;
import com.example.bridge.service.GoodFoodsService;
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

public class GoodFoods extends Activity implements Handler.Callback, ServiceListener{
	private RelativeLayout rl_back;	
	private LinearLayout ll_pop1, ll_pop2, ll_pop3;
	private Context mContext;
	/**
	 * Shop rows shared by the initial-load and filtered-query responses and handed to each new
	 * FoodListAdapter; both responses clear it before refilling.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private EditText et_search;
	private ListView lv;
	private FoodListAdapter mAdapter;
	private TextView tv_search, tv_refresh;
	/**
	 * The four filter values start empty, so the first request in initData sends every query
	 * parameter blank.
	 */
	private String guanjianzi ="";
	private String meishishaixuan ="";
	private String quanbulouceng ="";
	private String zhinengpaixu ="";
	private List<String> list_floor, list_type, list_shaixuan;
	private List<String> list_floor_string, list_type_string, list_shaixuan_string;	//筛选楼层、智能排序、美食类型的名称列表
	private List<Integer> list_floor_index;//记录idx
	private List<Integer> list_shaixuan_index;
	/**
	 * Set to 1, 2 or 3 by the tab listeners just before a popup is built; handleMessage switches
	 * on the same three numbers.
	 */
	public int msgFlag;
	private PopWindowAdapter windowadapter;
	private PopupWindow popupwindow;
	private TextView tv_floor, tv_shaixuan, tv_type;
	/**
	 * Reassigned by every request, so it only ever holds the controller of the most recent one.
	 */
	private LoadControler loadControler = null;
	private Handler mPopupHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.good_foods);
		super.onCreate(savedInstanceState);
		mContext = this;
		rl_back = (RelativeLayout)findViewById(R.id.rl_back);//返回button
		rl_back.setVisibility(View.VISIBLE);
		lv = (ListView)findViewById(R.id.lv_collect);
		et_search = (EditText)findViewById(R.id.et_search);
		tv_search = (TextView)findViewById(R.id.tv_search);
		tv_type = (TextView)findViewById(R.id.tv_type);
		tv_floor = (TextView)findViewById(R.id.tv_floor);
		tv_shaixuan = (TextView)findViewById(R.id.tv_select);
		tv_refresh = (TextView)findViewById(R.id.tv_refresh);
		ll_pop1 = (LinearLayout)findViewById(R.id.ll_pop1);
		ll_pop2 = (LinearLayout)findViewById(R.id.ll_pop2);
		ll_pop3 = (LinearLayout)findViewById(R.id.ll_pop3);
		initData();	//初始化
		// Popup adapters receive this handler, so it must exist before setListener lets any tab
		// build a popup; it routes picks to handleMessage.
		mPopupHandler = new Handler(this);
		setListener();
	}
	private void setListener() {
		tv_refresh.setOnClickListener(new View.OnClickListener() {//刷新
			@Override
			public void onClick(View v) {
				initData();
			}
		});
		rl_back.setOnClickListener(new View.OnClickListener() {// 返回
			@Override
			public void onClick(View v) {
				GoodFoods.this.finish();
			}
		});
		tv_search.setOnClickListener(new View.OnClickListener() {//搜索
			@Override
			public void onClick(View v) {
				// Only the keyword is read here; the other three filters keep whatever the popups
				// last set.
				guanjianzi = et_search.getText().toString();
				//关键字、美食类型、楼层、智能排序
				ShowListBySelecter(guanjianzi, meishishaixuan, quanbulouceng, zhinengpaixu);
			}
		});
		ll_pop1.setOnClickListener(new View.OnClickListener() {//筛选楼层
			@Override
			public void onClick(View v) {
				// msgFlag must be set before initPopwindowView, because the adapter takes its
				// value when it is constructed.
				msgFlag = 1;
				// If any popup is showing, even one opened from another tab, this tap only closes
				// it; a second tap is needed to open this tab's list.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initPopwindowView(list_floor);// 生成PopUp Window
					// Anchored below the tapped tab, shifted 5 px down.
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
		ll_pop2.setOnClickListener(new View.OnClickListener() {// 智能排序
			@Override
			public void onClick(View v) {
				msgFlag = 2;
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initPopwindowView(list_type);	// 生成PopUp Window
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
		
		ll_pop3.setOnClickListener(new View.OnClickListener() {// 美食类型
			@Override
			public void onClick(View v) {
				msgFlag = 3;
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initPopwindowView(list_shaixuan);	// 生成PopUp Window
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
	}
	private void initData(){//获取“美食特产——美食”的最新列表、美食类型、筛选楼层、智能排序
		//美食-最新
		GoodFoodsService goodFoodsService = new GoodFoodsService(this,BridgeApplication.FLAG_GOODFOODS_IN);
		// Uses Uri.encode, which turns a space into "%20", while ShowListBySelecter uses
		// URLEncoder, which turns it into "+".
		loadControler = RequestManager.getInstance().get(
				BridgeGet.baseUrl
			+ "iData/iForCustomer/interShopInfo.aspx?flag=ShowAllMeiShiShopList&keywords="
			+ Uri.encode(guanjianzi) + "&meishiTypeIdx=" + Uri.encode(meishishaixuan)
			+ "&floorName=" + Uri.encode(quanbulouceng) + "&orderWay="+ Uri.encode(zhinengpaixu),
			goodFoodsService,
			BridgeApplication.FLAG_GOODFOODS_IN);
		//筛选楼层列表
		list_floor = new ArrayList<String>();
		// The option lists are recreated before their requests go out, so a refresh replaces the
		// popup entries instead of appending a second copy.
		list_floor_string = new ArrayList<String>();
		list_floor_index = new ArrayList<Integer>();
		GoodFoodsService goodFoodsService1 = new GoodFoodsService(this,BridgeApplication.FLAG_GOODFOODS_FLOORLIST);
		loadControler = RequestManager.getInstance().get(
				BridgeGet.baseUrl
						+ "iData/iForCustomer/interShopInfo.aspx?flag=GetFloorList"
				, goodFoodsService1, BridgeApplication.FLAG_GOODFOODS_FLOORLIST);
		//智能排序列表
		list_type = new ArrayList<String>();
		list_type_string = new ArrayList<String>();
		list_shaixuan_index = new ArrayList<Integer>();
		GoodFoodsService goodFoodsService2 = new GoodFoodsService(this,BridgeApplication.FLAG_GOODFOODS_TURNLIST);//智能排序列表
		loadControler = RequestManager.getInstance().get(
				BridgeGet.baseUrl
						+ "iData//iForCustomer/interShopInfo.aspx?flag=GetShopOrderWayList"
				, goodFoodsService2, BridgeApplication.FLAG_GOODFOODS_TURNLIST);
		//美食类型列表
		list_shaixuan = new ArrayList<String>();
		list_shaixuan_string = new ArrayList<String>();
		GoodFoodsService goodFoodsService3 = new GoodFoodsService(this,BridgeApplication.FLAG_GOODFOODS_SHAIXUANLIST);//美食类型列表
		loadControler = RequestManager.getInstance().get(
				BridgeGet.baseUrl
						+ "iData/iForCustomer/interShopInfo.aspx?flag=GetShopTypeListMeiShi"
				, goodFoodsService3, BridgeApplication.FLAG_GOODFOODS_SHAIXUANLIST);
		
	}
	private void ShowListBySelecter(String guanjianzi,String meishishaixuan,String quanbulouceng,String zhinengpaixu) {
		// Emptying the rows and notifying the adapter removes the old results from the screen
		// while the new query is in flight.
		list.clear();//同一筛选后重新加入
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		GoodFoodsService goodFoodsService4 = new GoodFoodsService(this,BridgeApplication.FLAG_GOODFOODS_SELECTEDLIST);
		try {
			//需要拼在URL后面的参数进行编码
			String guanjianzi_utf = URLEncoder.encode(guanjianzi,"UTF-8");
			String meishishaixuan_utf = URLEncoder.encode(meishishaixuan,"UTF-8");
			String quanbulouceng_utf = URLEncoder.encode(quanbulouceng,"UTF-8");
			String zhinengpaixu_utf = URLEncoder.encode(zhinengpaixu,"UTF-8");
			loadControler = RequestManager.getInstance().get(
			BridgeGet.baseUrl
			+ "iData/iForCustomer/interShopInfo.aspx?flag=ShowAllMeiShiShopList&keywords="
			+ guanjianzi_utf + "&meishiTypeIdx=" + meishishaixuan_utf
			+ "&floorName=" + quanbulouceng_utf + "&orderWay="+ zhinengpaixu_utf,
			goodFoodsService4,
			BridgeApplication.FLAG_GOODFOODS_SELECTEDLIST);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	}
	public void initPopwindowView(List<String> menuList) {	//初始化筛选框
		// A new popup and adapter are built on each open, so they always show the current option
		// list.
		View menuView = LayoutInflater.from(mContext).inflate(R.layout.select_floor_list, null, false);
		popupwindow = new PopupWindow(menuView,
			LayoutParams.MATCH_PARENT, 400, true);
		popupwindow.setOutsideTouchable(true);
		// An outside tap closes a PopupWindow only when it has a background, which is why an empty
		// BitmapDrawable is set.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		menuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clearing the field after dismissing lets the next tab tap build a fresh popup;
				// returning false lets the touch continue to the views below.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss(); 
					popupwindow = null;
				}
				return false;
			}
		});
		ListView lv = (ListView) menuView.findViewById(R.id.sortorder_list);
		// The adapter gets the handler and msgFlag, so a pick reaches handleMessage along with the
		// tab it belongs to.
		windowadapter = new PopWindowAdapter(mContext, mPopupHandler,menuList, msgFlag);
		lv.setAdapter(windowadapter);
	}
	@Override
	public boolean handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		// getInt returns 0 when the key is missing, which would select the first row.
		int position = bundle.getInt("selIndex");
		
		// The case numbers match the msgFlag values: 1 is floor, 2 is sort order, 3 is food type.
		switch (msg.what) {
		case 1:
			// Indexes line up because the floor response fills all three floor lists together. The
			// label shows the floorDisplayHu text picked in the popup; the filter takes floorName.
			tv_floor.setText(list_floor.get(position) + "");    //message "what"参数， 传递的message
			popupwindow.dismiss();
			quanbulouceng = list_floor_string.get(position);//全部楼层
			// The keyword is passed as "", so a popup pick drops the typed search from this query
			// while the guanjianzi field keeps it.
			ShowListBySelecter("", meishishaixuan, quanbulouceng, zhinengpaixu);
			break;
		case 2:
			tv_type.setText(list_type.get(position) + "");
			popupwindow.dismiss();
			// For the sort list both lists hold the same orderKey, so the label shown and the
			// value sent are identical.
			zhinengpaixu = list_type_string.get(position);
			ShowListBySelecter("", meishishaixuan, quanbulouceng, zhinengpaixu);
			break;

		case 3:
			tv_shaixuan.setText(list_shaixuan.get(position) + "");
			popupwindow.dismiss();
			// The row's type idx is kept in meishishaixuan and goes out as meishiTypeIdx.
			meishishaixuan = list_shaixuan_index.get(position) +"";
			ShowListBySelecter("", meishishaixuan, quanbulouceng, zhinengpaixu);
			break;
		}
		
		return false;
	}
	
	
	@Override
	public void handlerIntent(String result, int actionId) {
		// Each response is expected as an object whose "result" key holds an array of row objects.
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray ja = obj.getJSONArray("result");
			// The branch is picked by the literal actionId value the service reports with the
			// response.
			switch (actionId) {
			case 1:// 初始化页面获取商家信息
				// Cases 1 and 5 clear list before filling it. Cases 2 to 4 append, relying on
				// initData having just recreated their lists.
				list.clear();
				for (int i = 0; i < ja.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("idx", ja.getJSONObject(i).getString("idx"));
					map.put("shopName", ja.getJSONObject(i).getString("shopName"));
					map.put("shopTypeName", ja.getJSONObject(i).getString("shopTypeName"));
					map.put("floorName", ja.getJSONObject(i).getString("floorName"));
					map.put("roomNumb", ja.getJSONObject(i).getString("roomNumb"));
					map.put("aveConsumption",
							ja.getJSONObject(i).getString("aveConsumption"));
					map.put("shopLogo", ja.getJSONObject(i).getString("shopLogo"));
					map.put("meiShiTypeName",ja.getJSONObject(i).getString("meiShiTypeName"));
					map.put("isPai", ja.getJSONObject(i).getString("isPai"));
					map.put("isYuDing", ja.getJSONObject(i).getString("isYuDing"));
					map.put("isWaiMai", ja.getJSONObject(i).getString("isWaiMai"));
					map.put("isQuan", ja.getJSONObject(i).getString("isQuan"));
					map.put("isTuan", ja.getJSONObject(i).getString("isTuan"));
					map.put("tuanTitle", ja.getJSONObject(i).getString("tuanTitle"));
					map.put("QuanTitle", ja.getJSONObject(i).getString("QuanTitle"));
					list.add(map);
				}
				break;
			case 2:// 楼层列表
				// One row adds one entry to each of the three floor lists, so index i refers to
				// the same floor in all of them; for example, row 2's floorDisplayHu and floorName
				// both sit at index 2.
				for (int i = 0; i < ja.length(); i++) {
					list_floor.add(ja.getJSONObject(i).getString("floorDisplayHu"));
					list_floor_index.add(ja.getJSONObject(i).getInt("idx"));
					list_floor_string.add(ja.getJSONObject(i).getString("floorName"));
				}
				break;
			case 3:// 智能排序列表
				for (int i = 0; i < ja.length(); i++) {
					list_type.add(ja.getJSONObject(i).getString("orderKey"));
					// Both lists receive the same orderKey string.
					list_type_string.add(ja.getJSONObject(i).getString("orderKey"));
				}
				break;
			case 4:// 美食类型列表
				for (int i = 0; i < ja.length(); i++) {
					list_shaixuan.add(ja.getJSONObject(i).getString("meiShiTypeName"));
					// The type idx kept here is what case 3 of handleMessage sends as
					// meishiTypeIdx.
					list_shaixuan_index.add(ja.getJSONObject(i).getInt("idx"));
					list_shaixuan_string.add(ja.getJSONObject(i).getString("meiShiTypeName"));
				}
				break;
			case 5:// 查询
				list.clear();
				for (int i = 0; i < ja.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("idx", ja.getJSONObject(i).getString("idx"));
					map.put("shopName", ja.getJSONObject(i).getString("shopName"));
					map.put("shopTypeName", ja.getJSONObject(i).getString("shopTypeName"));
					map.put("floorName", ja.getJSONObject(i).getString("floorName"));
					map.put("roomNumb", ja.getJSONObject(i).getString("roomNumb"));
					map.put("aveConsumption",
							ja.getJSONObject(i).getString("aveConsumption"));
					map.put("shopLogo", ja.getJSONObject(i).getString("shopLogo"));
					map.put("meiShiTypeName",ja.getJSONObject(i).getString("meiShiTypeName"));
					map.put("isPai", ja.getJSONObject(i).getString("isPai"));
					map.put("isYuDing", ja.getJSONObject(i).getString("isYuDing"));
					map.put("isWaiMai", ja.getJSONObject(i).getString("isWaiMai"));
					map.put("isQuan", ja.getJSONObject(i).getString("isQuan"));
					map.put("isTuan", ja.getJSONObject(i).getString("isTuan"));
					map.put("tuanTitle", ja.getJSONObject(i).getString("tuanTitle"));
					map.put("QuanTitle", ja.getJSONObject(i).getString("QuanTitle"));
					list.add(map);
				}
				break;
			}
			// Every parsed response rebuilds the adapter over list, including option-list
			// responses that did not change it.
			mAdapter = new FoodListAdapter(mContext, list);
			lv.setAdapter(mAdapter);
		} catch (JSONException e) {
			// On a missing key or bad JSON the view is not rebound, and rows parsed before the bad
			// one stay in list.
			e.printStackTrace();
		}
	}
	@Override
	public void handlerIntent(File file, int actionId) {
		
	}
	@Override
	public void handlerError(String errorMsg, int actionId) {
		
	}
}
