/*
 * Holds the data for one home-page ad cell. The fields are package-visible and filled through
 * setters.
 */
package com.example.bridge.entity;

/**
 * 首页广告格子的一条数据
 */
public class Picture {
	String idx; //广告id
	String title; //标题
	String detail; //副标题
	String linkUrl; //链接
	String picUrl; //图片文件名

	/**
	 * idx has a setter but no getter, so code outside this package can write it but not read it.
	 */
	public void setIdx(String idx) {
		this.idx = idx;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
