/*
 * Turns a list of message maps into rows, using the same ViewHolder reuse as the other adapters.
 * Each row reads "title", "time", "content", "image" (a file name under the server's upload
 * folder) and "isRead", which decides whether the unread dot shows.
 */
package com.example.bridge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import java.util.List;
import java.util.Map;

/**
 * Pushed message rows: title, send time, summary and small picture; an unread message ("isRead"
 * other than "1") shows a dot.
 */
public class MyMsgListAdapter extends BaseAdapter {
	private List<Map<String, Object>> List;
	private Context context;

	public MyMsgListAdapter(Context context, List<Map<String, Object>> msgList) {
		this.context = context;
		this.List = msgList;
	}

	public static class ViewHolder
	{
		TextView tv_title;
		TextView tv_time;
		TextView tv_content;
		ImageView iv_msg;
		ImageView iv_unread;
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
		// Inflated without a parent, so the row gets default layout params instead of its
		// parent's.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, null);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.iv_msg = (ImageView) convertView.findViewById(R.id.iv_msg);
			vh.iv_unread = (ImageView) convertView.findViewById(R.id.iv_unread);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Every field is set on every call, including the dot's visibility, because a recycled
		// view still holds the previous row's values.
		Map<String, Object> map = List.get(position);
		vh.tv_title.setText(map.get("title") + "");
		vh.tv_time.setText(map.get("time") + "");
		vh.tv_content.setText(map.get("content") + "");
		UilTool.disPlay(BridgeGet.baseUrl + "upload/" + map.get("image"), vh.iv_msg, R.drawable.load_before_logo);
		// Only the String "1" hides the dot: a null, "0" or an Integer 1 all leave it visible,
		// because equals compares against the String "1".
		vh.iv_unread.setVisibility("1".equals(map.get("isRead")) ? View.GONE : View.VISIBLE);
		return convertView;
	}

}
