/*
 * Binds a list of string-keyed maps to rows built from item_appointmentlist, with one map per row.
 * Each row shows a title, a type, an introduction and an image taken from the server's upload
 * path. getView reuses recycled row views through a ViewHolder kept in the view's tag, then
 * rebinds the text, image and click handler for the current position. Tapping a row starts AD with
 * a detail URL and a title taken from the same map.
 */
package com.example.bridge.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bridge.first.activity.AD;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import java.util.List;
import java.util.Map;

public class AppointmentListAdapter extends BaseAdapter  {
	private List<Map<String, Object>> List;
	private Context context;
	
	
	public AppointmentListAdapter(Context context, List<Map<String, Object>> appointmentList) {
		this.context = context;
		// Keeps the caller's list by reference rather than a copy, so getCount and getView read
		// its current contents on every call.
		this.List = appointmentList;
	}
	
	public class ViewHolder
	{
		ImageView iv_AppointList;
		ImageView iv_order;
		TextView tv_title;
		TextView tv_type;
		TextView tv_introduce;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		if(convertView==null){
			vh = new ViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.item_appointmentlist,null);
			
			vh.iv_AppointList = (ImageView) convertView.findViewById(R.id.iv_AppointList);
			vh.iv_order = (ImageView) convertView.findViewById(R.id.iv_ordre);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			vh.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, Object> map = List.get(position);
		
		// Concatenating with an empty string turns a missing key into the text "null" instead of
		// throwing.
		vh.tv_title.setText(map.get("title")+"");
		vh.tv_type.setText(map.get("type")+"");
		vh.tv_introduce.setText(map.get("introduce")+"");
		
		// For an imageId of a.png this yields baseUrl + "upload/a.png".
		String url = BridgeGet.baseUrl + "upload/" + map.get("imageId");
		
		UilTool.disPlay(url, vh.iv_AppointList, R.drawable.load_before_logo);
		
		// A new listener is attached on every bind, so a recycled row opens the map it now shows
		// and not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(context, AD.class);
				i.putExtra("url", BridgeGet.baseUrl+"iData/"+map.get("detailUrl"));
				i.putExtra("title", ""+map.get("title"));
				context.startActivity(i);
			}
		});
		return convertView;
	}

}
