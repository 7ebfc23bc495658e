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
 * 首页广告格子的详情：标题栏显示 extra "title"，WebView 打开 extra "url"，返回键关闭界面
 */
public class GridDetailActivity extends Activity {

	private TextView tv_title;
	private WebView wb_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_detail);
		Intent intent = getIntent();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(intent.getStringExtra("title"));
		wb_view = (WebView) findViewById(R.id.wb_view);
		wb_view.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		wb_view.setWebViewClient(new WebViewClient());
		wb_view.loadUrl(intent.getStringExtra("url"));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
