/*
 * Keeps one global instance created by init, carrying the Android Context plus a user id and an
 * application id. init must run before getContext; calling it again replaces the instance and
 * drops the ids set on the previous one.
 */
package com.jalrovan.tdmap.config;

import android.content.Context;

import com.jalrovan.tdmap.utils.EmptyStringUtil;

/**
 * 应用全局上下文对象
 *
 */
public class AppContext {
    private static final String TAG = AppContext.class.getSimpleName();

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 该对象
	 */
    private static AppContext mSelf = null;

    /**
     * Starts as an empty string, not null, until setUserId changes it.
     */
    private String mUserId = "";

    private String mApplicationId = "";

    /**
     * 构造函数，创建应用全局上下文对象
     *
     * @param context
     *            应用程序上下文
     */
    private AppContext(Context context) {
        mContext = context;
    }

    /**
     * 获取应用上下文
     * @return 应用上下文
     */
    public static Context getContext() {
        // Before init, mSelf is null and this throws NullPointerException.
        return mSelf.mContext;
    }

    public static AppContext getInstance() {
    	return mSelf;
    }
    
    /**
     * 初始化全局上下文
     * @param context 应用上下文
     * @param mode 模式
     * @param credential 非空时同时作为appName、appKey和appSecret
     */
    public static void init(Context context, int mode, String credential) {
        mSelf = new AppContext(context);
        AppConfig.mode = mode;
        // When the credential is empty, all three AppConfig credential fields keep their current
        // values.
        if (!EmptyStringUtil.isEmpty(credential)) {
            AppConfig.appName = credential;
            AppConfig.appKey = credential;
            AppConfig.appSecret = credential;
        }
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setApplicationId(String id) {
        mApplicationId = id;
    }

    public void setUserId(String id) {
        mUserId = id;
    }
}
