/*
 * Sends queries to the server's HTTP interface. Each request method appends an interface path, a
 * flag query value and its own arguments to baseUrl, then passes the URL to getJson. getJson runs
 * a blocking GET on a new DefaultHttpClient and parses the response body into a JSONObject. Every
 * request method returns getJson's result unchanged, so a null result means the fetch or the parse
 * failed. isNetworkAvailable is a separate static check of the device's active connection.
 */
package com.example.bridge.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeGet {

	/**
	 * Every request URL built here starts with this prefix; because the field is public, static
	 * and non-final, reassigning it redirects the requests of all instances at once.
	 */
	public static String baseUrl = "http://app.mall.example/";

	/**
	 * Blocks the calling thread until the server answers or the request fails, and returns the
	 * parsed body or null.
	 */
	public JSONObject getJson(String url) {
		HttpGet httpGet = new HttpGet(url);
		httpGet.getParams().setParameter("http.protocol.content-charset",
				HTTP.UTF_8); // 设置字符集
		// A new client is created for each call, so no connections or cookie store are shared
		// between requests.
		HttpClient httpClient = new DefaultHttpClient();
		String str = "";
		JSONObject jsonObject = null;
		try {
			HttpResponse response = httpClient.execute(httpGet);
			// Only status 200 reads the body; any other status, a ClientProtocolException or an
			// IOException leaves str at its initial value.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				str = EntityUtils.toString(response.getEntity());
			} else {
				System.out.println("error response:"
						+ response.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parsing runs even after a failed fetch; any JSONException is only printed, which leaves
		// jsonObject null, and callers receive that null.
		try {
			jsonObject = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Takes no parameters; the flag value alone selects the list of home advertisements.
	 */
	public JSONObject getADImages() {
		String url = baseUrl
				+ "iData/iForCustomer/interAdInfo.aspx?flag=ListHomeAdInfo";
		return getJson(url);
	}

	/**
	 * For id 5, the URL ends in flag=ShowAdInfoByIdx&id=5.
	 */
	public JSONObject getADUrl(int id) {
		String url = baseUrl
				+ "iData/iForCustomer/interAdInfo.aspx?flag=ShowAdInfoByIdx&id="
				+ id;
		return getJson(url);
	}

	public JSONObject getFloorList() {
		String url = baseUrl
				+ "iData/iForCustomer/interShopInfo.aspx?flag=GetFloorList";
		return getJson(url);
	}

	public JSONObject getShopsList() {
		String url = baseUrl
				+ "iData/iForCustomer/interShopInfo.aspx?flag=GetShopTypeList";
		return getJson(url);
	}

	public JSONObject getOrderWayList() {
		String url = baseUrl
				+ "iData//iForCustomer/interShopInfo.aspx?flag=GetShopOrderWayList";
		return getJson(url);
	}

	/**
	 * keywords, floorName and orderWay pass through Uri.encode, so "a b" is sent as "a%20b";
	 * shopTypeIdx is appended as given.
	 */
	public JSONObject getLogoListByCondition(String keywords, String floorName,
			String shopTypeIdx, String orderWay) {
		String url = baseUrl
				+ "iData/iForCustomer/interShopInfo.aspx?flag=SearchByKeywords&keywords="
				+ Uri.encode(keywords) + "&floorName=" + Uri.encode(floorName) + "&shopTypeIdx="
				+ shopTypeIdx + "&orderWay=" + Uri.encode(orderWay);
		return getJson(url);
	}

	/**
	 * Uses the same flag as getLogoListByCondition but sends no filter parameters.
	 */
	public JSONObject getLogoList() {
		String url = baseUrl
				+ "iData/iForCustomer/interShopInfo.aspx?flag=SearchByKeywords";
		return getJson(url);
	}
	
	public JSONObject getMyCollectedList(String uIdx){
		String url = baseUrl
				+ "iData/iForCustomer/interZHelper.aspx?flag=GetMyCustomerGuanZhuShop&uIdx="
				+ uIdx;
		return getJson(url);
	}

	public JSONObject getCouponList() {
		String url = baseUrl
				+ "iData/iForCustomer/interCouponInfo.aspx?flag=list";
		return getJson(url);
	}

	public JSONObject getCouponDetail(String detailIdx) {
		String url = baseUrl
				+ "iData/iForCustomer/interCouponInfo.aspx?flag=CouponInfoDetail&idx="
				+ detailIdx;
		return getJson(url);
	}

	/**
	 * detailIdx is sent under the name couponIdx and uidx under the name memberIdx.
	 */
	public JSONObject getCoupon(String detailIdx, String uidx) {
		String url = baseUrl
				+ "iData/iForCustomer/interCouponInfo.aspx?flag=getTicket&couponIdx="
				+ detailIdx + "&memberIdx=" + uidx;
		return getJson(url);
	}

	/**
	 * isUsed is sent under the query name isUse.
	 */
	public JSONObject getMyCouponList(String uidx, String isUsed) {
		String url = baseUrl
				+ "iData/iForCustomer/interCouponInfo.aspx?flag=MyCouponInfoList&uIdx="
				+ uidx + "&isUse=" + isUsed;
		return getJson(url);
	}

	public JSONObject getOrderList() {
		String url = baseUrl
				+ "iData/iForCustomer/interDictAppointment3Subject.aspx?flag=list";
		return getJson(url);
	}

	public JSONObject getSign(String uidx) {
		String url = baseUrl
				+ "iData/iForCustomer/interZHelper.aspx?flag=AppQiandaoLogin&uidx="
				+ uidx;
		return getJson(url);
	}

	public JSONObject getMySignList(String uidx) {
		String url = baseUrl
				+ "iData/iForCustomer/interZHelper.aspx?flag=ShowCustomerQianDaoList&uIdx="
				+ uidx;
		return getJson(url);
	}

	public JSONObject getDetailInfo(String idx) {
		String url = baseUrl
				+ "iData/iforCustomer/interShopInfo.aspx?flag=ShowShopInfoDetail&idx="
				+ idx;
		return getJson(url);
	}

	public JSONObject getCollectState(String uIdx, String shopIdx) {
		String url = baseUrl
				+ "iData/iforCustomer/interZHelper.aspx?flag=GetCustomerGuanZhuShopStatus&uIdx="
				+ uIdx + "&shopIdx=" + shopIdx;
		return getJson(url);
	}

	public JSONObject getSelectedFood() {
		String url = baseUrl
				+ "iData/iForCustomer/interShopInfo.aspx?flag=GetShopTypeListMeiShi";
		return getJson(url);
	}

	/**
	 * Encodes like getLogoListByCondition: the three text filters go through Uri.encode, and
	 * meishiTypeIdx is appended as given.
	 */
	public JSONObject getGoodFoods(String keywords, String meishiTypeIdx,
			String floorName, String orderWay) {
		String url = baseUrl
				+ "iData/iForCustomer/interShopInfo.aspx?flag=ShowAllMeiShiShopList&keywords="
				+ Uri.encode(keywords) + "&meishiTypeIdx=" + meishiTypeIdx + "&floorName="
				+ Uri.encode(floorName) + "&orderWay=" + Uri.encode(orderWay);
		return getJson(url);
	}

	/**
	 * Same shape as getGoodFoods, but with the flag ShowAllLingShouShopList and shopTypeIdx as the
	 * category parameter.
	 */
	public JSONObject getShopService(String keywords, String shopTypeIdx,
			String floorName, String orderWay) {
		String url = baseUrl
				+ "iData/iForCustomer/interShopInfo.aspx?flag=ShowAllLingShouShopList&keywords="
				+ Uri.encode(keywords) + "&shopTypeIdx=" + shopTypeIdx + "&floorName="
				+ Uri.encode(floorName) + "&orderWay=" + Uri.encode(orderWay);
		return getJson(url);
	}

	public JSONObject getMsgList() {
		String url = baseUrl
				+ "iData/iForCustomer/interCustomerNewsPush.aspx?flag=list";
		return getJson(url);
	}

	public JSONObject login(String uName, String uPwd) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=login&uName="
				+ uName + "&uPwd=" + uPwd;
		return getJson(url);
	}

	/**
	 * Sends the same logout request as quitLogin.
	 */
	public JSONObject getOut(String uidx) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=logout&uidx="
				+ uidx;
		return getJson(url);
	}

	public JSONObject getCheckCode(String mobile) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=getcode&mobile="
				+ mobile;
		return getJson(url);
	}

	public JSONObject changePassword() {
		String url = "";
		return getJson(url);
	}

	/**
	 * nickName, phone, IDCard and email go through Uri.encode; uidx, headerImg, gender and
	 * birthday are appended as given.
	 */
	public JSONObject uploadUserMsg(String uidx, String headerImg,
			String nickName, String gender, String birthday, String phone,
			String IDCard, String email) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=PerfectInfo&uidx="
				+ uidx + "&headerImg=" + headerImg + "&nickName=" + Uri.encode(nickName)
				+ "&gender=" + gender + "&birthday=" + birthday + "&phone="
				+ Uri.encode(phone) + "&IDCard=" + Uri.encode(IDCard) + "&email=" + Uri.encode(email);
		return getJson(url);
	}

	/**
	 * Only suggestion and mail are encoded, and they are sent as content and contact; uidx goes as
	 * uIdx.
	 */
	public JSONObject upSuggestions(String uidx, String suggestion, String mail) {
		String url = baseUrl
				+ "iData/iForCustomer/interAdviceInfo.aspx?flag=add&uIdx="
				+ uidx + "&content=" + Uri.encode(suggestion) + "&contact=" + Uri.encode(mail);
		return getJson(url);
	}

	/**
	 * Query names differ from the parameter names: floorno is sent as taoFloorNumb, x as taoX and
	 * y as taoY, and frmWhere is always android.
	 */
	public JSONObject upLocation(String uidx, String x, String y, String floorno) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=RememberCarStopLocation&uIdx="
				+ uidx
				+ "&taoFloorNumb="
				+ floorno
				+ "&taoX="
				+ x
				+ "&taoY="
				+ y + "&frmWhere=android";
		return getJson(url);
	}

	public JSONObject getCarLocation(String uidx) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=GetCarStopLocation&uIdx="
				+ uidx;
		return getJson(url);
	}

	public JSONObject getQRInfo(String uidx) {
		String url = baseUrl
				+ "iData/iForCustomer/interZHelper.aspx?flag=GetUserQRImg&uIdx="
				+ uidx;
		return getJson(url);
	}

	public JSONObject getMemberInfo(String uidx) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=UserInfo&uidx="
				+ uidx;
		return getJson(url);
	}

	public JSONObject quitLogin(String uidx) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=logout&uidx="
				+ uidx;
		return getJson(url);
	}

	public JSONObject getModifyCheckCode(String mobilePhone) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=getResetCode&mobile="
				+ mobilePhone;
		return getJson(url);
	}

	/**
	 * This overload of uploadUserMsg also sends isChild, unencoded and placed between IDCard and
	 * email; the other fields are encoded as in the eight-argument version.
	 */
	public JSONObject uploadUserMsg(String uidx, String headerImg,
			String nickName, String gender, String birthday, String phone,
			String IDCard, String isChild, String email) {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=PerfectInfo&uidx="
				+ uidx + "&headerImg=" + headerImg + "&nickName=" + Uri.encode(nickName)
				+ "&gender=" + gender + "&birthday=" + birthday + "&phone="
				+ Uri.encode(phone) + "&IDCard=" + Uri.encode(IDCard) + "&isChild=" + isChild
				+ "&email=" + Uri.encode(email);
		return getJson(url);
	}

	public JSONObject getVersionName() {
		String url = baseUrl
				+ "iData/iForCustomer/interUserInfo.aspx?flag=GetCurrentVersion2";
		return getJson(url);
	}

	/**
	 * Returns true only when the ConnectivityManager exists, an active network is present, and
	 * that network reports both isConnected() and state CONNECTED; every other case, including no
	 * active network, returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
}
