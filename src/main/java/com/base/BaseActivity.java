package com.base;

import android.app.Activity;

/**
 * 页面的公共基类
 */
public class BaseActivity extends Activity {

}
