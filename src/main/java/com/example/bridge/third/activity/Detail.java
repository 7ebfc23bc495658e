/*
 * Shows one shop's detail page for the shop id passed in the "idx" extra. onCreate binds the views
 * and starts a background fetch of the shop record, which detailHandler renders. It also queues a
 * Volley request for product images that feed the gallery, and asks for the collect state when a
 * "uIdx" is stored in the "user_info" preferences. The worker threads never touch views: they post
 * JSON to the two Handlers, which update the UI on the main thread. Toggling collect goes through
 * RequestManager with this activity as the ServiceListener, so handlerIntent gets the reply and
 * resets the collect icon.
 */
package com.example.bridge.third.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.base.mvc.ServiceListener;
import com.example.bridge.BridgeApplication;
import com.example.bridge.first.activity.AD;
import com.example.bridge.fourth.activity.Login;
import com.example.bridge.service.DetailService;
import com.example.bridge.utils.BridgeGet;
import com.example.comment.view.ShapeLoadingDialog;
import com.example.microdisk.BigPictureActivity;
import com.example.microdisk.CommentActivity;
import com.example.microdisk.R;
import com.quavonix.UilTool;
import com.jalrovan.activity.IndoorNavActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Detail extends FragmentActivity implements ServiceListener{
	private TextView tv_title;//标题
	private ImageView iv_detailBg;//详情页BG图片
	private ImageView iv_detailLogo;//详情页Logo
	private ImageView iv_detailInfo;//详情页信息图片
	private TextView tv_introduce;//商家简介
	private ImageView iv_collect;//收藏
	private TextView tv_type;//行业
	private TextView tv_address;//地址
	private TextView tv_phone;//电话
	private TextView tv_detail_book;//预约
	private TextView tv_detail_tuan;//团购
	private TextView tv_detail_quan;//代金券
	private TextView tv_detail_out;//外卖
	private TextView tv_detail_turn;//排队
	private TextView tv_recommend;//主题
	private RelativeLayout rl_toIndoorMap;//室内导航
	private Button commentBtn;//评论
	private Button shareBtn;//分享
	private Intent intent;
	private Context mContext;
	/**
	 * Shop id read from the "idx" extra; it is put into every request URL here and passed on to
	 * the comment screen.
	 */
	private String shopIdx;
	private String uIdx;//uIdx标识买家身份信息的
	private SharedPreferences sp;
	
	private String detailBg;
	private String detailLogo;
	private String detailInfo;
	private ImageView iv_detail_tuan;
	private ImageView iv_detail_book;
	private ImageView iv_book_back;
	private ImageView iv_tuan_back;
	private ImageView iv_detail_quan;
	private ImageView iv_turn_quan;
	private ImageView iv_detail_out;
	private ImageView iv_out_back;
	private ImageView iv_detail_turn;
	private ImageView iv_turn_back;
	private RelativeLayout rv_detail_book;
	private RelativeLayout rv_detail_tuan;
	private RelativeLayout rv_detail_quan;
	private RelativeLayout rv_detail_out;
	private RelativeLayout rv_detail_turn;
	/**
	 * Last "result" value from the collect-state reply, written only by handlerCollect.
	 */
	private String isGuanZhu;
	/**
	 * Filled from the "ShopDiTuWei" field of the detail reply and handed to IndoorNavActivity as
	 * "areaId".
	 */
	private String areaId;
	private ShapeLoadingDialog mLoadingDialog;
	/**
	 * Static, so every creation of this activity overwrites the values with the current default
	 * display size.
	 */
	public static int screenHeight;
	public static int screenWidth;
	RequestQueue mQueue ;
	public Gallery mGallery;
	public GalleryAdapter mImageAdapter;
	private ImageSwitcher mImageSwitcher;
	private List<String> mDatas ;
	 /**
	  * Product image file names from the Volley reply; the same list object is given to the
	  * adapter and to BigPictureActivity.
	  */
	 private ArrayList<String> imgs;
	private int mCurPosition;//当前图片的位置
	private int currentPosition;
	private float downX;
	/**
	 * getCount reads mItems but getView reads the outer imgs; the two match because initData
	 * passes imgs itself to setData.
	 */
	class GalleryAdapter extends BaseAdapter{
		private Context mContext;
		private List<String> mItems ;
		
		public void setData(List<String> data){
			this.mItems = data;
			notifyDataSetChanged();
		}
		
		public GalleryAdapter(Context context){
			this.mContext = context;
		}
		@Override
		public int getCount() {
			// mItems is null until the first setData, so the gallery stays empty until the product
			// list arrives.
			return mItems !=null?mItems.size():0;
		}
        @Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Standard view recycling: inflate and tag a holder once, then reuse the holder from
			// the tag.
			if (convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.item_gallery, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView)convertView.findViewById(R.id.iv_gallery);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Clearing the old bitmap first stops a recycled row from showing the previous picture
			// while the new one loads.
			viewHolder.image.setImageBitmap(null);
			// The URL is baseUrl + "upload/" + the file name, e.g. "a.jpg" gives
			// baseUrl+"upload/a.jpg"; the placeholder shows until loading ends.
			UilTool.disPlay(BridgeGet.baseUrl+"upload/"+imgs.get(position), viewHolder.image, R.drawable.load_before_image);
			return convertView;
		}
	class ViewHolder {
			public ImageView image;
		}
    }
	private final ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		mContext = this;
		// This dialog is only shown around the indoor-map launch in setListener.
		mLoadingDialog = new ShapeLoadingDialog(mContext);
		
		intent = getIntent();
		sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);//参数是SharedPreferences的名字
		shopIdx = intent.getStringExtra("idx");
		// initView must run before initData and setListener, because both, and detailHandler
		// later, write into the bound views.
		initView();//初始化布局
		
		screenWidth= getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight= getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
		// initData runs before mImageAdapter exists. This works because its Volley and Handler
		// callbacks are delivered on the main thread, so they can only run after onCreate returns.
		initData();
		
		mGallery = (Gallery) findViewById(R.id.gallery);
		mImageAdapter = new GalleryAdapter(getBaseContext());
		mGallery.setAdapter(mImageAdapter);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Each click sends the whole image list plus the tapped index, so the big-picture
				// screen can page through all of them.
				Intent toBigPictureIntent= new Intent(getBaseContext(),BigPictureActivity.class);
				toBigPictureIntent.putStringArrayListExtra("imgs", imgs);
				toBigPictureIntent.putExtra("position", position);
				startActivity(toBigPictureIntent);
			}
		});
		
		
		// With this off, onItemSelected fires only after a fling settles, so the edge correction
		// below runs once per swipe.
		mGallery.setCallbackDuringFling(false);
		mGallery.setOnItemSelectedListener(
			new android.widget.AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						final int position, long id) {
					
					// Keeps the selection off both ends. With 5 items, 0 jumps to 1 and 4 jumps to
					// 3. With exactly 2 items only 0 is redirected, so 1 can stay selected. With 1
					// item nothing moves.
					if (parent.getCount()>1){
						if(position==0){
							//若是第一张则跳到第二张
							mGallery.setSelection(1, false);
						}
						if(parent.getCount()>2 && position ==(parent.getCount()-1)){
							//如果不是只有两张,且滑到了最后一张，
							mGallery.setSelection(position -1 , false);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
		});
		
		mGallery.setVerticalFadingEdgeEnabled(false);
		mGallery.setHorizontalFadingEdgeEnabled(false);
		
		// Only logged-in users get a state request; otherwise the icon stays as the layout draws
		// it.
		getCollectState();
		setListener();
	}
	
	
	/**
	 * 获取收藏信息是否收藏
	 */
	private void getCollectState() {
		uIdx = sp.getString("uIdx",null);
		
		if(uIdx !=null){
			// The blocking network call runs off the main thread; its result, which may be null,
			// is posted to handlerCollect.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject jsonObject = new BridgeGet().getCollectState(uIdx,shopIdx);
					Message msg = handlerCollect.obtainMessage();
					msg.obj = jsonObject;
					handlerCollect.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * 监听
	 */
	private void setListener() {
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Detail.this, CommentActivity.class);
				intent.putExtra("shopId", shopIdx);
				Detail.this.startActivity(intent);
			}
		});
		
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});

		iv_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Read again on each click, so a login finished after this page opened is picked
				// up.
				uIdx = sp.getString("uIdx",null);
				
				if(uIdx == null){//标识判断用户身份
					// With no stored uIdx, the user is offered the Login screen instead of sending
					// a request.
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("尚未登陆");
					builder.setMessage("是否先登陆？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {//确认了就登陆
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(mContext,Login.class);
							mContext.startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else {
					// The DetailService is built with this activity and the collected-list flag,
					// so the reply comes back through handlerIntent below.
					DetailService detailService = new DetailService(Detail.this,BridgeApplication.FLAG_DETAIL_COLLECTEDLIST);
					// The request carries the user and shop ids as query parameters; the returned
					// controller replaces the previous one.
					loadControler = RequestManager.getInstance().get(BridgeGet.baseUrl+"iData/iforCustomer/interZHelper.aspx?flag=ClickCustomerGuanZhu" + "&uIdx="+uIdx+"&shopIdx="+shopIdx, detailService, BridgeApplication.FLAG_DETAIL_COLLECTEDLIST);
				}
			}

		});
		
		rl_toIndoorMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// areaId stays null until detailHandler has filled it from the detail response.
				mLoadingDialog.show();
				// Launches indoor navigation with whatever areaId holds at click time.
				Intent intent = new Intent(mContext, IndoorNavActivity.class);
				intent.putExtra("areaId", areaId);
				mContext.startActivity(intent);
				mLoadingDialog.dismiss();
			}
		});
	}
	/**
	 * Handle returned by RequestManager for the latest collect request.
	 */
	private LoadControler loadControler = null;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update iv_collect.
	 */
	Handler handlerCollect = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = (JSONObject) msg.obj;
			// A null reply leaves the icon unchanged. A "result" of "yes" shows the collected icon
			// and any other value shows the uncollected one. A missing key throws, is caught, and
			// changes nothing.
			if (jsonObject !=null) {
				try {
					isGuanZhu = jsonObject.getString("result");
					if (isGuanZhu.equals("yes")) {
						iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_true));
					}else {
						iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_false));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 初始化布局文件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_detailBg = (ImageView) findViewById(R.id.iv_background);
		iv_detailLogo = (ImageView) findViewById(R.id.iv_logo);
		iv_detailInfo = (ImageView) findViewById(R.id.iv_detail);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_detail_book = (TextView) findViewById(R.id.tv_detail_book);
		tv_detail_tuan = (TextView) findViewById(R.id.tv_detail_tuan);
		tv_detail_quan = (TextView) findViewById(R.id.tv_detail_quan);
		tv_detail_out = (TextView) findViewById(R.id.tv_detail_out);
		tv_detail_turn = (TextView) findViewById(R.id.tv_detail_turn);
		tv_recommend = (TextView) findViewById(R.id.tv_recommend);
		rl_toIndoorMap = (RelativeLayout) findViewById(R.id.rl_toIndoorMap);
		commentBtn = (Button) findViewById(R.id.btn_comment);
		shareBtn = (Button) findViewById(R.id.btn_share);
		
		iv_detail_tuan = (ImageView) findViewById(R.id.iv_detail_tuan);
		iv_detail_book = (ImageView) findViewById(R.id.iv_detail_book);
		iv_book_back = (ImageView) findViewById(R.id.iv_book_back);
		iv_tuan_back = (ImageView) findViewById(R.id.iv_tuan_back);
		iv_detail_quan = (ImageView) findViewById(R.id.iv_detail_quan);
		iv_turn_quan = (ImageView) findViewById(R.id.iv_turn_quan);
		iv_detail_out = (ImageView) findViewById(R.id.iv_detail_out);
		iv_out_back = (ImageView) findViewById(R.id.iv_out_back);
		iv_detail_turn = (ImageView) findViewById(R.id.iv_detail_turn);
		iv_turn_back = (ImageView) findViewById(R.id.iv_turn_back);
		
		 rv_detail_book = (RelativeLayout) findViewById(R.id.rv_detail_book);
		 rv_detail_tuan = (RelativeLayout) findViewById(R.id.rv_detail_tuan);
		 rv_detail_quan = (RelativeLayout) findViewById(R.id.rv_detail_quan);
		 rv_detail_out = (RelativeLayout) findViewById(R.id.rv_detail_out);
		 rv_detail_turn = (RelativeLayout) findViewById(R.id.rv_detail_turn);
		 
		imageList.add(BridgeGet.baseUrl+"upload/0b70bf78-013f-40b0-826a-f1a434fbeb55.png");
		imageList.add(BridgeGet.baseUrl+"upload/0e34af87-e6c6-4e44-9270-4176063bcd2d.png");
		imageList.add(BridgeGet.baseUrl+"upload/63eaf902-d2bb-4fcd-a6c2-4fc0791a8eea.jpg");
		imageList.add(BridgeGet.baseUrl+"upload/20150913015600_226b6f47f16e4104b75887176228b20a.jpg");
	}
    private ArrayList<String> imageList = new ArrayList<String>();

	/**
	 * 初始化填充数据
	 */
	private void initData() {
		// A fresh list is made before the request is queued, so the Volley callback always has a
		// list to clear and refill.
		imgs = new ArrayList<>();
		// Each activity instance owns this queue, and onDestroy stops it.
		mQueue = Volley.newRequestQueue(mContext);
		
		// The shop record is fetched on a worker thread and handed to detailHandler as a
		// JSONObject, possibly null.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObject = new BridgeGet().getDetailInfo(shopIdx);
				Message msg = detailHandler.obtainMessage();
				msg.obj = jsonObject;
				detailHandler.sendMessage(msg);
			}
		}).start();
		// Product list for this shop; each element's "productImg" becomes one gallery picture.
		StringRequest stringRequest = new StringRequest(BridgeGet.baseUrl+"iData/iForCustomer/interShopInfo_product.aspx?flag=list&shopIdx="+shopIdx,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String flag = jsonObject.getString("flag");
							// Only a "success" flag updates the gallery; any other flag leaves the
							// current images in place.
							if (flag.equals("success")) {
								JSONArray ja1 = jsonObject.getJSONArray("result");
								
								// Clears, then refills, skipping empty names: ["a.jpg", "",
								// "b.png"] gives two gallery items.
								imgs.clear();
								for (int i = 0; i < ja1.length(); i++) {
									String productImg = ja1.getJSONObject(i).getString("productImg");
									if(!TextUtils.isEmpty(productImg))
									imgs.add(productImg);									
								}
								// setData calls notifyDataSetChanged, so the gallery redraws with
								// the new count.
								mImageAdapter.setData(imgs);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley failure, including a timeout, only shows this toast; the
						// gallery keeps its old contents.
						Toast.makeText(mContext, "请检查网络是否畅通！", Toast.LENGTH_LONG).show();
					}
				});
		mQueue.add(stringRequest);
	}
	Handler detailHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			
			if (jo != null) {
				try {
					// Only the first element of "result" is used. An empty array or any missing
					// key throws at that point, and the fill stops there with the views set so
					// far.
					JSONArray ja = jo.getJSONArray("result");
					//填充
					tv_introduce.setText("        "+ja.getJSONObject(0).getString("shopDetail"));
					tv_title.setText(ja.getJSONObject(0).getString("shopName"));
					tv_type.setText(ja.getJSONObject(0).getString("shopTypeName"));
					// Joins floor and room with one space, e.g. floorNo "3F" and roomNumb "301"
					// give "商户位置：3F 301".
					tv_address.setText("商户位置："+ja.getJSONObject(0).getString("floorNo")+" "+ja.getJSONObject(0).getString("roomNumb"));
					tv_phone.setText("电       话："+ja.getJSONObject(0).getString("shopPhone"));
					// This is the value the indoor-map button later sends.
					areaId = ja.getJSONObject(0).getString("ShopDiTuWei");
					//detailBG图
					detailBg = ja.getJSONObject(0).getString("previewImage");
					String detailBg_url = BridgeGet.baseUrl+"upload/"+detailBg;
					UilTool.disPlay(detailBg_url, iv_detailBg, R.drawable.load_before_image);
					//detailLogo图
					detailLogo = ja.getJSONObject(0).getString("shopLogo");
					String detailLogo_url = BridgeGet.baseUrl+"upload/"+detailLogo;
					UilTool.disPlay(detailLogo_url, iv_detailLogo, R.drawable.load_before_logo);
					
					//detailInfo图
					String detailIntroduction_url = BridgeGet.baseUrl+"upload/"+ja.getJSONObject(0).getString("shopIntroductionImg");
					UilTool.disPlay(detailIntroduction_url, iv_detailInfo, R.drawable.load_before_image);

					tv_recommend.setText("        "+ja.getJSONObject(0).getString("Recommend"));
					//附件
					if(!ja.getJSONObject(0).getString("YuDingTitle").equals("#")){
						tv_detail_book.setText(ja.getJSONObject(0).getString("YuDingTitle"));
					}
					if(!ja.getJSONObject(0).getString("tuanTitle").equals("#")){
						tv_detail_tuan.setText(ja.getJSONObject(0).getString("tuanTitle"));
					}
					if(!ja.getJSONObject(0).getString("QuanTitle").equals("#")){
						tv_detail_quan.setText(ja.getJSONObject(0).getString("QuanTitle"));
					}
					if(!ja.getJSONObject(0).getString("waimaiTitle").equals("#")){
						tv_detail_out.setText(ja.getJSONObject(0).getString("waimaiTitle"));
					}
					if(!ja.getJSONObject(0).getString("paiTitle").equals("#")){
						tv_detail_turn.setText(ja.getJSONObject(0).getString("paiTitle"));
					}
					
					// Each feature row stays visible only when its flag is exactly "yes"; any
					// other value hides the whole row with GONE.
					if(!ja.getJSONObject(0).getString("isYuDing").equals("yes")){
						rv_detail_book.setVisibility(View.GONE);
					}else{
						iv_detail_book.setImageResource(R.drawable.ic_detail_book);
					}
					if(!ja.getJSONObject(0).getString("isWaiMai").equals("yes")){
						rv_detail_out.setVisibility(View.GONE);
					}else{
						iv_detail_out.setImageResource(R.drawable.ic_detail_out);
					}
					if(!ja.getJSONObject(0).getString("isPai").equals("yes")){
						rv_detail_turn.setVisibility(View.GONE);
					}else{
						iv_detail_turn.setImageResource(R.drawable.ic_detail_turn);
					}
					if(!ja.getJSONObject(0).getString("isQuan").equals("yes")){
						rv_detail_quan.setVisibility(View.GONE);
					}else{
						iv_detail_quan.setImageResource(R.drawable.ic_detail_quan);
					}
					if(!ja.getJSONObject(0).getString("isTuan").equals("yes")){
						rv_detail_tuan.setVisibility(View.GONE);
					}else{
						iv_detail_tuan.setImageResource(R.drawable.ic_detail_tuan);
					}
					// A "#" URL means no link: no click listener is attached and the row's back
					// image is cleared. Any other value opens AD with the URL and a title.
					final String yudingUrl = ja.getJSONObject(0).getString("yudingUrl");
					if(!yudingUrl.equals("#")){//"#"表示没有链接,清空图片
						rv_detail_book.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getBaseContext(),AD.class);
								intent.putExtra("url", yudingUrl);
								intent.putExtra("title", "预定详情");
								startActivity(intent);
							}
						});
					}else {
						iv_book_back.setImageBitmap(null);
					}
					
					final String waimaiUrl = ja.getJSONObject(0).getString("waimaiUrl");
					if(!waimaiUrl.equals("#")){//"#"表示没有链接,清空图片
						rv_detail_out.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getBaseContext(),AD.class);
								intent.putExtra("url", waimaiUrl);
								intent.putExtra("title", "外卖详情");
								startActivity(intent);
							}
						});
					}else {
						iv_out_back.setImageBitmap(null);
					}
					
					 // The coupon row's back image is iv_turn_quan, which is the one cleared
					 // below.
					 final String quanUrl = ja.getJSONObject(0).getString("quanUrl");
					if(!quanUrl.equals("#")){//"#"表示没有链接,清空图片
						rv_detail_quan.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getBaseContext(),AD.class);
								intent.putExtra("url", quanUrl);
								intent.putExtra("title", "优惠券详情");
								startActivity(intent);
							}
						});
					}else {
						iv_turn_quan.setImageBitmap(null);
					}
					
					final String paiURL = ja.getJSONObject(0).getString("paiURL");
					if(!paiURL.equals("#")){//"#"表示没有链接,清空图片
						rv_detail_turn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getBaseContext(),AD.class);
								intent.putExtra("url", paiURL);
								intent.putExtra("title", "排队详情");
								startActivity(intent);
							}
						});
					}else {
						iv_turn_back.setImageBitmap(null);
					}
					
					final String tuanUrl = ja.getJSONObject(0).getString("tuanUrl");
					if(!tuanUrl.equals("#")){//"#"表示没有链接,清空图片
						rv_detail_tuan.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getBaseContext(),AD.class);
								// Appending "" leaves the URL string unchanged.
								intent.putExtra("url", tuanUrl+"");
								intent.putExtra("title", "团购详情");
								startActivity(intent);
							}
						});
					}else {
						iv_tuan_back.setImageBitmap(null);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Takes a View so it can serve as a click handler; it just finishes the activity.
	 */
	public void closeDetail(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		// The queue built in initData is stopped here, which halts its dispatching; an answer that
		// arrives later is not delivered.
		super.onDestroy();
		// Each opening makes its own queue in initData.
		mQueue.stop();
	}
	
	/**
	 * 分享功能
	 */
	private void showShare() {
		// ShareSDK is initialised on every share click, before the share dialog is built.
		ShareSDK.initSDK(this,"YOUR_SHARESDK_APP_KEY");
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle("星河商场");
		// titleUrl标题跳转链接
		oks.setTitleUrl("http://www.mall-site.example");
		// url分享链接
		oks.setUrl("http://www.mall-site.example");
		// text是分享文本
		oks.setText("星河国际中心，高起点的规划、超大规模体量、超高品质写字楼，世界级的城市综合体，成就上海商务生活全新地标与新门户");
		// Shows the share platforms in a dialog rather than a full page.
		oks.setDialogMode();
		// The site name comes from the app_name string of a different R class than the layouts
		// use.
		oks.setSite(getString(com.ericssonlabs.R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.mall-site.example");
		oks.setComment("");
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Receives the collect reply. "isGuanZhu" of "yes" or "no" sets the icon, and other values
	 * leave it. If "isGuanZhu" is missing, the exception skips the "result" toast too. actionId is
	 * not checked.
	 */
	@Override
	public void handlerIntent(String result, int actionId) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String ifCollect = jsonObject.getString("isGuanZhu");
			if (ifCollect.equals("yes")) {
				iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_true));
			} else if (ifCollect.equals("no")) {
				iv_collect.setImageDrawable(getResources().getDrawable(R.drawable.detail_collect_false));
			}
			Toast.makeText(mContext, jsonObject.getString("result"), Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * File results cause no UI change on this screen.
	 */
	@Override
	public void handlerIntent(File file, int actionId) {
		
	}

	/**
	 * Request errors are not shown; the collect icon simply keeps its previous state.
	 */
	@Override
	public void handlerError(String errorMsg, int actionId) {
		
	}
		
}
