package com.example.bridge.utils;

public interface IOAuthCallBack {

	public void getIOAuthCallBack(String result);

}
