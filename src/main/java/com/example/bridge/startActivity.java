/*
 * Startup screen that decides whether to go straight to MainActivity, show an update prompt, or
 * first show a three-page guide. onCreate starts a background thread that fetches the server's
 * version JSON and hands it to versionHandler on the main thread. versionHandler passes it to
 * checkVersion, which compares it with the stored or installed version. In the same pass, onCreate
 * queues downloads of the floor SVG maps into an external-storage cache. It also reads and clears
 * the "FirstIn" flag and builds the guide pager only on a first launch. Every route onward goes
 * through toMainActivity, which launches MainActivity after a delay and finishes this activity.
 */
package com.example.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.jalrovan.locationservicese.WirelessLocation;
import com.jalrovan.tdmap.map.MapView;
import com.jalrovan.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class startActivity extends Activity {
	/**
	 * Read from preferences before showStartImage clears the stored flag, so it stays true for the
	 * whole first run even though the next launch sees false.
	 */
	private boolean isFirstIn;
	private ViewPager mViewPager;
	private List<View> mViews;
	private PagerAdapter mAdapter;
	private LayoutInflater mInflater;
	private SharedPreferences sp;
	private Context mContext;
	/**
	 * Set only when the server reply carries a versionName; the two update dialogs open this
	 * address.
	 */
	private String mVersionUrl = null;
	/*版本是否更新	 */
	String httpVersionUpdate;
	private int currentIndex;

	private static final int GET_VERSION_FROM_HTTP = 100;
	String httpVersionName;

	RequestQueue mQueue;

	private static final String KHomeDir = "/jalrovan/";
	private static final String KBuildingDir = "buildings/";
	private static final String KCacheDir = "Cache/";
	private static final String KMapSvgDir = "svg_map/";
	/**
	 * Static and filled in by onCreate, so the static cache-path helpers need an instance to have
	 * been created first; before that, Java string concatenation yields paths starting with
	 * "null".
	 */
	private static String sCacheMapSvgDir;

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may show dialogs and start activities.
	 */
	Handler versionHandler = new Handler() {
		private SharedPreferences.Editor edit;

		@Override
		public void handleMessage(android.os.Message msg) {
			// An empty message from the worker thread leaves obj null, which selects the branch
			// without a reply.
			JSONObject jo = (JSONObject) msg.obj;
			switch (msg.what) {
			case GET_VERSION_FROM_HTTP:
				if (jo != null) {
					try {
						// getString throws JSONException when a key is absent, so a reply missing
						// any of the three keys ends in the catch and goes to the main page.
						httpVersionName = jo.getString("versionName");
						httpVersionUpdate = jo.getString("versionUpdate");
						Log.i("===新版本号===",httpVersionName+"");
						if (httpVersionName != null) {
							mVersionUrl = jo.getString("versionUrl");
							checkVersion(httpVersionName,httpVersionUpdate);
						} else {
							toMainActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						toMainActivity();
					}

				} else if (!isFirstIn && isOpenNetwork()) {
					// No version reply: a later run goes on to the main page (offline, onCreate already does).
					toMainActivity();
				}

				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_startactivity);

		// 保存这个上下文
		mContext = this;
		/* 判断网络连接 */
		if (!isOpenNetwork()) {
			// onCreate does not return here, so the version request, map downloads and pager setup
			// still run while the delayed switch is pending.
			Toast.makeText(mContext, "请连接网络！", 3000).show();
			toMainActivity();
		}
		/* 获取网络Json资源 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs off the UI thread; a null result is still reported so the
				// handler can decide to move on.
				JSONObject jsonObject = new BridgeGet().getVersionName();
				if (jsonObject != null) {
					Message msg = versionHandler.obtainMessage();
					msg.obj = jsonObject;
					msg.what = GET_VERSION_FROM_HTTP;
					versionHandler.sendMessage(msg);
				} else {
					versionHandler.sendEmptyMessage(GET_VERSION_FROM_HTTP);
				}

			}
		}).start();
		final WirelessLocation wirelessLocation = new WirelessLocation(getBaseContext());
		wirelessLocation.setDataPackName("10001");
		// Posting defers the SD-card data setup until after onCreate returns, but it still runs on
		// the main thread.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				wirelessLocation.initData2SDCard();

			}
		});
		// 缓存下的SVG文件存储目录
		sCacheMapSvgDir = Environment.getExternalStorageDirectory().toString() + KHomeDir + KCacheDir + KMapSvgDir;

		mQueue = Volley.newRequestQueue(getBaseContext());

		mInflater = LayoutInflater.from(this);
		sp = mContext.getSharedPreferences("FirstIn", Context.MODE_PRIVATE);
		isFirstIn = sp.getBoolean("isFirstIn", true);
		// Must run before initView so the map requests are queued, and it writes the cleared flag
		// while isFirstIn still holds the old value.
		showStartImage();
		initView();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.start_viewpager);
		mViews = new ArrayList<View>();
		View startFirst = mInflater.inflate(R.layout.start_first, null);
		View startSecond = mInflater.inflate(R.layout.start_second, null);
		View startThird = mInflater.inflate(R.layout.start_third, null);
		// After the first launch the list stays empty, the adapter reports zero pages and nothing
		// is shown in the pager.
		if (isFirstIn) {
			mViews.add(startFirst);
			mViews.add(startSecond);
			mViews.add(startThird);
		}
		mAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				container.addView(view);
				// Only the last guide page gets the start-button listener.
				if (isFirstIn && position == mViews.size() - 1) {
					ImageView mStartBtn = (ImageView) container.findViewById(R.id.start_Btn);
					mStartBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								//获取当前版本
								String versionName = mContext.getPackageManager().getPackageInfo("com.example.microdisk", 0).versionName;
								mViewPager.setVisibility(View.GONE);
								// 未取得服务器版本信息时直接进入主页面
								if (httpVersionUpdate == null || httpVersionUpdate.equals("false")) {
									toMainActivity();
								} else {
									if (versionName.equals(httpVersionName) && httpVersionUpdate.equals("true")) {
										toMainActivity();
									}
								}
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
				}
				return view;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}
		};
	}

	public static File getMapSvgCacheFile(String svg) {
		return new File(getMapSvgCachePath(svg));
	}

	public static String getMapSvgCachePath(String svg) {
		return sCacheMapSvgDir + svg;
	}

	public static void saveMapSvg(String svg, String content) {
		saveFile(getMapSvgCachePath(svg), content);
	}

	/**
	 * Any existing file at the path is removed before writing, so a fresh download replaces the
	 * cached map.
	 */
	private static void saveFile(String path, String content) {
		FileUtil.ensureFileExist(path);
		File f = new File(path);
		if (f.exists())
			f.delete();
		FileUtil.saveFile(f, content);
	}

	private void showStartImage() {
		initMapData();
		if (isFirstIn) {
			sp = mContext.getSharedPreferences("FirstIn", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstIn", false);
			editor.commit();
		}
	}

	/*
	 * *请求地图数据
	 */

	private void initMapData() {
		// Floors -4 through 4 give nine requests, for example MapView.KHttpBaseUrl +
		// "map/10001_-4.svg", each cached as "10001_-4.svg". Failures are silently dropped.
		for (int i = -4; i < 5; i++) {
			// A final copy is needed so each response callback saves under its own floor number.
			final int floor = i;
			StringRequest strRequest = new StringRequest(MapView.KHttpBaseUrl + "map/10001_" + floor + ".svg", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					saveMapSvg("10001_" + floor + ".svg", response);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			mQueue.add(strRequest);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	/*
	 * * 判断网络连接是否成功
	 */
	private boolean isOpenNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is treated as
		// offline.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}

	// 读入一个文 件资源
	public String getFromAsset(String fileName) {
		// Returns the empty string when the asset cannot be opened or read.
		String res = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			// Assumes available() reports the whole asset length and that a single read fills the
			// buffer.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			// 依 照 UTF-8 格 式 把 buffer读 入 进 来
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 检查系统是否存在新版本,更新。
	public void checkVersion(String httpVersionName,String httpVersionUpdate) {
		// A version the user chose to ignore is stored here and takes precedence over the
		// installed version.
		String versionName = mContext.getSharedPreferences("versionName", MODE_PRIVATE).getString("versionName", null);
		if (versionName == null) {
			versionName = getVerName(mContext); // 本地版本号
		}
		// Versions compare case-insensitively. For example, stored null, installed "1.0", server
		// "1.1" and update "false" give the optional dialog, while update "true" gives the
		// mandatory one. Equal versions fall through to the last branch, which on a first run does
		// nothing and leaves navigation to the guide's start button.
		if (!httpVersionName.equalsIgnoreCase(versionName) && mVersionUrl != null && !httpVersionUpdate.equals("true")) {
			showDialog("有新的版本，是否更新到新版本。");
		} else if (!httpVersionName.equalsIgnoreCase(versionName) && mVersionUrl != null && httpVersionUpdate.equals("true")) {
			showDialogMust("有新的版本，立即升级！");
		} else if(!isFirstIn){
				//完成主页面跳转
			toMainActivity();
		}

	}

	// 获取版本的名字
	public static String getVerName(Context context) {
		String verName = "";
		try {
			// Yields "" if the package is not installed, which never matches a non-empty server
			// version.
			verName = context.getPackageManager().getPackageInfo("com.example.microdisk", 0).versionName; // 包名
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("startActivity", e.getMessage());
		}
		return verName;
	}

	public void showDialog(String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("温馨提示"); // 设置title
		builder.setMessage(result);// 设置内容
		// 设置确定按钮。
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();// 取消
				// Confirming writes the stored version back unchanged and opens the download
				// address with ACTION_VIEW. It does not go on to the main page.
				Uri uri = Uri.parse(mVersionUrl);
				String versionName = mContext.getSharedPreferences("versionName", MODE_PRIVATE).getString("versionName", null);
				SaveVersion(versionName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// 设置取消按钮,
		builder.setNegativeButton("忽略此版本", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// 忽略此版本：将本地保存的版本号设置为服务器的版本号
				if(isFirstIn){
					dialog.dismiss();
					// Saving the server's version makes the next checkVersion see matching
					// versions and skip the prompt. On a first run the guide's button still has to
					// be pressed.
					SaveVersion(httpVersionName); // 保存服务器版本号
				}
				else
				{
					//在跳转前执行 取消 操作
					dialog.dismiss();
					SaveVersion(httpVersionName); // 保存服务器版本号
					toMainActivity();
				}
			}
		});
		AlertDialog ad = builder.create();
		// 创建出来 显示弹层。
		ad.show();
	}

	/**
	 * Has only a confirm button, so the dialog itself offers no way on to the main page.
	 */
	public void showDialogMust(String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("温馨提示"); // 设置title
		builder.setMessage(result);// 设置内容
		// 设置确定按钮。
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();// 取消
				Uri uri = Uri.parse(mVersionUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		AlertDialog ad = builder.create();
		// 创建出来 显示弹层。
		ad.show();
	}
	// 保存版本号： 利用 SharedPreferences保存数据。
	public void SaveVersion(String versionName) {
		SharedPreferences sp = getSharedPreferences("versionName", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("versionName", versionName);
		editor.commit();
		editor.clear();

	}
	public void toMainActivity(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The stored version is read when the delay expires, so a version saved by the
				// ignore button is what MainActivity receives as "oldVersion".
				String versionName = mContext.getSharedPreferences("versionName", MODE_PRIVATE).getString("versionName", null);
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("oldVersion", versionName);
					startActivity(intent);
					// Finishing removes the startup screen from the back stack.
					finish();
				}
			}, 2000);
	}

}
