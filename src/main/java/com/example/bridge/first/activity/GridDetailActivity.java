package com.example.bridge.first.activity;

/**
 * 首页广告格子的详情：与 AD 相同的网页界面（extra "title" 与 "url"）
 */
public class GridDetailActivity extends AD {

}
