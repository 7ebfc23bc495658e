/*
 * Turns a list of shop maps into followed-shop rows and reuses row views through a ViewHolder kept
 * in each view's tag. Each row reads the map keys "title", "createdate" and "shopLogo", and the
 * logo file name is turned into a server URL for the circular image.
 */
package com.example.bridge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.bridge.utils.BridgeGet;
import com.example.bridge.utils.CircularImage;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import java.util.List;
import java.util.Map;

/**
 * Followed shop rows: logo, shop name and the date it was followed.
 */
public class AttentionShopAdapter extends BaseAdapter {
	/**
	 * The caller's own list, not a copy; the row count and each row's data are read from it on
	 * every call.
	 */
	private List<Map<String, Object>> List;
	private Context context;

	public AttentionShopAdapter(Context context, List<Map<String, Object>> shopList) {
		this.context = context;
		this.List = shopList;
	}

	public static class ViewHolder
	{
		CircularImage iv_logo;
		TextView tv_title;
		TextView tv_date;
	}

	@Override
	public int getCount()
	{
		return List.size();
	}

	@Override
	public Object getItem(int position)
	{
		return List.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		// On a view's first use, inflates it and finds the three child views once, storing them in
		// the tag. A recycled view just reads them back from its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_attentionshop_list, null);
			vh.iv_logo = (CircularImage) convertView.findViewById(R.id.iv_logoList);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = List.get(position);
		// Appending "" turns a missing key into the text "null" instead of throwing.
		vh.tv_title.setText(map.get("title") + "");
		vh.tv_date.setText(map.get("createdate") + "");
		// The URL is BridgeGet.baseUrl + "upload/" + the stored name, so a shopLogo of "a.png"
		// loads from baseUrl + "upload/a.png".
		UilTool.disPlay(BridgeGet.baseUrl + "upload/" + map.get("shopLogo"), vh.iv_logo, R.drawable.load_before_logo);
		return convertView;
	}

}
