/*
 * Binds coupon maps to rows of item_discountlist, showing title, ads text, type, an image from the
 * server's upload path, and a state badge chosen from coupunState. Rows are recycled through a
 * ViewHolder stored in the view's tag, so every bind rewrites the row's fields for its position. A
 * tap checks the user_info preferences for uIdx. Without it, an alert offers to open Login. With
 * it, Detail_Discount is started with the coupon's title and detailIdx as strings.
 */
package com.example.bridge.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.example.bridge.first.activity.Detail_Discount;
import com.example.bridge.fourth.activity.Login;
import com.example.bridge.utils.BridgeGet;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import java.util.List;
import java.util.Map;

public class DiscountListAdapter extends BaseAdapter  {
	private List<Map<String, Object>> List;
	private Context context;
	private ImageLoader mImageLoader;
	/**
	 * Assigned inside the row click handler from the user_info preferences file, and read only
	 * there.
	 */
	private SharedPreferences sp;
	
	public DiscountListAdapter(Context context, List<Map<String, Object>> couponList) {
		this.context = context;
		// Stores the caller's list by reference; it is read again on each getCount and getView
		// call.
		this.List = couponList;
	}
	
	public class ViewHolder
	{
		TextView tv_title ;
		TextView tv_ads ;
		ImageView iv_logo;
		TextView tv_type;
		ImageView iv_type ;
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

	public Dialog dialog ;
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		if(convertView==null){
			vh = new ViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.item_discountlist,null);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_ads = (TextView) convertView.findViewById(R.id.tv_ads);
			vh.iv_logo = (ImageView) convertView.findViewById(R.id.iv_discount);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			vh.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, Object> map = List.get(position);
		
		vh.tv_title.setText(map.get("title")+"");
		vh.tv_ads.setText(map.get("ads")+"");
		vh.tv_type.setText(map.get("type")+"");
		String url = BridgeGet.baseUrl + "upload/" + map.get("imageUrl");
		UilTool.disPlay(url, vh.iv_logo, R.drawable.load_before_logo);
		// coupunState must be present, since toString on a missing key throws
		// NullPointerException. Its value picks the badge; for example, "2" selects iv_dateout.
		final String couponState = map.get("coupunState").toString();
		// A state other than "1", "2" or "3" leaves iv_type unchanged from its previous binding.
		switch (couponState)
		{
			case "1":
			vh.iv_type.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_notstart));
			break;
			case "2":
			vh.iv_type.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_dateout));
			break;
			case "3":
			vh.iv_type.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_ining));
			break;
		}
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// uIdx is read at tap time, not at bind time, so a value stored after the list was
				// drawn takes effect without rebinding the rows.
				sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String uIdx = sp.getString("uIdx", null);
				// A null uIdx, meaning the key is absent from user_info, shows the dialog. Its
				// confirm button dismisses it and opens Login, while cancel only dismisses.
				if(uIdx == null){
					AlertDialog.Builder builder =new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("温馨提示");
					builder.setMessage("您还未登录，请先登录后再查看");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Intent i = new Intent(context, Login.class);
							context.startActivity(i);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							
						}
					});
					builder.create().show();
					
				}else{
					
					Intent intent = new Intent(context, Detail_Discount.class);
					// Both extras are built by concatenation, so a missing detailIdx arrives as
					// the string "null".
					intent.putExtra("title",map.get("title")+"");
					intent.putExtra("detailIdx",map.get("detailIdx")+"");
					context.startActivity(intent);
				}
				
				
			}
		});
		return convertView;
	}

}
