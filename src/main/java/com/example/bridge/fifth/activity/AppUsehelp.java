/*
 * Shows the usage-help layout. closeAppUsehelp finishes the screen and has the public void (View)
 * form that an android:onClick handler needs.
 */
package com.example.bridge.fifth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.microdisk.R;

/**
 * 使用帮助
 */
public class AppUsehelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_usehelp);
	}

	public void closeAppUsehelp(View v) {
		finish();
	}
}
