/*
 * Sends GET requests to the server at baseUrl and hands each result to an IOAuthCallBack. Every
 * public method except getJson builds a URL from the static baseUrl, a relative path and a flag
 * query value, puts its arguments into RequestParams, and calls getJson. getJson sends the request
 * asynchronously through a new HttpUtils and calls the callback once, with the raw response body
 * or with IOAuthCallBack.NETWORK_FAILURE. None of the methods returns data, so callers must act
 * inside the callback.
 */
package com.example.bridge.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class xUtilsGet {
	
	/**
	 * Public and static, so assigning it changes the host for every later call from any instance.
	 * Each URL below is baseUrl followed by a relative path with no leading slash, so the value
	 * needs its trailing slash.
	 */
	public static String baseUrl = "http://10.1.56.84:812/";
	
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
	public void getJson(String url, RequestParams params,
			final IOAuthCallBack iOAuthCallBack) {
		// 获取xUtils工具对象
		HttpUtils http = new HttpUtils();
		// 设置缓存时间
		http.configCurrentHttpCacheExpiry(10000);

		// 发送get请求
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			// The HttpException and the message are dropped. The caller gets only the
			// NETWORK_FAILURE constant, so it must compare the string it receives with that
			// constant to tell a failed request from a server reply.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// 请求失败也回调，以服务器的失败格式告知调用方
				iOAuthCallBack.getIOAuthCallBack(IOAuthCallBack.NETWORK_FAILURE);
			}

			// arg0.result is the body as text and is passed on unparsed; the caller decodes it.
			// The HttpUtils above is built per request with a 10000 ms cache expiry, so the
			// library may answer an identical GET repeated within ten seconds from its cache.
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// 传数据回去
				iOAuthCallBack.getIOAuthCallBack(arg0.result);
			}

		});
	}
	/**
	 * 手机验证码
	 * @param mobile
	 * @param ioAuthCallBack
	 */
	public void getCheckCode(String mobile,IOAuthCallBack ioAuthCallBack){
		// The path and flag are fixed. The mobile number goes through params, so the library puts
		// it in the query string next to flag.
		String url = baseUrl + "iData/iForCustomer/interUserInfo.aspx?flag=getcode";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mobile", mobile);
		getJson(url, params, ioAuthCallBack);
	}
	/**
	 * 获取广告
	 * @param ioAuthCallBack
	 */
	public void getADImages(IOAuthCallBack ioAuthCallBack){
		// There are no arguments, so an empty RequestParams is still passed and the flag in the
		// URL alone selects the data.
		String url = baseUrl + "iData/iForCustomer/interAdInfo.aspx?flag=ListHomeAdInfo";
		RequestParams params = new RequestParams();
		getJson(url, params, ioAuthCallBack);
	}
	/**
	 *显示广告详细信息
	 * @param id
	 */
	public void getADUrl(int id,IOAuthCallBack ioAuthCallBack){
		String url = baseUrl + "iData/iForCustomer/interAdInfo.aspx?flag=ShowAdInfoByIdx";
		RequestParams params = new RequestParams();
		// id becomes text by concatenation and is sent under the key idx; for example 12 becomes
		// "12".
		params.addQueryStringParameter("idx", id + "");
		getJson(url, params, ioAuthCallBack);
	}
	/**
	 * 获取楼层列表
	 * @param ioAuthCallBack
	 */
	public void getFloorList(IOAuthCallBack ioAuthCallBack){
	    // This path has no iForCustomer segment. It, getShopsList and getLogoListBySelecter all
	    // hit the same iData/interShopInfo.aspx and differ only by flag.
	    String url = baseUrl + "iData/interShopInfo.aspx?flag=getFloor";
	    RequestParams params = new RequestParams();
	    getJson(url, params, ioAuthCallBack);
	}
	
	/**
	 * 获取商家类型列表
	 * @param ioAuthCallBack
	 */
	public void getShopsList(IOAuthCallBack ioAuthCallBack){
	    String url = baseUrl + "iData/interShopInfo.aspx?flag=getType";
	    RequestParams params = new RequestParams();
	    getJson(url, params, ioAuthCallBack);
	}
	
	/**
	 * 获取所有商家商标列表
	 * @param ioAuthCallBack
	 */
	public void getLogoList(int pageIndex,IOAuthCallBack ioAuthCallBack){
	    String url = baseUrl + "iData/iForCustomer/interShopInfo.aspx?flag=ListShopInfo";
	    RequestParams params = new RequestParams();
	    // pageIndex is sent as decimal text, so 2 becomes "2". There is no range check here, so
	    // any int, negative included, reaches the server.
	    params.addQueryStringParameter("pageIndex", pageIndex + "");
	    getJson(url, params, ioAuthCallBack);
	}
	
	/**
	 * 根据选择的条件获取商标列表
	 * @param ioAuthCallBack
	 */
	public void getLogoListBySelecter(int floor,IOAuthCallBack ioAuthCallBack){
	    String url = baseUrl + "iData/interShopInfo.aspx?flag=list";
	    RequestParams params = new RequestParams();
	    // floor is the only filter sent, as decimal text under the key floor.
	    params.addQueryStringParameter("floor", floor +"");
	    getJson(url, params, ioAuthCallBack);
	}
	
	/**
	 * 优惠券列表
	 */
	public void getCouponList(IOAuthCallBack ioAuthCallBack){
	    String url = baseUrl + "iData/iForCustomer/interCouponInfo.aspx?flag=list";
	    RequestParams params = new RequestParams();
	    getJson(url, params, ioAuthCallBack);
	}
	
	/**
	 * 我的优惠券列表
	 * @param ioAuthCallBack
	 */
	public void getMyCouponList(String uidx,IOAuthCallBack ioAuthCallBack){
	    // uidx is concatenated into the URL instead of being added to params, so it goes out
	    // exactly as given and params stays empty. getSign and getOut build their URLs the same
	    // way.
	    String url = baseUrl + "iData/iForCustomer/interCouponInfo.aspx?flag=MyCouponInfoList&uIdx=" + uidx;
	    RequestParams params = new RequestParams();
	    getJson(url, params, ioAuthCallBack);
	}
	
	/**
	 * 预约专家列表
	 * @param ioAuthCallBack
	 */
	public void getOrderList(IOAuthCallBack ioAuthCallBack) {
		String url = baseUrl + "iData/iForCustomer/interDictAppointment3Subject.aspx?flag=list";
		RequestParams params = new RequestParams();
		getJson(url, params, ioAuthCallBack);
	}
	/**
	 * 签到
	 * @param uidx
	 * @param ioAuthCallBack
	 */
	public void getSign(String uidx,IOAuthCallBack ioAuthCallBack){
		String url = baseUrl + "iData/iForCustomer/interZHelper.aspx?flag=AppQiandaoLogin&uidx="+uidx;
		RequestParams params = new RequestParams();
		getJson(url, params, ioAuthCallBack);
	}
	/**
	 * 退出
	 * @param uidx
	 * @param ioAuthCallBack
	 */
	public void getOut(String uidx,IOAuthCallBack ioAuthCallBack){
		String url = baseUrl + "iData/iForCustomer/interUserInfo.aspx?flag=logout&uidx="+uidx;
		RequestParams params = new RequestParams();
		getJson(url, params, ioAuthCallBack);
	}
	/**
	 * 查看商家详情
	 * @param idx
	 * @param ioAuthCallBack
	 */
	public void getDetailInfo(String idx,IOAuthCallBack ioAuthCallBack){
		String url = baseUrl + "iData/iforCustomer/interShopInfo.aspx?flag=ShowShopInfoDetail";
		RequestParams params = new RequestParams();
		// idx is already a String and goes into the query string unchanged.
		params.addQueryStringParameter("idx", idx);
		getJson(url, params, ioAuthCallBack);
	}
	
	/**
	 * 查看商家是否收藏
	 * @param  uIdx 
	 * @param shopIdx
	 * @param ioAuthCallBack
	 */
	public void getCollectState(String uIdx,String shopIdx,IOAuthCallBack ioAuthCallBack){
		String url = baseUrl + "iData/iforCustomer/interZHelper.aspx?flag=GetCustomerGuanZhuShopStatus";
		RequestParams params = new RequestParams();
		// Both ids go in the query string. The callback receives whatever status text the server
		// returns for this user and shop pair.
		params.addQueryStringParameter("uIdx", uIdx);
		params.addQueryStringParameter("shopIdx",shopIdx);
		getJson(url, params, ioAuthCallBack);
	}
}
