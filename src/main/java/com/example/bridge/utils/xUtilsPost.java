/*
 * Sends POST requests and reports each outcome through an IOAuthCallBack. Every public method
 * except doPost builds a URL and RequestParams, then calls doPost, which sends the request
 * asynchronously with a new HttpUtils. The callback gets one string: the raw body on success or
 * IOAuthCallBack.NETWORK_FAILURE on failure. Passwords go into the form body, while identifiers
 * and codes go into the query string.
 */
package com.example.bridge.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class xUtilsPost {

	/**
	 * Copied from BridgeGet.baseUrl when the object is constructed. A later change to that static
	 * value does not reach an existing instance, so create a new xUtilsPost after changing it.
	 */
	String baseUrl = BridgeGet.baseUrl;
	
	/**
	 * 根据url请求数据
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param iOAuthCallBack
	 *            回调
	 */
	public void doPost(String url, RequestParams params,
			final IOAuthCallBack iOAuthCallBack) {

		// 获取xUtils工具对象
		HttpUtils http = new HttpUtils();
		// 设置缓存时间
		http.configCurrentHttpCacheExpiry(10000);

		// 发送post请求
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// The exception and message are discarded, so callers learn of a failure only by
			// receiving the NETWORK_FAILURE constant instead of a body.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// 请求失败也回调，以服务器的失败格式告知调用方
				iOAuthCallBack.getIOAuthCallBack(IOAuthCallBack.NETWORK_FAILURE);
			}

			// The body text is passed on unparsed, so any error the server writes into a normal
			// response also arrives through this path.
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// 传数据回去
				iOAuthCallBack.getIOAuthCallBack(arg0.result);
			}

		});
	}

	// =========自定义请求URL框架===========
	/**
	 * 获取认证码
	 * 
	 * @param mCallBack
	 */
	public void getAuthcode(final IOAuthCallBack mCallBack) {
		// This is the only request that ignores baseUrl; it posts an empty parameter set to a
		// fixed absolute URL.
		String url = "http://api.mall.example/app/index_qd.php/Rewardstrategy/rewardstrategy";
		RequestParams params = new RequestParams();
		doPost(url, params, mCallBack);
	}

	//========用户接口============
	/**
	 * 注册
	 * @param mobile
	 * @param code
	 * @param pwd
	 * @param ioAuthCallBack
	 */
	public void regist(String mobile,String code,String pwd,IOAuthCallBack ioAuthCallBack){
		String url = baseUrl + "/iData/iForCustomer/interUserInfo.aspx?flag=reg";
		RequestParams params = new RequestParams();
		// mobile and code go in the query string, while pwd is sent as a form field in the request
		// body.
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("code", code);
		params.addBodyParameter("pwd", pwd);
		doPost(url, params, ioAuthCallBack);
	}
	
	/**
	 * Sends uName in the query string and uPwd in the body under the login flag. The reply arrives
	 * only through ioAuthCallBack.
	 */
	public void login(String userName,String userPWD,IOAuthCallBack ioAuthCallBack){
		String url = baseUrl + "iData/iForCustomer/interUserInfo.aspx?flag=login";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uName", userName);
		params.addBodyParameter("uPwd", userPWD);
		doPost(url, params, ioAuthCallBack);
	}
	/**
	 * 详情界面 点击收藏
	 * @param uIdx
	 * @param shopIdx
	 * @param isGuanZhu
	 * @param ioAuthCallBack
	 */
	public void detailCollect(String uIdx,String shopIdx,String isGuanZhu,IOAuthCallBack ioAuthCallBack){
		String url = baseUrl + "iData/iforCustomer/interZHelper.aspx?flag=ClickCustomerGuanZhu";
		RequestParams params = new RequestParams();
		// There are no body parameters. All three values, including the isGuanZhu string, go in
		// the query string even though the method is POST.
		params.addQueryStringParameter("uIdx", uIdx);
		params.addQueryStringParameter("shopIdx",shopIdx);
		params.addQueryStringParameter("isGuanZhu",isGuanZhu);
		doPost(url, params, ioAuthCallBack);
	}
	/**
	 * 忘记密码
	 * @param mobile
	 * @param code
	 * @param pwd
	 * @param tpwd
	 * @param ioAuthCallBack
	 */
	public void modify(String mobile,String code,String pwd,String tpwd,IOAuthCallBack ioAuthCallBack){
		String url = baseUrl + "/iData/iForCustomer/interUserInfo.aspx?flag=resetPwd2";
		RequestParams params = new RequestParams();
		// The number is sent under the key phone here, while regist sends the same kind of value
		// under mobile.
		params.addQueryStringParameter("phone", mobile);
		params.addQueryStringParameter("code", code);
		params.addBodyParameter("pwd", pwd);
		// pwd and tpwd both go in the body. They are not compared here, so any check that they
		// match happens outside this method.
		params.addBodyParameter("tpwd", tpwd);
		doPost(url, params, ioAuthCallBack);
	}
}
