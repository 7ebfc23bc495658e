/*
 * Fills a home tab with two ad areas from the server and falls back to copies cached in
 * SharedPreferences when there is no network. onCreateView builds the bottom grid, either from a
 * Volley request or from the "gv_img" cache. It also wires the click handlers and starts a
 * single-thread scheduler that advances the top ViewPager every four seconds. The top pager is
 * filled only through the ServiceListener callbacks handlerIntent and handlerError, after refresh
 * calls initImages: a reply rewrites the "vp_img" cache and a failure reads it back. The lists
 * pictures, imageViews, ADTitles and ADUrls are shared by the callbacks, both adapters and the
 * click handlers.
 */
package com.example.bridge.first.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.base.mvc.ServiceListener;
import com.example.bridge.BridgeApplication;
import com.example.bridge.entity.Picture;
import com.example.bridge.fourth.activity.Login;
import com.example.bridge.service.FirstFragmentService;
import com.example.bridge.utils.BridgeGet;
import com.example.comment.view.MyGridView;
import com.example.microdisk.R;
import com.quavonix.UilTool;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFragment extends Fragment implements  ServiceListener{
	private Context mContext;
	private View mRoot;
	private ImageView iv_first;
	private ImageView iv_phone;
	RequestQueue mQueue;
	FirstPictureAdapter adapter;
	private MyGridView gridView;
	ArrayList<Picture> pictures;
	Picture mPicture;
	private RelativeLayout rl_03;
	private int x,y;
	private Dialog dialog;
	private SharedPreferences sp,sp_gv_img,sp_vp_img;
	private SharedPreferences sp1;
	static final String TAG="FirstFragment";

	//广告自动滚动的viewpager======
	private ViewPager viewPager;
	/**
	 * Backing list for MyAdapter, one ImageView per top ad; handlerIntent and handlerError rebuild
	 * it, and ScrollTask reads its size to wrap the page index.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<String> ADTitles;
	/**
	 * Parallel to imageViews by index, so a click on page i opens the link stored at position i.
	 */
	private List<String> ADUrls;
	private MyAdapter mAdapter;
	/**
	 * One indicator view per top ad, created by initDots; selectedDot bounds its index checks by
	 * this array's length.
	 */
	private View[] mDots;
	/**
	 * Written by ScrollTask on the scheduler thread and by MyPageChangeListener on the main
	 * thread; the handler below reads it to pick the page to show.
	 */
	private int currentItem;
	//定时任务  ScheduledExecutorService 是从Timer演变过来的
	private ScheduledExecutorService scheduledExecutorService;
	private LoadControler loadControler = null;
	//切换当前显示的图片
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// A new scroller is put into the pager before each automatic move, so the smooth
			// scroll that setCurrentItem starts uses the 2000 ms duration; cancle then drops that
			// scroller to 650 ms for any later scroll, such as a swipe, until the next tick.
			mScroller = new ViewPagerScrroller(mContext);
			mScroller.initViewPagerScroll(viewPager);
			viewPager.setCurrentItem(currentItem);
			mScroller.cancle();
		};
	};
	//广告自动滚动的viewpager======

	private ViewPagerScrroller mScroller;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mContext =  getActivity();
		mRoot = inflater.inflate(R.layout.fragment_01,null);
		iv_first = (ImageView) mRoot.findViewById(R.id.iv_first);
		iv_phone = (ImageView) mRoot.findViewById(R.id.iv_phone);
		rl_03 = (RelativeLayout) mRoot.findViewById(R.id.rl_03);
		//通过这个queue去请求数据
		mQueue = Volley.newRequestQueue(mContext);
		// pictures must exist before the adapter is set and before accessServer runs, because the
		// offline branch appends to it at once.
		pictures = new ArrayList<Picture>();
		gridView  = (MyGridView) mRoot.findViewById(R.id.gridview);
		adapter = new FirstPictureAdapter();
		gridView.setAdapter(adapter);
		
		//通过queue来执行此操作..
		accessServer();
		listeners();
		// accessServer ran above before sp_gv_img was assigned here; its offline branch fetches
		// "gv_img" itself, and its online branch touches sp_gv_img only in the Volley response,
		// which is delivered after this method returns.
		sp1 = getActivity().getSharedPreferences("image_id", Activity.MODE_PRIVATE);
		//得到登陆状态下SharedPreferences 
		sp = mContext.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		//保存广告gridview的数据的sp
		sp_gv_img = mContext.getSharedPreferences("gv_img", Activity.MODE_PRIVATE);
		//保存广告viewpager的数据的sp
		sp_vp_img = mContext.getSharedPreferences("vp_img", Activity.MODE_PRIVATE);
		
		//-------------有关viewpager上的自动轮播
		mAdapter = new MyAdapter();
		viewPager = (ViewPager)mRoot.findViewById(R.id.vp);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// First tick after 1 s, then one every 4 s, for example pages 0, 1, 2, 0 with three
		// images; onDestroyView shuts it down. Ticks still arrive while the pager is empty, and
		// currentItem then stays unchanged.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 1 initialDelay 初次延迟执行的时间 秒为单位
		// 4 period 延迟多久执行一次   秒为单位
		// 延迟4秒执行任务，初次延迟1秒
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
		//-------------有关viewpager上的自动轮播
		return mRoot;
	}

	/**
	 * Offline, rebuilds the grid from the cached indexed keys; with no cache, size is 0 and the
	 * grid stays empty. Online, it fetches the bottom ad list, parses it on the main thread and
	 * refreshes the grid, only logging JSON errors and showing a toast on network errors.
	 */
	private void accessServer(){
		
			if(!isOpenNetwork()){
				//取出保存广告数据的sp_gv_img
				sp_gv_img = mContext.getSharedPreferences("gv_img", Activity.MODE_PRIVATE);
				//给adapter集合
				int size = sp_gv_img.getInt("size", 0);
				// Keys missing from the cache give null fields, which the adapter then shows as
				// they are.
				for(int i=0;i<size;i++){
					mPicture = new Picture();
					mPicture.setIdx(sp_gv_img.getString("idx"+i, null));
					mPicture.setTitle(sp_gv_img.getString("title"+i, null));
					mPicture.setDetail(sp_gv_img.getString("detail"+i, null));
					mPicture.setLinkUrl(sp_gv_img.getString("url"+i, null));
					mPicture.setPicUrl(sp_gv_img.getString("img"+i, null));
					pictures.add(mPicture);
				}
				//刷新gridview
				adapter.notifyDataSetChanged();
			}else{
				// 通过http协议访问服务器,得到相应的内容  得到StringRequest实例
				String url = BridgeGet.baseUrl+"iData/iForCustomer/interAdInfo.aspx?flag=ListHomeAdInfo_bottom";
				// This two-argument StringRequest constructor issues a GET.
				StringRequest stringRequest = new StringRequest(url,new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							parseData(response);
							// The notify must follow parseData, so the grid re-reads the items it
							// has just appended.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "网络连接异常或服务器异常，请稍后重试~~", Toast.LENGTH_SHORT).show();
					}
				});
				// 把stringrequest添加到queue
				mQueue.add(stringRequest);
			}
	}
	
	//解析数据
	private void parseData(String response) throws JSONException {
		// Expects {"flag":"success","result":[{idx, adName, adNameSub, adURL, adImage}, ...]}. It
		// appends to pictures without clearing it and mirrors each item into "gv_img". A missing
		// key throws partway: items already appended stay in the grid, but the editor is never
		// committed, so the cache keeps its old contents.
		org.json.JSONObject obj = new org.json.JSONObject(response);
		String flag = obj.getString("flag");
		if(flag .equals("success")){
			JSONArray arr = obj.getJSONArray("result");
			//每次请求保存图片模型数据
			//获得编辑器
			Editor editor_img = sp_gv_img.edit();
			// Readers stop at this size, so entries left over from a longer earlier list are never
			// read; for example, a cache of 5 followed by 3 new items leaves indexes 3 and 4
			// unused.
			editor_img.putInt("size", arr.length());

			//将刚刚请求到的数据存入sp，若没有网络，则从sp读取
			for(int i=0;i<arr.length();i++){
				JSONObject object = (JSONObject) arr.get(i);
				mPicture = new Picture();
				mPicture.setIdx(object.getString("idx"));
				mPicture.setTitle(object.getString("adName"));
				mPicture.setDetail(object.getString("adNameSub"));
				mPicture.setLinkUrl(object.getString("adURL"));
				mPicture.setPicUrl(object.getString("adImage"));
				pictures.add(mPicture);
				
				
				//删除上次的数据
				editor_img.remove("idx"+i);
				editor_img.remove("title"+i);
				editor_img.remove("detail"+i);
				editor_img.remove("url"+i);
				editor_img.remove("img"+i);
				
				editor_img.putString("idx"+i, object.getString("idx"));
				editor_img.putString("title"+i, object.getString("adName"));
				editor_img.putString("detail"+i, object.getString("adNameSub"));
				editor_img.putString("url"+i, object.getString("adURL"));
				editor_img.putString("img"+i, object.getString("adImage"));
			}
			
			
			editor_img.commit();
		}else{
			// Any flag other than "success" only shows a toast; nothing is added or cached.
			Toast.makeText(mContext, "服务器异常，请稍后重试~~", Toast.LENGTH_SHORT).show();
		}
	}
	
	//动态生成小圆点
	private void initDots(int size) {
		// Rebuilds the dot row with size views, each 15x15 px with 5 px margins on both sides, and
		// the first one selected. When size is 0 the array is empty, so selectedDot ignores every
		// index.
		mDots = new View[size];
		LinearLayout group = (LinearLayout)mRoot.findViewById(R.id.dot_content);
		group.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
		params.leftMargin = 5;
		params.rightMargin = 5;
		for (int i = 0; i < size; i++) {
			View dot = View.inflate(mContext, R.layout.dot_layout, null);
			group.addView(dot, params);
			mDots[i] = dot;
			if ( i == 0 ) {
				mDots[i].setSelected(true);
				mDots[i].setBackgroundResource(R.drawable.dot_001);
			}
		}
	}
	//初始化dots[]指定选中dot
	private void selectedDot(int index) {
		// An out-of-range index changes nothing; otherwise exactly one dot gets the selected look
		// and all others the unselected one.
		if (index < 0 || index >= mDots.length) {
			return ;
		}
		for (int i = 0; i < mDots.length; i++) {
			if ( index == i ) {
				mDots[i].setSelected(true);
				mDots[i].setBackgroundResource(R.drawable.dot_001);
			} else {
				mDots[i].setSelected(false);
				mDots[i].setBackgroundResource(R.drawable.dot_002);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the scan result from CaptureActivity, started with request code 0, and shows the
		// string under the "result" extra; requestCode is not checked.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanresult = bundle.getString("result");
			Toast.makeText(getActivity(), scanresult, 5000).show();
		}
	}

	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public int dip2px(Context context, float dpValue) {  
		// Adding 0.5 before the int cast rounds to the nearest pixel: 150 dp at density 1.33 is
		// 199.5, plus 0.5 gives 200.
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (dpValue * scale + 0.5f);  
	}  

	private void listeners(){
		// The popup menu dialog is built on the first click only and then reused; later clicks
		// just show it again.
		iv_first.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, so the dialog's top-left corner sits at the
				// bottom-left of rl_03, moved 2 px right. With LEFT|TOP gravity, lp.x and lp.y are
				// offsets from the window's top-left.
				y = rl_03.getBottom();
				x = rl_03.getLeft();
				// 通过LayoutInflater的一系列方法取得要显示的View。
				if(dialog==null){
					View parentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_fragment01,null);
					LinearLayout ll = (LinearLayout) parentView.findViewById(R.id.ll_hide);
					TextView tv_sign,tv_qrcode,tv_point,tv_internet;
					tv_sign = (TextView) parentView.findViewById(R.id.tv_sign);
					tv_qrcode = (TextView) parentView.findViewById(R.id.tv_qrcode);
					tv_point = (TextView) parentView.findViewById(R.id.tv_point);
					tv_internet = (TextView) parentView.findViewById(R.id.tv_internet);
					dialog = new Dialog(mContext,R.style.dialog);//指定主题样式
					// Only ll becomes the dialog content; its inflated parent is emptied first
					// because a view that already has a parent cannot be added to another one.
					ViewGroup p = (ViewGroup) ll.getParent();
					if (p != null) {
					     p.removeAllViews(); // 保证父View 里面是空的在去加载View
					  }
					dialog.setContentView(ll);
					dialog.show();
					dialog.setCanceledOnTouchOutside(true);
					// The attributes are applied after show, and setAttributes updates the window
					// that is already shown.
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					lp.gravity = Gravity.LEFT | Gravity.TOP;
					lp.width = dip2px(getActivity(), 150);
					lp.height = dip2px(getActivity(), 200);
					lp.y = y;
					lp.x = x + 2;
					lp.alpha = 0.8f;
					dialogWindow.setAttributes(lp);
					tv_point.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//进入二维码扫描功能
							Intent intent = new Intent(getActivity(),CaptureActivity.class);
							// Request code 0; the scan result comes back through onActivityResult.
							startActivityForResult(intent, 0);
							dialog.dismiss();
						}
					});
					tv_qrcode.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//取出uidx,若有，则进入二维码界面，没有则跳转至登录界面
							if(sp.getString("uIdx", null)==null){
								Toast.makeText(mContext, "请先登陆！", 3000).show();
								Intent intent1 = new Intent(getActivity(),Login.class);
								startActivity(intent1);
								dialog.dismiss();
							}else{
									String qrUrl = BridgeGet.baseUrl+"iData/iForCustomer/iPageCustomer/ShowUserQRImg.aspx?uidx="+sp.getString("uIdx", null);
									Intent intent2 = new Intent(getActivity(),AD.class);
									intent2.putExtra("url", qrUrl);
									intent2.putExtra("title", "我的二维码");
									startActivity(intent2);
									dialog.dismiss();
							}
						}
					});
					tv_internet.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),AD.class);
							intent.putExtra("url", BridgeGet.baseUrl+"iData/iForCustomer/iPageCustomer/cHome3YiJianShangWang.aspx");
							intent.putExtra("title", "一键上网");
							startActivity(intent);
							dialog.dismiss();

						}
					});
					tv_sign.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// getSign runs on a new thread, and its result is handed to
							// handlerSign so that the toast and dismiss happen on the main thread.
							final String uidx = sp.getString("uIdx", null);
							if(sp.getString("uIdx", null)==null){
								Toast.makeText(mContext, "请先登陆！", 3000).show();
								Intent intent1 = new Intent(getActivity(),Login.class);
								startActivity(intent1);
								dialog.dismiss();
							}else{
								//访问服务器,得到签到的json串
								new Thread(new Runnable() {
									@Override
									public void run() {
										//从服务器取得数据********************************************************
										JSONObject jo = new BridgeGet().getSign(uidx);
										Message msg = handlerSign.obtainMessage();
										msg.obj = jo;
										handlerSign.sendMessage(msg);
										//从服务器取得数据********************************************************
									}
								}).start();
							}
						}
					});

				}else{
					dialog.show();
				}
			}
		});
		
		// Asks for confirmation first; ACTION_CALL then dials the number directly.
		iv_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("温馨提示:");
				builder.setMessage("拨打客服电话："+"010-12345678");
				builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(android.net.Uri.parse("tel:" + "010-12345678"));
						startActivity(intent);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});


		//gridview点击事件
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Links are built as base + "iData/" + link + "&uidx=" + user id, or an empty id
				// when logged out; for example, a link "x.aspx?id=3" gives
				// ".../iData/x.aspx?id=3&uidx=".
				Intent intent = new Intent(mContext,GridDetailActivity.class);
				intent.putExtra("title", pictures.get(position).getTitle());
				String url = BridgeGet.baseUrl+"iData/"+pictures.get(position).getLinkUrl()+"&uidx="+sp.getString("uIdx", "");
				intent.putExtra("url",url);
				startActivity(intent);
			}
		});
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue) {
		// The inverse of dip2px with the same rounding: 300 px at density 2.0 gives 150.5, which
		// becomes 150.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@SuppressLint("HandlerLeak")
	Handler handlerSign = new Handler(){
		public void handleMessage(Message m) {
			JSONObject jo = (JSONObject) m.obj;
			if(jo!=null){

				try {
					String sign = jo.getString("result");
					Toast.makeText(mContext, sign, 3000).show();
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * 初始化轮播图片
	 */
	private void initImages() {
		// Gives the service this fragment as its ServiceListener along with the action flag;
		// handlerIntent and handlerError below are the callbacks that fill the top pager.
		FirstFragmentService firstFragmentService = new FirstFragmentService(this, BridgeApplication.FLAG_FRAGMENT_FIRST_GETiMAGES);
		loadControler = RequestManager.getInstance().get(BridgeGet.baseUrl+"iData/iForCustomer/interAdInfo.aspx?flag=ListHomeAdInfo", firstFragmentService, BridgeApplication.FLAG_FRAGMENT_FIRST_GETiMAGES);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		Log.d(TAG, " ON pause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d(TAG, " ON onResume");
		super.onResume();
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// The only caller of initImages in this class; until it runs, the top pager and dots stay
		// empty.
		initImages();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pager ticker and the request queue are made per view in onCreateView.
		scheduledExecutorService.shutdown();
		// Stopping the queue ends its dispatching; onCreateView creates a new queue for the next
		// view.
		mQueue.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	System.gc();
		// Clearing the list leaves the pager adapter with a count of 0.
		if(imageViews != null) {
			imageViews.clear();
		}


	}



	/**
	 * 处理消息
	 */
	@Override
	public void handlerIntent(String result, int actionId) {
		// A reply that comes after the tab has left its activity has no pager to fill.
		if (getActivity() == null) {
			return;
		}
				try {
					// Expects {"result":[{adImage, adName, adURL}, ...]} with no flag check, and
					// rebuilds the pages, dots, titles, links and the "vp_img" cache. A JSON error
					// partway leaves imageViews partly filled, the cache uncommitted and the
					// adapter not notified.
					JSONObject jsonObject = new JSONObject(result);

					ADTitles = new ArrayList<String>();
					ADUrls = new ArrayList<String>();

					JSONArray ja = jsonObject.getJSONArray("result");
					Editor editor_vp_img = sp_vp_img.edit();
					editor_vp_img.putInt("size", ja.length());
					//底部小点的图片  暂时根据广告的数量定的
					initDots(ja.length());
					String baseUrl = BridgeGet.baseUrl+"upload/";
					// Must come before the loop because the adapter's count reads this list
					// directly.
					imageViews.clear();
					for (int i = 0; i< ja.length(); i++) {
						ImageView imageView = new ImageView(getActivity());
						//上边的轮播图片
						imageView.setScaleType(ScaleType.FIT_XY);
						imageViews.add(imageView);
						// The image path is relative to "upload/": "a.jpg" loads base +
						// "upload/a.jpg", with the placeholder shown until it arrives.
						UilTool.disPlay(baseUrl+ja.getJSONObject(i).getString("adImage"), imageView, R.drawable.load_before_image);
						ADTitles.add(ja.getJSONObject(i).getString("adName"));
						ADUrls.add(ja.getJSONObject(i).getString("adURL"));


						editor_vp_img.remove("adName"+i);
						editor_vp_img.remove("adURL"+i);
						editor_vp_img.putString("adName"+i, ja.getJSONObject(i).getString("adName"));
						editor_vp_img.putString("adURL"+i, ja.getJSONObject(i).getString("adURL"));
						editor_vp_img.putString("adImage"+i, ja.getJSONObject(i).getString("adImage"));
					}

					editor_vp_img.commit();

					// Makes the pager re-read getCount and build pages for the new views.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
	}

	@Override
	public void handlerIntent(File file, int actionId) {

	}

	@Override
	public void handlerError(String errorMsg, int actionId) {
		// A failure arriving after the fragment has left its activity is ignored, the same way as
		// in handlerIntent.
		if (getActivity() == null) {
			return;
		}
				Toast.makeText(mContext, "请检查网络是否连接！", 3000).show();
				//取出保存广告数据的sp_vp_img
				sp_vp_img = mContext.getSharedPreferences("vp_img", Activity.MODE_PRIVATE);
				// With no cache the size is 0, so the pager and dots end up empty. Missing keys
				// give null links, and a click on such a page shows the "link changed" toast.
				int size_vp = sp_vp_img.getInt("size", 0);
				//更新适配器
				imageViews.clear();
				ADTitles = new ArrayList<String>();
				ADUrls = new ArrayList<String>();
				initDots(size_vp);
				String baseUrl = BridgeGet.baseUrl+"upload/";
				for (int i = 0; i< size_vp; i++) {
					ImageView imageView = new ImageView(getActivity());
					//上边的轮播图片
					imageView.setScaleType(ScaleType.FIT_XY);
					imageViews.add(imageView);
					UilTool.disPlay(baseUrl+sp_vp_img.getString("adImage"+i, null), imageView, R.drawable.load_before_image);
					ADTitles.add(sp_vp_img.getString("adName"+i, null));
					ADUrls.add(sp_vp_img.getString("adURL"+i, null));
				}
				//刷新新话广告的viewpager
				mAdapter.notifyDataSetChanged();
	}
	
	
	//-------------有关viewpager上的自动轮播和viewpager部分
	private class MyAdapter extends PagerAdapter{

		/**
		 * The pages are the ImageViews themselves, so isViewFromObject compares by identity and
		 * the count follows imageViews.
		 */
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager)arg0).removeView((View)arg2);
		}

		@Override
		public Object instantiateItem(View arg0, final int arg1) {
			((ViewPager)arg0).addView(imageViews.get(arg1));
			ImageView imageView = imageViews.get(arg1);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断是否联网，，，若没联网则提示“请连接网络”
					if(!isOpenNetwork()){
						Toast.makeText(mContext, "请连接网络！", 3000).show();
					}else{
						for(int i=0;i<imageViews.size();i++){
							if(i==arg1){
								//广告
								String ADUrl = ADUrls.get(i);
								//服务器返回为空
								if(ADUrl==null){
									Toast.makeText(mContext, "请求的链接地址已修改，请查看！", 3000).show();
								}else if(!ADUrl.equals("#")){
									//访问数据进行跳转！
									Intent intent = new Intent(mContext,AD.class);
									intent.putExtra("url", BridgeGet.baseUrl+"iData/"+ADUrl+"&uidx="+sp.getString("uIdx", ""));
									intent.putExtra("title", "广告详情");
									startActivity(intent);
								}else{
									//服务器返回为#  未开通
									Toast.makeText(getActivity(), "尚未开通，敬请期待！！！", 3000).show();
								}
							}
						}
					}
				}
			});
			return imageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to apply.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	/**
	 * 换行切换任务
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Runs on the scheduler thread and moves the page index forward modulo the count, for
			// example 2 to 0 with three images; the message is posted even when there are no
			// pages.
			synchronized (viewPager) {
				if(imageViews != null && imageViews.size() > 0) {
					currentItem = (currentItem+1)%imageViews.size();
				}
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements OnPageChangeListener{

		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with swipes, so the next tick continues from the page the
			// user chose.
			currentItem = position;
			oldPosition = position;
			selectedDot(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	/**
	 * A Scroller whose two startScroll overloads ignore the duration the caller passes and use
	 * mScrollDuration instead.
	 */
	class ViewPagerScrroller extends Scroller{
		// 调用父类的构造方法
		public ViewPagerScrroller(Context context) {
			super(context);
		}
		public ViewPagerScrroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}
		public ViewPagerScrroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
		}
		private int mScrollDuration = 2000;
		// 设置Scroller的滚动时间
		public void setScrollDuration(int duration) {
			this.mScrollDuration = duration;
		}
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use the one we specified
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use the one we specified
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}
		// 使用反射实现滚动时间
		public void initViewPagerScroll(ViewPager viewPager) {
			// Resets the duration to 2000 ms and puts this scroller into ViewPager's private
			// mScroller field by reflection. If the field is missing or cannot be set, the error
			// is only logged and the pager keeps its own scroller.
			this.mScrollDuration = 2000;
			try {
				Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				try {
					mScroller.set(viewPager, this);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

		}
		// 恢复到原始状态
		public void cancle(){
			// Later scrolls through this scroller take 650 ms.
			this.mScrollDuration = 650;
		}

	}
	//-------------有关viewpager上的自动轮播和viewpager部分

	class ViewHolder {
		/**
		 * Caches a row's views in its tag, so recycled rows skip findViewById.
		 */
		public TextView title;
		public TextView detail;
		public ImageView image;
	}
	/**
	 * 广告的适配器
	 */
	 class FirstPictureAdapter extends BaseAdapter {
		public FirstPictureAdapter(){};
		@Override
		public int getCount() {
			return pictures!=null?pictures.size():0;
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			if (convertView == null) {
				// A row layout is inflated only when there is no recycled view to reuse.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.picture_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			//防止图片错乱
			viewHolder.image.setImageBitmap(null);

			viewHolder.title.setText(pictures.get(position).getTitle());
			viewHolder.detail.setText(pictures.get(position).getDetail());
			viewHolder.detail.setTextColor(getResources().getColor(R.color.gray));
			// The image path is relative to "upload/" under the base URL, with a round placeholder
			// shown while it loads.
			String imageUrl = BridgeGet.baseUrl+"upload/"+pictures.get(position).getPicUrl();
			//使用工具类加载图片
			UilTool.disPlay(imageUrl, viewHolder.image, R.drawable.circle_load_before_logo);
			return convertView;
		}
	}
	/**
	 * 判断网络是否可用
	 */
	private boolean isOpenNetwork() {
		// Returns true only when an active network exists and reports itself available. It calls
		// getActivity, so the fragment must be attached.
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}
}
