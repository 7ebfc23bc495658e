/*
 * Binds coupon maps to rows of item_mydiscountlist, showing title, warehouseOutDate, type,
 * expiredDate, and an image from the server's upload path. The isUse text decides which of
 * iv_state or iv_type is visible and which drawable it carries. Rows are recycled through a
 * ViewHolder in the view's tag. A tap starts AD with a fixed title and a URL to a server page,
 * keyed by the coupon's couponNo.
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

public class MyDiscountListAdapter extends BaseAdapter  {
	private List<Map<String, Object>> List;
	private Context context;


	/**
	 * Keeps the caller's list by reference; getCount and getView read it on each call.
	 */
	public MyDiscountListAdapter(Context context, List<Map<String, Object>> myCouponList) {
		this.context = context;
		this.List = myCouponList;
	}
	
	/**
	 * Static, so it holds no reference to the enclosing adapter.
	 */
	public static class ViewHolder
	{
		TextView tv_title ;
		TextView tv_recept_time ;
		ImageView iv_logo;
		ImageView iv_type;
		TextView tv_type;
		TextView tv_expire_time ;
		ImageView iv_state;
		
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
			convertView =LayoutInflater.from(context).inflate(R.layout.item_mydiscountlist,null);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_recept_time = (TextView) convertView.findViewById(R.id.tv_recept_time);
			vh.iv_logo = (ImageView) convertView.findViewById(R.id.iv_discount);
			vh.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			vh.tv_expire_time = (TextView) convertView.findViewById(R.id.tv_expire_time);
			vh.iv_state=(ImageView)convertView.findViewById(R.id.iv_state);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, Object> map = List.get(position);
		
		vh.tv_title.setText(map.get("title")+"");
		// Both dates are shown as the raw map values joined with an empty string, with no
		// formatting applied.
		vh.tv_recept_time.setText(map.get("warehouseOutDate")+"");
		vh.tv_type.setText(map.get("type")+"");
		vh.tv_expire_time.setText(map.get("expiredDate")+"");
		String url = BridgeGet.baseUrl + "upload/" + map.get("imageUrl");
		UilTool.disPlay(url, vh.iv_logo, R.drawable.load_before_logo);
		// isUse must be present, since toString on a null value throws NullPointerException.
		String useState  = map.get("isUse").toString();
		// The first two cases show iv_state and hide iv_type, and the third does the reverse. Any
		// other value leaves both views as the previous binding set them.
		switch (useState){
			case "已使用":
				vh.iv_state.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_used));
				vh.iv_state.setVisibility(View.VISIBLE);
				vh.iv_type.setVisibility(View.GONE);
				break;
			case "已过期":
				vh.iv_state.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_date_out));
				vh.iv_state.setVisibility(View.VISIBLE);
				vh.iv_type.setVisibility(View.GONE);
				break;
			case "未使用":
				vh.iv_type.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_noused));
				vh.iv_type.setVisibility(View.VISIBLE);
				vh.iv_state.setVisibility(View.GONE);
				break;
		}
		// Built once per bind and captured by the listener; for a couponNo of 42, the query ends
		// in couponNo=42.
		final String qrCode = BridgeGet.baseUrl+"iData/iForCustomer/iPageCustomer/ShowMyYouHuiQuanQrImg.aspx?couponNo="+map.get("couponNo");
		convertView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AD.class);
                i.putExtra("title","优惠券详情");
                i.putExtra("url", qrCode);
                context.startActivity(i);
            }

        });

		return convertView;
	}

}
