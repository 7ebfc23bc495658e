/*
 * Shows a shop list that can be narrowed by keyword, floor, shop type and sort order, or switched
 * to the logged-in user's collected shops. On creation it requests the full list plus the floor,
 * type and order option lists, and every response comes back through handlerIntent, whose actionId
 * picks how the JSON is parsed. Popup row choices come back through a Handler into handleMessage,
 * which updates the stored filters and sends a new filtered request. The full list is also cached
 * in SharedPreferences, and handlerError shows that cache when a request fails. The shared list
 * field is the data source behind both list views.
 */
package com.example.bridge.third.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.example.bridge.adapter.LogoListAdapter;
import com.example.bridge.adapter.PopWindowAdapter;
import com.example.bridge.fourth.activity.Login;
import com.example.bridge.service.ThirdFragmentService;
import com.example.bridge.utils.BridgeGet;
import com.example.bridge.xlistview.XListView;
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
 * Serves as the pull-to-refresh listener, as the Handler.Callback that receives popup choices and
 * as the ServiceListener that receives network results and errors.
 */
public class ThirdFragment extends Fragment implements XListView.IXListViewListener, Handler.Callback, ServiceListener {

	private Context mContext;

	private XListView mListView;
	private View mRoot;
	private EditText et_search;
	/**
	 * Every adapter built here wraps this one list, for both mListView and lv_collect, so clearing
	 * or refilling it changes whichever view is showing.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); // 数据源
	private LogoListAdapter mLogoListAdapter;
	private Handler mHandler;
	private Handler mPopupHandler;
	private int page = 1;// 请求页数初始化值
	private static int refreshCnt = 0;
	/**
	 * Each new request overwrites this, so it only refers to the most recent request started.
	 */
	private LoadControler loadControler = null;
	/**
	 * The current search and filter values; every filtered request sends all four, and they stay
	 * empty strings until the user chooses something.
	 */
	private String str_search = "";
	private String str_floor = "";
	private String str_type = "";
	private String str_order = "";
	private TextView tv_floor;
	private TextView tv_type;
	private TextView tv_turn;
	private LinearLayout ll_pop1;
	private LinearLayout ll_pop2;
	private LinearLayout ll_pop3;
	/**
	 * Display labels for the three popups, filled by the option-list responses in handlerIntent.
	 */
	private List<String> list_floor;
	private List<String> list_type;
	private List<String> list_turn;
	private ImageView iv_collect;
    private PopupWindow popupwindow;
    /**
     * The value sent to the server for each popup row, kept at the same index as the matching
     * label list: floorName for floors, shopTypeIdx as text for types, and orderKey for orders.
     */
    private List<String> list_floor_string;
    private List<String> list_type_string;
    private List<Integer> list_floor_index;
    private List<Integer> list_type_index;
    private List<String> list_order_string;
    /**
     * Which popup was opened last: 1 for floor, 2 for type, 3 for order. It is handed to
     * PopWindowAdapter, and handleMessage switches on the same three values.
     */
    public int msgFlag;
    private SharedPreferences sp;
    
    /**
     * Read again on each collect click; null means the user is not logged in.
     */
    private String uIdx;
	
    
    private ListView lv_collect;
    /**
     * 1 shows the collected shops in lv_collect and 2 shows the full list. It starts at 2, so the
     * first click by a logged-in user switches to the collected list.
     */
    private int collectState = 2;
    private PopWindowAdapter windowadapter;
    
    
    
    /**
     * Holds the cached copy of the last full shop list that handlerError falls back to.
     */
    private SharedPreferences sp_lv_img;
    private ImageView iv_search;
    private int type;
    private int floor;
    
    private RelativeLayout rl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mRoot = inflater.inflate(R.layout.fragment_03, null);
		

		// Mode 0 is MODE_PRIVATE. The "user_info" preferences supply uIdx for the login check.
		sp = mContext.getSharedPreferences("user_info", 0);
		sp_lv_img = mContext.getSharedPreferences("goods_lv_img",0);
		lv_collect = (ListView) mRoot.findViewById(R.id.lv_collect);
		
		tv_floor = (TextView) mRoot.findViewById(R.id.tv_address);
		tv_type = (TextView) mRoot.findViewById(R.id.tv_type);
		tv_turn = (TextView) mRoot.findViewById(R.id.tv_turn);
		et_search = (EditText) mRoot.findViewById(R.id.et_search);
		iv_collect = (ImageView) mRoot.findViewById(R.id.iv_like);
		iv_search = (ImageView) mRoot.findViewById(R.id.iv_search);
		
		rl = (RelativeLayout) mRoot.findViewById(R.id.rl01);
		ll_pop1 = (LinearLayout) mRoot.findViewById(R.id.ll_pop1);
		ll_pop2 = (LinearLayout) mRoot.findViewById(R.id.ll_pop2);
		ll_pop3 = (LinearLayout) mRoot.findViewById(R.id.ll_pop3);
		initData();
		mListView = (XListView) mRoot.findViewById(R.id.lv); // 自定义适配器显示listview
		mListView.setPullLoadEnable(true);
		// This first adapter is later replaced by a new adapter whenever a list response arrives.
		mLogoListAdapter = new LogoListAdapter(getActivity(), list);
		mListView.setAdapter(mLogoListAdapter);
		mListView.setXListViewListener(this);
		mHandler = new Handler();
		// Built with this fragment as its Callback, so messages sent by the popup adapter reach
		// handleMessage. mHandler has no callback and is used only to post delayed runnables.
		mPopupHandler = new Handler(this);
		setListener();
		return mRoot;
	}
	
    @SuppressWarnings("unused")//按条件的转发接口
	private void ShowListBySelecter(String str_search,String str_floor,String str_type,String str_order){
		list.clear();
		mLogoListAdapter.notifyDataSetChanged();
        ThirdFragmentService thirdFragmentService5 = new ThirdFragmentService(this, BridgeApplication.FLAG_FRAGMENT_THIRD_SELECTEDLIST);
        try {
        	String str_search_utf =  URLEncoder.encode(str_search, "UTF-8");
        	String str_floor_utf = URLEncoder.encode(str_floor, "UTF-8");
        	String str_type_utf = URLEncoder.encode(str_type, "UTF-8");
        	String str_order_utf = URLEncoder.encode(str_order, "UTF-8");
			loadControler = RequestManager.getInstance().get(
					BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?"
							+ "flag=SearchByKeywords&keywords=" + str_search_utf
							+"&floorName=" + str_floor_utf
							+"&shopTypeIdx=" + str_type_utf
							+"&orderWay=" + str_order_utf, thirdFragmentService5,
					BridgeApplication.FLAG_FRAGMENT_THIRD_SELECTEDLIST);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
	
	private void setListener(){
		// Reacts only to the keyboard's search action. It returns false in every case, so the
		// default editor handling still runs.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) et_search
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard using the window token of whichever view in the
					// activity has focus.
					imm.hideSoftInputFromWindow(
							getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The keyword is stored so later filter choices can see it, and it is combined
					// with whatever floor, type and order are currently selected.
					str_search = et_search.getText().toString();
					iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_false));
					ShowListBySelecter(str_search,str_floor,str_type,str_order);
				}
				return false;
			}
		});
		
		// A click while a popup is showing only closes it. Otherwise msgFlag is set first, because
		// initPopwindowView passes it into the new adapter. A fresh floor popup is then opened 5
		// px below the bar, and the screen switches back to the full list view.
		ll_pop1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				msgFlag = 1;
				if(popupwindow!=null&&popupwindow.isShowing()){
    				 popupwindow.dismiss();
    			}else{
    				initPopwindowView(list_floor);
    				popupwindow.showAsDropDown(arg0, 0, 5);
    				mListView.setVisibility(View.VISIBLE);
    				lv_collect.setVisibility(View.GONE);
    				iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_false));
    			}
			}
		});
		
		
		// Same toggle as the floor bar, but with flag 2 and the shop type labels.
		ll_pop2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				msgFlag = 2;
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
				}else{
					initPopwindowView(list_type);
					popupwindow.showAsDropDown(arg0, 0, 5);
					mListView.setVisibility(View.VISIBLE);
					lv_collect.setVisibility(View.GONE);
					iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_false));
				}
			}
		});
		
		
		// Same toggle as the floor bar, but with flag 3 and the sort order labels.
		ll_pop3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				msgFlag = 3;
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
				}else{
					initPopwindowView(list_turn);
					popupwindow.showAsDropDown(arg0, 0, 5);
					mListView.setVisibility(View.VISIBLE);
					lv_collect.setVisibility(View.GONE);
					iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_false));
				}
			}
		});
		
		
		
        // Without a stored uIdx this asks the user to log in. Otherwise it flips collectState and
        // loads the matching list.
        iv_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				uIdx = sp.getString("uIdx", null);
        		if(uIdx == null){
        			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
   	         		builder.setTitle("尚未登陆");  
   	         		builder.setMessage("是否先登陆？");
   	         		// Only opens the Login activity; collectState is not changed, so the user has
   	         		// to click again after logging in.
   	         		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
   	             		public void onClick(DialogInterface dialog, int whichButton) {  
   	             			dialog.dismiss();
   	         				Intent intent = new Intent(mContext, Login.class);
   	         				mContext.startActivity(intent);
   	         				
   	             		}  
   	         		});  
   	         
   	         		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
   	 	        		public void onClick(DialogInterface dialog, int whichButton) {  
   	 	        			dialog.dismiss();
   	         			}  
   	 	    		});  
   	         		builder.create().show();  
        		}else{
        			// 在收藏列表和全部列表之间切换
        			if(collectState == 1){
        				collectState = 2;
        			}else if(collectState == 2){
        				collectState = 1;
        			}
        			showCollectListByState();
        			
        		}
			}
		});
	}
	
	/**
	 * State 1 switches to lv_collect, resets the three bar labels to their default texts and
	 * requests the collected shops for uIdx. State 2 requests the unfiltered full list. It leaves
	 * the views alone because the full-list response switches mListView back into view itself.
	 */
	private void showCollectListByState(){
		switch (collectState) {
		case 1:
			list.clear();
			mListView.setVisibility(View.GONE);
			lv_collect.setVisibility(View.VISIBLE);
			iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_true));
			tv_floor.setText("全部楼层");
	    	tv_type.setText("全部分类");
	    	tv_turn.setText("默认排列");
			ThirdFragmentService thirdFragmentService6 = new ThirdFragmentService(this, BridgeApplication.FLAG_FRAGMENT_THIRD_COLLECTEDLIST);
            loadControler = RequestManager.getInstance().get(
            		BridgeGet.baseUrl +"iData/iForCustomer/interZHelper.aspx?"
            				+ "flag=GetMyCustomerGuanZhuShop&uIdx=" + uIdx, thirdFragmentService6,
            		BridgeApplication.FLAG_FRAGMENT_THIRD_COLLECTEDLIST);
			break;
		case 2:
			list.clear();
			iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_false));
			ThirdFragmentService thirdFragmentService = new ThirdFragmentService(this, BridgeApplication.FLAG_FRAGMENT_THIRD_LOGOLIST);
            loadControler = RequestManager.getInstance().get(
            		BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?"
            				+ "flag=SearchByKeywords", thirdFragmentService,
            		BridgeApplication.FLAG_FRAGMENT_THIRD_LOGOLIST);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends four independent requests: the full shop list and the floor, type and order options.
	 * Each option list is allocated here before its request goes out, so the popup handlers and
	 * handlerIntent can rely on it existing. If an option request fails, that popup simply has no
	 * rows.
	 */
	private void initData() {
        ThirdFragmentService thirdFragmentService = new ThirdFragmentService(this, BridgeApplication.FLAG_FRAGMENT_THIRD_LOGOLIST);
        loadControler = RequestManager.getInstance().get(
        		BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?"
        				+ "flag=SearchByKeywords", thirdFragmentService,
        		BridgeApplication.FLAG_FRAGMENT_THIRD_LOGOLIST);
        
        list_floor = new ArrayList<String>();
        list_floor_string = new ArrayList<String>();
        list_floor_index = new ArrayList<Integer>();
        ThirdFragmentService thirdFragmentService1 = new ThirdFragmentService(this, BridgeApplication.FLAG_FRAGMENT_THIRD_FLOORLIST);
        loadControler = RequestManager.getInstance().get(
        		BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?"
        				+ "flag=GetFloorList", thirdFragmentService1,
        		BridgeApplication.FLAG_FRAGMENT_THIRD_FLOORLIST);
        
        list_type = new ArrayList<String>();
        list_type_string = new ArrayList<String>();
        list_type_index = new ArrayList<Integer>();
        ThirdFragmentService thirdFragmentService2 = new ThirdFragmentService(this, BridgeApplication.FLAG_FRAGMENT_THIRD_TYPELIST);
        loadControler = RequestManager.getInstance().get(
        		BridgeGet.baseUrl +"iData/iForCustomer/interShopInfo.aspx?"
        				+ "flag=GetShopTypeList", thirdFragmentService2,
        		BridgeApplication.FLAG_FRAGMENT_THIRD_TYPELIST);
        
        list_turn = new ArrayList<String>();
        list_order_string = new ArrayList<String>();
		ThirdFragmentService thirdFragmentService3 = new ThirdFragmentService(this, BridgeApplication.FLAG_FRAGMENT_THIRD_TURNLIST);
	    loadControler = RequestManager.getInstance().get(
	    		BridgeGet.baseUrl +"iData//iForCustomer/interShopInfo.aspx?"
	    				+ "flag=GetShopOrderWayList", thirdFragmentService3,
	    		BridgeApplication.FLAG_FRAGMENT_THIRD_TURNLIST);
	}
	
	/**
	 * 停止刷新和加载获取数据
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@SuppressWarnings("rawtypes")
			@Override
			public void run() {
				list.clear();
				ShowListBySelecter("",str_floor,str_type,str_order);
				mLogoListAdapter = new LogoListAdapter(getActivity(), list);
				mListView.setAdapter(mLogoListAdapter);
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@SuppressWarnings("rawtypes")
			@Override
			public void run() {
				list.clear();
				ShowListBySelecter("",str_floor,str_type,str_order);

				mLogoListAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);

	}
	
    /**
     * Builds a new focusable popup, 400 px tall, listing mlist. A row choice comes back through
     * mPopupHandler to handleMessage.
     */
    public void initPopwindowView(List<String> mlist){
    	
        View menuView = LayoutInflater.from(mContext).inflate(
                R.layout.select_floor_list, null ,false);
        // Each call builds a brand-new popup and replaces the field, so the show and dismiss calls
        // always act on the newest one.
        popupwindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                400, true);

        popupwindow.setOutsideTouchable(true);
        // A background drawable is set so that setOutsideTouchable takes effect and a touch
        // outside the popup closes it.
        popupwindow.setBackgroundDrawable(new BitmapDrawable());

        // Touching the popup's root view closes it and sets the field to null, so the next bar
        // click creates a new popup. Returning false leaves the touch unconsumed.
        menuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if(popupwindow!= null&&popupwindow.isShowing()){
                    popupwindow.dismiss();
                    popupwindow=null;
                }
                return false;
            }

        });

        ListView lv = (ListView)menuView.findViewById(R.id.sortorder_list);
        // The adapter gets the popup handler and the current msgFlag so that a row choice can be
        // posted back with both the flag and its index.
        windowadapter = new PopWindowAdapter(mContext, mPopupHandler, mlist, msgFlag);
        lv.setAdapter(windowadapter);
    }

	@Override
	public boolean handleMessage(Message msg) {
		Bundle bd = msg.getData();
		int position = bd.getInt("selIndex");
		switch (msg.what) {
		case 1:
			// The label comes from the display list and the query value from the parallel list at
			// the same index. For example, index 1 shows list_floor.get(1) and sends
			// list_floor_string.get(1) as floorName. The keyword is sent empty, although
			// str_search keeps its value.
			tv_floor.setText(list_floor.get(position)+"");
			popupwindow.dismiss();
			str_floor = list_floor_string.get(position);
			ShowListBySelecter("",str_floor,str_type,str_order);
			break;
		case 2:
			tv_type.setText(list_type.get(position)+"");
			popupwindow.dismiss();
			str_type = list_type_string.get(position);
			ShowListBySelecter("",str_floor,str_type,str_order);
			break;
		case 3:
			tv_turn.setText(list_turn.get(position)+"");
			popupwindow.dismiss();
			str_order = list_order_string.get(position);
			ShowListBySelecter("",str_floor,str_type,str_order);
			break;
		default:
			break;
		}
		return false;
	}

	@SuppressWarnings("unused")
	@Override
	public void handlerIntent(final String result, int actionId) {
		switch (actionId) {
		case 1: // 全部店铺列表
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray ja = jo.getJSONArray("result");
				// The cache stores the row count under "size" and each field under its key plus
				// the row index. For two shops that gives size 2 and keys title0, title1, idx0,
				// idx1, and so on. Entries at indexes at or above the new size are left behind but
				// never read, because reading stops at size.
				SharedPreferences.Editor editor_img = sp_lv_img.edit();
				editor_img.putInt("size", ja.length());
				list.clear();
				// Brings the full list back into view, which also ends the collected-list view
				// after the state 2 request.
				mListView.setVisibility(View.VISIBLE);
				lv_collect.setVisibility(View.GONE);
				for (int i = 0; i < ja.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", ja.getJSONObject(i).getString("shopName"));
					map.put("type", ja.getJSONObject(i).getString("shopTypeName"));
					map.put("location", ja.getJSONObject(i).getString("floorName"));
					map.put("shopLogo", ja.getJSONObject(i).getString("shopLogo"));
					map.put("roomNumb", ja.getJSONObject(i).getString("roomNumb"));
					map.put("idx", ja.getJSONObject(i).getString("idx"));
					map.put("aveConsumption", ja.getJSONObject(i).getString("aveConsumption"));
					map.put("isYuDing", ja.getJSONObject(i).getString("isYuDing"));
					map.put("isWaiMai", ja.getJSONObject(i).getString("isWaiMai"));
					map.put("isPai", ja.getJSONObject(i).getString("isPai"));
					map.put("isCu", ja.getJSONObject(i).getString("isCu"));
					map.put("isQuan", ja.getJSONObject(i).getString("isQuan"));
					map.put("isTuan", ja.getJSONObject(i).getString("isTuan"));
					list.add(map);
					editor_img.remove("idx"+i);
					editor_img.remove("title"+i);
					editor_img.remove("type"+i);
					editor_img.remove("location"+i);
					editor_img.remove("shopLogo"+i);
					editor_img.remove("roomNumb"+i);
					editor_img.remove("aveConsumption"+i);
					editor_img.remove("isYuDing"+i);
					editor_img.remove("isWaiMai"+i);
					editor_img.remove("isPai"+i);
					editor_img.remove("isCu"+i);
					editor_img.remove("isQuan"+i);
					editor_img.remove("isTuan"+i);
					editor_img.putString("idx"+i, ja.getJSONObject(i).getString("idx"));
					editor_img.putString("title"+i, ja.getJSONObject(i).getString("shopName"));
					editor_img.putString("type"+i, ja.getJSONObject(i).getString("shopTypeName"));
					editor_img.putString("location"+i, ja.getJSONObject(i).getString("floorName"));
					editor_img.putString("shopLogo"+i, ja.getJSONObject(i).getString("shopLogo"));
					editor_img.putString("roomNumb"+i, ja.getJSONObject(i).getString("roomNumb"));
					editor_img.putString("aveConsumption"+i, ja.getJSONObject(i).getString("aveConsumption"));
					editor_img.putString("isYuDing"+i, ja.getJSONObject(i).getString("isYuDing"));
					editor_img.putString("isWaiMai"+i, ja.getJSONObject(i).getString("isWaiMai"));
					editor_img.putString("isPai"+i, ja.getJSONObject(i).getString("isPai"));
					editor_img.putString("isCu"+i, ja.getJSONObject(i).getString("isCu"));
					editor_img.putString("isQuan"+i, ja.getJSONObject(i).getString("isQuan"));
					editor_img.putString("isTuan"+i, ja.getJSONObject(i).getString("isTuan"));
				}
				// commit writes the whole cache in one synchronous step, and only after every row
				// has parsed.
				editor_img.commit();
				// A new adapter is attached instead of notifying the old one, so the view always
				// shows the list contents as they are after parsing.
				mLogoListAdapter = new LogoListAdapter(getActivity(), list);
				mListView.setAdapter(mLogoListAdapter);// JSON返回的

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// The option cases append without clearing, so a second response for the same options
		// would add its rows again.
		case 2: // 楼层列表
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray ja = jo.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					// floorDisplayHu is the popup label and floorName is the value sent as
					// floorName. idx goes into list_floor_index.
					list_floor.add(ja.getJSONObject(i).getString("floorDisplayHu"));
					list_floor_index.add(ja.getJSONObject(i).getInt("idx"));
					list_floor_string.add(ja.getJSONObject(i).getString("floorName"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 3: // 分类列表
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray ja = jo.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					// shopTypeIdx is read twice: as an int for list_type_index and as text for the
					// value sent as shopTypeIdx.
					list_type.add(ja.getJSONObject(i).getString("shopTypeName"));
					list_type_index.add(ja.getJSONObject(i).getInt("shopTypeIdx"));
					list_type_string.add(ja.getJSONObject(i).getString("shopTypeIdx"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 4: // 排序方式列表
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray ja = jo.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					// The same orderKey serves both as the label and as the orderWay value.
					list_turn.add(ja.getJSONObject(i).getString("orderKey"));
					list_order_string.add(ja.getJSONObject(i).getString("orderKey"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Builds the same row maps as case 1 but does not write the cache, so the offline fallback
		// always shows the last full list, never a filtered one.
		case 5: // 按条件筛选的列表
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray ja = jo.getJSONArray("result");
				list.clear();
				mListView.setVisibility(View.VISIBLE);
				lv_collect.setVisibility(View.GONE);
				for (int i = 0; i < ja.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", ja.getJSONObject(i).getString("shopName"));
					map.put("type", ja.getJSONObject(i).getString("shopTypeName"));
					map.put("location", ja.getJSONObject(i).getString("floorName"));
					map.put("shopLogo", ja.getJSONObject(i).getString("shopLogo"));
					map.put("idx", ja.getJSONObject(i).getString("idx"));
					map.put("roomNumb", ja.getJSONObject(i).getString("roomNumb"));
					map.put("aveConsumption", ja.getJSONObject(i).getString("aveConsumption"));
					map.put("isYuDing", ja.getJSONObject(i).getString("isYuDing"));
					map.put("isWaiMai", ja.getJSONObject(i).getString("isWaiMai"));
					map.put("isPai", ja.getJSONObject(i).getString("isPai"));
					map.put("isCu", ja.getJSONObject(i).getString("isCu"));
					map.put("isQuan", ja.getJSONObject(i).getString("isQuan"));
					map.put("isTuan", ja.getJSONObject(i).getString("isTuan"));
					list.add(map);
				}
				mLogoListAdapter = new LogoListAdapter(getActivity(), list);
				mListView.setAdapter(mLogoListAdapter);// JSON返回的

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// There is no clear here, because showCollectListByState clears the list before it
		// requests this data. Each row's idx comes from guanZhuObjectIdx_fx, and an extra "price"
		// key repeats aveConsumption.
		case 6: // 收藏的店铺列表
			try {
				JSONObject jo = new JSONObject(result);
				JSONArray ja = jo.getJSONArray("result");
				for (int i = 0; i < ja.length(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", ja.getJSONObject(i).getString("shopName"));
					map.put("price", ja.getJSONObject(i).getString("aveConsumption"));
					map.put("type", ja.getJSONObject(i).getString("shopTypeName"));
					map.put("location", ja.getJSONObject(i).getString("floorName"));
					map.put("shopLogo", ja.getJSONObject(i).getString("shopLogo"));
					map.put("idx",  ja.getJSONObject(i).getString("guanZhuObjectIdx_fx"));
					map.put("roomNumb", ja.getJSONObject(i).getString("roomNumb"));
					map.put("aveConsumption", ja.getJSONObject(i).getString("aveConsumption"));
					map.put("isYuDing", ja.getJSONObject(i).getString("isYuDing"));
					map.put("isWaiMai", ja.getJSONObject(i).getString("isWaiMai"));
					map.put("isPai", ja.getJSONObject(i).getString("isPai"));
					map.put("isCu", ja.getJSONObject(i).getString("isCu"));
					map.put("isQuan", ja.getJSONObject(i).getString("isQuan"));
					map.put("isTuan", ja.getJSONObject(i).getString("isTuan"));
					list.add(map);
				}
				mLogoListAdapter = new LogoListAdapter(getActivity(), list);
				// The collected rows go to lv_collect, which showCollectListByState has already
				// made visible.
				lv_collect.setAdapter(mLogoListAdapter);// JSON返回的

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handlerIntent(File file, int actionId) {
		
	}
	
	@SuppressWarnings("unused")
	@Override
	public void handlerError(String errorMsg, int actionId) {
		Toast.makeText(mContext, "请检查网络是否连接！", 3000).show();
		// 网络出错时显示本地缓存的店铺列表
		sp_lv_img= mContext.getSharedPreferences("goods_lv_img",0);
		int size = sp_lv_img.getInt("size", 0);
		list.clear();
		mListView.setVisibility(View.VISIBLE);
		lv_collect.setVisibility(View.GONE);
		// Rebuilds row i from the keys with suffix i. For example, with size 2 it reads title0 and
		// title1, idx0 and idx1, and so on.
		for (int i = 0; i < size; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title",sp_lv_img.getString("title"+i, null));
			map.put("type",sp_lv_img.getString("type"+i, null));
			map.put("location",sp_lv_img.getString("location"+i, null));
			map.put("shopLogo", sp_lv_img.getString("shopLogo"+i, null));
			map.put("roomNumb", sp_lv_img.getString("roomNumb"+i, null));
			map.put("idx", sp_lv_img.getString("idx"+i, null));
			map.put("aveConsumption", sp_lv_img.getString("aveConsumption"+i, null));
			map.put("isYuDing", sp_lv_img.getString("isYuDing"+i, null));
			map.put("isWaiMai", sp_lv_img.getString("isWaiMai"+i, null));
			map.put("isPai", sp_lv_img.getString("isPai"+i, null));
			map.put("isCu", sp_lv_img.getString("isCu"+i, null));
			map.put("isQuan", sp_lv_img.getString("isQuan"+i, null));
			map.put("isTuan", sp_lv_img.getString("isTuan"+i, null));
			list.add(map);
		}
		// A new adapter on mListView shows the cached rows, matching what case 1 displayed when it
		// saved them.
		mLogoListAdapter = new LogoListAdapter(getActivity(), list);
		mListView.setAdapter(mLogoListAdapter);
	}
	
}
