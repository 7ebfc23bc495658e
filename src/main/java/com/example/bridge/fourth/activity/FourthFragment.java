/*
 * Shows a list of appointment subjects in a ListView. When the view is created, it issues a GET
 * through RequestManager with a FourthFragmentService as listener. handlerIntent(String) turns
 * each element of the reply's JSON "result" array into a map for AppointmentListAdapter, and
 * handlerError only shows a network toast.
 */
package com.example.bridge.fourth.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.base.mvc.ServiceListener;
import com.example.bridge.BridgeApplication;
import com.example.bridge.adapter.AppointmentListAdapter;
import com.example.bridge.service.FourthFragmentService;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FourthFragment extends Fragment implements OnClickListener, ServiceListener
{
	private View mRoot;
	private Context mContext;
	private ListView lv;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private AppointmentListAdapter mAdapter;
	/**
	 * Handle returned by RequestManager for the request started in init.
	 */
	private LoadControler loadControler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mContext = getActivity();
		mRoot = inflater.inflate(R.layout.activity_appointment, null);
		init();
		return mRoot;
	}

	private void init()
	{
		lv = (ListView) mRoot.findViewById(R.id.lv);
		// FLAG_FRAGMENT_FOURTH is passed both to the service and as the request's action id. The
		// callbacks here ignore actionId.
		FourthFragmentService fourthFragmentService = new FourthFragmentService(this, BridgeApplication.FLAG_FRAGMENT_FOURTH);
		loadControler = RequestManager.getInstance().get(
				BridgeGet.baseUrl + "iData/iForCustomer/interDictAppointment3Subject.aspx?flag=list", fourthFragmentService,
				BridgeApplication.FLAG_FRAGMENT_FOURTH);
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void handlerIntent(String result, int actionId)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			JSONArray ja = jsonObject.getJSONArray("result");
			// Cleared first so that a repeated reply replaces the rows instead of adding to them.
			list.clear();
			for (int i = 0; i < ja.length(); i++)
			{
				Map<String, Object> map = new HashMap<String, Object>();
				// If any element lacks one of these five keys, JSONException ends the loop. The
				// list is then only partly rebuilt and the adapter is not replaced.
				map.put("imageId", ja.getJSONObject(i).getString("prvImgSmall"));
				map.put("detailUrl", ja.getJSONObject(i).getString("goURL"));
				map.put("title", ja.getJSONObject(i).getString("AppiontmentSubject"));
				map.put("type", ja.getJSONObject(i).getString("appiontTypeSub"));
				map.put("introduce", ja.getJSONObject(i).getString("AppiontmentIntro"));
				list.add(map);
			}
			// A new adapter is built over the list on every reply, rather than notifying an
			// existing one.
			mAdapter = new AppointmentListAdapter(mContext, list);
			lv.setAdapter(mAdapter);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void handlerIntent(File file, int actionId)
	{

	}

	@Override
	public void handlerError(String errorMsg, int actionId)
	{
		// The same toast is shown whatever errorMsg says.
		Toast.makeText(mContext, "请检查网络是否连接正常！", 3000).show();
	}

	private boolean isOpenNetwork()
	{
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null)
		{
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}
}
