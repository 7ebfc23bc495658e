/*
 * Process-wide setup, run once in onCreate. It builds a location client whose listener saves each
 * fix as strings in the "location" preferences, then sets up push, the crash handler (creating the
 * crash-log directory first), crash reporting, the image loader and the request manager. The
 * static FLAG ints are grouped per screen, and each group restarts at 1, so a value is distinct
 * only within its group.
 */
package com.example.bridge;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.http.RequestManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.base.CrashHandler;
import com.quavonix.CheckUilConf;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class BridgeApplication extends Application {

    private Context mContext;

    /**
     * Not final, so any class can reassign these values at run time.
     */
    public static int FLAG_LOGIN = 1;
    public static int FLAG_REGIST_CHECKCODE = 1;
    public static int FLAG_REGIST = 2;
    public static int FLAG_IDCATD_CHECK = 3;
    public static int FLAG_LOGIN_ACTION = 4;

    public static int FLAG_FRAGMENT_FIRST_GETiMAGES = 1;

    public static int FLAG_FRAGMENT_THIRD_LOGOLIST = 1;
    public static int FLAG_FRAGMENT_THIRD_FLOORLIST = 2;
    public static int FLAG_FRAGMENT_THIRD_TYPELIST = 3;
    public static int FLAG_FRAGMENT_THIRD_TURNLIST = 4;
    public static int FLAG_FRAGMENT_THIRD_SELECTEDLIST = 5;
    public static int FLAG_FRAGMENT_THIRD_COLLECTEDLIST = 6;

    public static int FLAG_DISCOUNT_LIST = 1;

    public static int FLAG_FRAGMENT_FOURTH = 1;

    public static int FLAG_GOODFOODS_IN = 1;
    public static int FLAG_GOODFOODS_FLOORLIST = 2;
    public static int FLAG_GOODFOODS_TURNLIST = 3;
    public static int FLAG_GOODFOODS_SHAIXUANLIST = 4;
    public static int FLAG_GOODFOODS_SELECTEDLIST = 5;

    public static int FLAG_SHOPSERVICE_IN = 1;
    public static int FLAG_SHOPSERVICE_FLOORLIST = 2;
    public static int FLAG_SHOPSERVICE_TURNLIST = 3;
    public static int FLAG_SHOPSERVICE_SHAIXUANLIST = 4;
    public static int FLAG_SHOPSERVICE_SELECTEDLIST = 5;


    public static int FLAG_DETAIL_COLLECTEDLIST = 1;


    //百度地图类
    public LocationClient mLocationClient;
    public TextView mLocationResult, logMsg;
    public MyLocationListener mMyLocationListener;
    public Vibrator mVibrator;
    /**
     * Last received fix, overwritten by MyLocationListener, along with the string copies below.
     */
    public double Lat1,Lon1;
    public String str_lat1,str_lon1;
    public TextView trigger, exit;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        //百度定位
        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        // The listener is an inner class, so it writes into this Application's fields and
        // preferences.
        mLocationClient.registerLocationListener(mMyLocationListener); //注册监听函数
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);


        //极光推送设置
        JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this); // 初始化 JPush
        CheckUilConf.check(this.getApplicationContext());
        initCrashHandler();

/***** Bugly初始化 *****/
        CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
        //初始化网络框架
        RequestManager.getInstance().init(this.getApplicationContext());


    }

    private void initCrashHandler() {
        // The crash-log directory is created before the handler is installed.
        createAppDir();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this.getApplicationContext());
        // onCreate runs on the main thread, so only that thread's uncaught exceptions go to this
        // handler; other threads keep their own or the default handler.
        Thread.currentThread().setUncaughtExceptionHandler(crashHandler);
    }

    /**
     * 创建App所需要建立的所有文件夹
     */
    private void createAppDir() {
        String str = Environment.getExternalStorageState();
        if (str.equals(Environment.MEDIA_MOUNTED)) {
            // The path is fixed and is only created when external storage reports MEDIA_MOUNTED.
            // The mkdirs result is ignored, so a failed create goes unnoticed.
            File filePath = new File("/sdcard/bridege/crashlog/");
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
        }
    }


    /**自定义定位监听*/
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            Lat1=location.getLatitude();
            Lon1=location.getLongitude();
            str_lat1= Double.toString(Lat1);
            str_lon1= Double.toString(Lon1);
            // Readers must use the "location" file with the keys "Lat1" and "Lon1", as strings,
            // not doubles.
            SharedPreferences sp = getSharedPreferences("location", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("Lat1", str_lat1);
            editor.putString("Lon1", str_lon1);
            editor.apply();
        }
    }

}
