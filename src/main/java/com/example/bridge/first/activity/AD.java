/*
 * Shows the "title" extra in the title bar and loads the "url" extra in a WebView with JavaScript
 * turned on. The back icon finishes the screen.
 */
package com.example.bridge.first.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.microdisk.R;

/**
 * 网页界面：标题栏显示 extra "title"，WebView 打开 extra "url"，返回键关闭界面
 */
public class AD extends Activity {

	private TextView tv_title;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		Intent intent = getIntent();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(intent.getStringExtra("title"));
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(intent.getStringExtra("url"));
		// Back handling isn't overridden, so the system back key also finishes the screen instead
		// of stepping back through pages the WebView has visited.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
