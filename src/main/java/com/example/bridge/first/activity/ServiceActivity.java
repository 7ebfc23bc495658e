/*
 * Shows the service layout and finishes the screen when its back icon is tapped.
 */
package com.example.bridge.first.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.microdisk.R;

/**
 * 服务界面：标题栏和返回键
 */
public class ServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
