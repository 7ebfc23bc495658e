/*
 * Shows one line of text per sign-in: each row displays the "date" value of the map at that
 * position.
 */
package com.example.bridge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.microdisk.R;

import java.util.List;
import java.util.Map;

/**
 * Sign-in history rows: the time of each sign-in.
 */
public class MySignListAdapter extends BaseAdapter {
	private List<Map<String, Object>> List;
	private Context context;

	public MySignListAdapter(Context context, List<Map<String, Object>> signList) {
		this.context = context;
		this.List = signList;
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
		// Row views are reused, but with no holder the TextView is looked up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_sign, null);
		}
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		// A map without "date" shows the text "null".
		tv_date.setText(List.get(position).get("date") + "");
		return convertView;
	}

}
