package com.example.bridge.utils;

public interface IOAuthCallBack {

	/** What a failed request calls back with, in the server's failure format. */
	String NETWORK_FAILURE = "{\"flag\":\"failure\",\"result\":\"\",\"errorMessage\":\"请检查网络是否连接！\"}";

	public void getIOAuthCallBack(String result);

}
