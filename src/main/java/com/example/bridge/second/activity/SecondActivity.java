/*
 * Shows whether the user has a saved car spot, lets them save their current indoor position as
 * that spot, and opens a parking map to view or navigate to it. Positions come from a background
 * location service through BackgroundLocationListener callbacks. These are passed through
 * messageHandler and stored in oldX, oldY and floorNo, which setSite sends to the server. The spot
 * is fetched again on create and on every resume, and the ifParked flag it sets decides whether
 * the view and find actions run. The service starts in onCreate and a start command follows 200 ms
 * later; onDestroy stops the command, the service and the request queue.
 */
package com.example.bridge.second.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.bridge.fourth.activity.Login;
import com.example.bridge.utils.BridgeGet;
import com.example.comment.view.ShapeLoadingDialog;
import com.example.microdisk.R;
import com.jalrovan.activity.IndoorNavActivity;
import com.jalrovan.activity.ParkingActivity;
import com.jalrovan.listener.BackgroundLocationListener;
import com.jalrovan.listener.ForegroundCommandListener;
import com.jalrovan.locationservicese.Errors;
import com.jalrovan.locationservicese.IndoorLocation;
import com.jalrovan.service.BackgroundService;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

//停车
public class SecondActivity extends Activity implements BackgroundLocationListener{
	/**
	 * Log tag used only for service start and stop failures.
	 */
	private static final String TAG = SecondActivity.class.getSimpleName();
	
	//定位
	private float oldX = -1;
	/**
	 * oldX and oldY start at -1, and setSite treats any negative coordinate as no position yet;
	 * only MSG_POSITION messages replace them.
	 */
	private float oldY = -1;
	/**
	 * Floor of the last position; it stays empty until the first position arrives, so setSite
	 * rejects saving before then.
	 */
	private String floorNo = "";
	/**
	 * Set by server responses; rl_myPark and btn_find check it before requesting the spot.
	 */
	private boolean ifParked = false;//默认未存储车位信息
	/**
	 * Cleared 2 s after onCreate; it only changes which toast setSite shows while there is no
	 * position.
	 */
	private boolean initFlag = true;//默认定位引擎初始化中
	
	private ImageView btn_back;
	private ImageView btn_park;//重新停车
	private TextView btn_guide;//室内导航
	private ImageView btn_find;//寻车
	private RelativeLayout rl_myPark;//点击看车
	private TextView tv_parkState;
	private RelativeLayout rl_toParkPlace;//去停车场
	private RelativeLayout rl_back;

	/**
	 * Null when the user_info prefs have no uIdx; initMyCarLocation reads it again on each call,
	 * so a login made elsewhere is picked up on the next onResume.
	 */
	private String uidx;
	private SharedPreferences sp;
	private boolean isCheckable = true;

	/**
	 * One Volley queue for every request here; it is stopped in onDestroy.
	 */
	RequestQueue mQueue ;
	private ShapeLoadingDialog mLoadingDialog;
	/**
	 * Last spot string stored by initMyCarLocation.
	 */
	private String result;
	private String parkResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去顶部
		setContentView(R.layout.fragment_02);

		// The queue must exist before initMyCarLocation below, which adds a request to it.
		mQueue = Volley.newRequestQueue(getBaseContext());

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_park = (ImageView) findViewById(R.id.btn_park);
		btn_find = (ImageView) findViewById(R.id.btn_find);
		btn_guide = (TextView) findViewById(R.id.btn_guide);
		tv_parkState = (TextView) findViewById(R.id.tv_parkState);
		rl_myPark = (RelativeLayout) findViewById(R.id.rl_myPark);
		rl_toParkPlace = (RelativeLayout) findViewById(R.id.rl_toParkPlace);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);

		//获取用户标识ID
		sp = getSharedPreferences("user_info", 0);
		uidx = sp.getString("uIdx", null);
		// An empty or missing id only changes the label here; the click handlers test uidx for
		// null themselves.
		if(TextUtils.isEmpty(uidx)){
			tv_parkState.setText("尚未登陆！");
		}

		//初始化停车位置信息
		initMyCarLocation();

		// Starts the location service and registers this activity for its callbacks.
		initLocation();
		
		// The on-create spot request never uses the dialog; the view, find and save requests do.
		mLoadingDialog = new ShapeLoadingDialog(this);

		// During the first 2000 ms a save without a position says the engine is starting; after
		// that it says the position was not found.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initFlag = false;				
			}
		}, 2000);
		
		// Listeners are bound last, after every view and the dialog exist.
		setListener();
	}

	/*
	1、获取用户停车信息，更新保存车位状态
	 */
	private void initMyCarLocation(){
		//获取用户标识ID
		uidx = sp.getString("uIdx", null);

		// With no user id no request is sent and the label keeps its current text.
		if(uidx != null){
			StringRequest stringRequest = new StringRequest(BridgeGet.baseUrl + "iData/iForCustomer/interUserInfo.aspx?flag=GetCarStopLocation&uIdx=" + uidx,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String flag = jsonObject.getString("flag");
								// A success flag with the not-parked text leaves ifParked and the
								// label as they are; any other result marks the car parked and
								// turns the label green.
								if(flag.equals("success")){
									String result = jsonObject.getString("result");
									if(!result.equals("您还未停车")){

										SecondActivity.this.result = result;
										ifParked = true;

										tv_parkState.setText("已保存车位");
										tv_parkState.setTextColor(Color.parseColor("#33BB2D"));
									}
								}else{
									// Any flag other than success clears ifParked and resets the
									// label in black.
									Toast.makeText(getBaseContext(), "获取停车位数据失败！", 3000).show();
									ifParked = false;

									tv_parkState.setText("暂无车位");
									tv_parkState.setTextColor(getResources().getColor(R.color.black));
								}

							} catch (JSONException e) {
								// Malformed JSON or a missing key is only logged; state does not
								// change.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network or server errors only show a toast; ifParked keeps its value.
					Toast.makeText(getBaseContext(), "网络异常或服务器异常，请稍后重试~~", Toast.LENGTH_SHORT).show();
				}
			});
			mQueue.add(stringRequest);
		}
	}

	//获取用户停车信息，并启动导航
	private void navCarLocation() {

		// Uses the uidx already held and does not read the prefs again.
		if(uidx != null){
			mLoadingDialog.show();

			StringRequest stringRequest = new StringRequest(BridgeGet.baseUrl + "iData/iForCustomer/interUserInfo.aspx?flag=GetCarStopLocation&uIdx=" + uidx,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Every response dismisses the dialog and re-enables rl_myPark before
							// parsing.
							mLoadingDialog.dismiss();
							rl_myPark.setClickable(true);

							try {
								JSONObject jsonObject = new JSONObject(response);
								String flag = jsonObject.getString("flag");
								if(flag.equals("success")){
									String result = jsonObject.getString("result");

									if(!result.equals("您还未停车")){

										ifParked = true;

										tv_parkState.setText("已保存车位");
										tv_parkState.setTextColor(Color.parseColor("#33BB2D"));

										// The result is split on underscores into floor, x and y;
										// for example "-3_12.5_40.0" gives floorNo "-3", x 12.5f
										// and y 40.0f, sent as extras.
										String[] carSpot = result.split("_");
										Intent intent = new Intent(getBaseContext(), ParkingActivity.class);
										intent.putExtra("type", "nav");//看车还是寻车
										intent.putExtra("floorNo", carSpot[0]);
										intent.putExtra("x", Float.parseFloat(carSpot[1]));
										intent.putExtra("y", Float.parseFloat(carSpot[2]));
										startActivity(intent);
									}

								}else{
									Toast.makeText(getBaseContext(), "获取停车位数据失败！", 3000).show();
									ifParked = false;

									tv_parkState.setText("暂无车位");
									tv_parkState.setTextColor(getResources().getColor(R.color.black));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Errors also dismiss the dialog and re-enable rl_myPark, so the click lock
					// set in setListener is released.
					mLoadingDialog.dismiss();
					rl_myPark.setClickable(true);
					Toast.makeText(getBaseContext(), "网络异常或服务器异常，请稍后重试~~", Toast.LENGTH_SHORT).show();
				}
			});
			mQueue.add(stringRequest);
		}
	}
	
	//获取用户停车信息，并查看车位
	private void lookCarLocation() {
		
		if(uidx != null){
			mLoadingDialog.show();

			StringRequest stringRequest = new StringRequest(BridgeGet.baseUrl + "iData/iForCustomer/interUserInfo.aspx?flag=GetCarStopLocation&uIdx=" + uidx, 
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							mLoadingDialog.dismiss();
							rl_myPark.setClickable(true);
							
							try {
								JSONObject jsonObject = new JSONObject(response);
								String flag = jsonObject.getString("flag");
								if(flag.equals("success")){
									String result = jsonObject.getString("result");

									if(!result.equals("您还未停车")){
										ifParked = true;
										
										tv_parkState.setText("已保存车位");
										tv_parkState.setTextColor(Color.parseColor("#33BB2D"));

										// Parsed the same way as in navCarLocation, but the map
										// opens with type "look".
										String[] carSpot = result.split("_");
										Intent intent = new Intent(getBaseContext(), ParkingActivity.class);
										intent.putExtra("type", "look");//看车还是寻车
										intent.putExtra("floorNo", carSpot[0]);
										intent.putExtra("x", Float.parseFloat(carSpot[1]));
										intent.putExtra("y", Float.parseFloat(carSpot[2]));
										startActivity(intent);
									}
									
								}else{
									Toast.makeText(getBaseContext(), "获取停车位数据失败！", 3000).show();
									ifParked = false;
									
									tv_parkState.setText("暂无车位");
									tv_parkState.setTextColor(getResources().getColor(R.color.black));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mLoadingDialog.dismiss();
					rl_myPark.setClickable(true);
					Toast.makeText(getBaseContext(), "网络异常或服务器异常，请稍后重试~~", Toast.LENGTH_SHORT).show();
				}
			});
			mQueue.add(stringRequest);
		}
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the first showing requests the spot twice,
		// and each return to the front requests it again.
		super.onResume();
		//保证最新数据
		initMyCarLocation();
	}
	

	private void setListener(){
		
		rl_toParkPlace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the parking map with type "other" and no spot extras.
				Intent intent = new Intent(getBaseContext(), ParkingActivity.class);
				intent.putExtra("type", "other");
				startActivity(intent);
			}
		});
		
		btn_guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						IndoorNavActivity.class);
				// Opens indoor navigation with opt set to findCar.
				intent.putExtra("opt", "findCar");
				startActivity(intent);//切换到室内地图导航
			}
		});
		
		//重新停车
		btn_park.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a null id counts as logged out here; confirming opens Login with isFinish
				// "true".
				if(uidx==null){
					//如果未登录，就提示登录
					tv_parkState.setText("尚未登陆！");

					AlertDialog.Builder builder = new AlertDialog.Builder(SecondActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("尚未登陆");
					builder.setMessage("是否先登陆？");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(SecondActivity.this, Login.class)
									.putExtra("isFinish", "true");
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog noticeDialog = builder.create();
					noticeDialog.show();
				}else{
					// When logged in, the save runs with the current position.
					setSite();
				}
			}
		});
		
		rl_myPark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a request is running, rl_myPark stays disabled; it is enabled again here
				// right away when not parked, and otherwise by lookCarLocation's response or
				// error.
				rl_myPark.setClickable(false);//防止请求期间重复点击
				if (!ifParked) {
					rl_myPark.setClickable(true);
					Toast.makeText(getBaseContext(), "您尚未停车！", Toast.LENGTH_SHORT).show();
				} else {
					lookCarLocation();
				}
			}
		});
		
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//寻车行为
		btn_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike rl_myPark, this button does not disable itself during the request.
				if (!ifParked) {
					Toast.makeText(getBaseContext(), "您尚未停车！", 3000).show();
				} else {
					//直接启动导航
					navCarLocation();
				}
			}
		});
	}
	

	private void setSite() {
		
		// The position check comes first, so the floor is checked only once both coordinates are
		// zero or more.
		if(oldX<0||oldY<0){//尚未获得定位
			if(!initFlag){
				Toast.makeText(getBaseContext(), "尚未找到您所在的位置！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getBaseContext(), "定位引擎初始化中，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
		else if(floorNo.equals("-3")||floorNo.equals("-4")){
			
			// Reached only with a position on floor "-3" or "-4", compared as strings.
			mLoadingDialog.show();
			
			// The query is built by plain concatenation; float coordinates are written by their
			// toString, so 12.5f becomes "12.5".
			StringRequest stringRequest = new StringRequest(BridgeGet.baseUrl
					+ "iData/iForCustomer/interUserInfo.aspx?flag=RememberCarStopLocation"
					+ "&uIdx=" + uidx
					+ "&taoFloorNumb=" + floorNo
					+ "&taoX=" + oldX
					+ "&taoY=" + oldY
					+ "&frmWhere" + "=android", 
					new Response.Listener<String>() {
						
						@Override
						public void onResponse(String response) {
							mLoadingDialog.dismiss();
							
							try {
								JSONObject jsonObject = new JSONObject(response);
								String flag = jsonObject.getString("flag");
								// Success marks the car parked; any other flag shows a blue label
								// and leaves ifParked unchanged.
								if(flag.equals("success")){
									tv_parkState.setText("已保存车位");
									tv_parkState.setTextColor(Color.parseColor("#33BB2D"));
									
									Toast.makeText(getBaseContext(), "保存车位成功！", Toast.LENGTH_SHORT).show();
									ifParked = true;
								}else{
									tv_parkState.setText("您尚未停车！");
									tv_parkState.setTextColor(getResources().getColor(R.color.blue));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mLoadingDialog.dismiss();
					Toast.makeText(getBaseContext(), "网络异常或服务器异常，请稍后重试~~", Toast.LENGTH_SHORT).show();
				}
			});
			mQueue.add(stringRequest);
		}else{
			// Any other floor, including an empty one, shows this toast and sends nothing.
			Toast.makeText(getBaseContext(), "您目前不在停车场，请稍后到停车场内重试！", 3000).show();
		}
	}

	private static final int INDOOR_LOCATION_TIMEOUT = 10 * 1000; // ms
	/**
	 * Message codes for messageHandler.
	 */
	private static final int MSG_POSITION = 100;
	private static final int MSG_ERROR = 101;
	private static final int MSG_LOCATION_TIMEOUT = 102;
	/**
	 * Local error codes that showError maps next to the Errors constants.
	 */
	private static final int LOCAL_ERR_LOCATION_TIMEOUT = 1001;
	private static final int LOCAL_ERR_MAP_NOT_EXIST = 1002; 
	private static final int LOCATION_RADIUS = 3;
	private static final int FLOOR_SWITCH_THREASHOLD = 5;

	/**
	 * Static, so it is shared by every instance and set through setForegroundCommandListener;
	 * while it is null, the start and stop commands do nothing.
	 */
	private static ForegroundCommandListener cmdListener = null;

	
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	private final Handler messageHandler = new MessageHandler(this);

	/**
	 * Holds the activity weakly, so queued messages do not keep it alive; a message that arrives
	 * after the activity has been collected is dropped.
	 */
	private static class MessageHandler extends Handler {

		private final WeakReference<SecondActivity> actRef;

		MessageHandler(SecondActivity activity) {
			actRef = new WeakReference<SecondActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SecondActivity activity = actRef.get();
			if (activity != null) {
				activity.handleMessages(msg);
			}
		}
	}

	private void initLocation() {
		Intent serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
		// startService returns null when no service could be started; that case is only logged.
		if (getApplicationContext().startService(serviceIntent) == null) {
			Log.e(TAG, "******** service start fail **********");
		}
		BackgroundService.setBgLocationListener(this);

		// The start command is sent 200 ms later; if cmdListener is still null then, nothing is
		// sent and nothing tries again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startBgCommand();
			}
		}, 200);
	}

	public static void setForegroundCommandListener(ForegroundCommandListener listener) {
		cmdListener = listener;
	}

	@Override
	public void onBgLocationReceived(IndoorLocation loc) {
		// Position callbacks go through messageHandler, so oldX, oldY and floorNo are written on
		// its thread and not in the callback itself.
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_POSITION;
		msg.obj = loc;
		msg.sendToTarget();		
	}

	@Override
	public void onBgErrorReceived(int err) {
		Message msg = messageHandler.obtainMessage();
		msg.what = MSG_ERROR;
		// The code is stored in obj as an Integer; handleMessages ignores the value and only stops
		// the command.
		msg.obj = err;
		msg.sendToTarget();		
	}

	private void startBgCommand() {
		if (cmdListener != null) {
			cmdListener.onStartCommand();
		}
	}

	private void stopBgCommand() {
		if (cmdListener != null) {
			cmdListener.onStopCommand();
		}
	}

	private void showError(int err) {

		String errMsg;

		// Service error codes and local error codes map to string resources; any other code shows
		// err_unknown.
		switch (err) {
		case Errors.ERR_SERVICE:
			errMsg = getResources().getString(R.string.err_svc);
			break;
		case Errors.ERR_WIFI_DISABLED:
			errMsg = getResources().getString(R.string.err_wifi_disabled);
			break;
		case Errors.ERR_LOCATION_FAIL:
			errMsg = getResources().getString(R.string.err_pos_fail);
			break;
		case LOCAL_ERR_MAP_NOT_EXIST:
			errMsg = getResources().getString(R.string.err_read_map);
			break;
		case LOCAL_ERR_LOCATION_TIMEOUT:
			errMsg = getResources().getString(R.string.indoor_location_fail);
			break;
		default:
			errMsg = getResources().getString(R.string.err_unknown);
			break;
		}

		Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
	}	

	private void handleMessages(Message msg) {

		switch (msg.what) {
	
		case MSG_POSITION:
			// Each position replaces all three fields together; x and y are cast to float.
			IndoorLocation location = (IndoorLocation)msg.obj;
			oldX =(float)location.getX();
			oldY =(float)location.getY();
			floorNo = location.getFloorNo();
			break;
		case MSG_ERROR:
			stopBgCommand();			
			break;
		
		// A timeout stops the command and shows the indoor_location_fail string.
		case MSG_LOCATION_TIMEOUT:
			stopBgCommand();
			showError(LOCAL_ERR_LOCATION_TIMEOUT);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onDestroy() {
		// The command stops before the service is stopped, and the request queue stops last,
		// before super.onDestroy.
		stopBgCommand();
		Intent serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
		if (!getApplicationContext().stopService(serviceIntent)) {
			Log.e(TAG, "******** error stop service *******");
		}
		mQueue.stop();
		super.onDestroy();
	}
}
