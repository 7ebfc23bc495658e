/*
 * Binds shop maps to rows of item_foodlist: name, combined shop and food type, floor, room,
 * average price per person, and a circular logo from the server's upload path. Five string flags
 * in each map decide which badges are shown and whether the ll_quan and ll_tuan sections appear. A
 * divider is shown unless both sections are hidden. Recycled rows come back through a ViewHolder
 * in the view's tag, so every flag sets visibility in both directions. A tap opens Detail with the
 * shop's idx as a string.
 */
package com.example.bridge.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bridge.third.activity.Detail;
import com.example.bridge.utils.BridgeGet;
import com.example.bridge.utils.CircularImage;
import com.example.comment.view.ShapeLoadingDialog;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import java.util.List;
import java.util.Map;

public class FoodListAdapter extends BaseAdapter
{

	private final String Tag = "FoodListAdapter";
	private Context context;
	private List<Map<String, Object>> logoList;
	private ShapeLoadingDialog mLoadingDialog ;

	public FoodListAdapter(Context context, List<Map<String, Object>> logoList)
	{
		this.context = context;
		this.logoList = logoList;
	}

	public class ViewHolder
	{
		CircularImage iv_logo;
		TextView tv_title;
		TextView tv_type;
		TextView tv_location;
		TextView tv_room;
		TextView tv_price;
		ImageView iv_pai;
		ImageView iv_ding;
		ImageView iv_wai;
		LinearLayout ll_quan;
		LinearLayout ll_tuan;
		View v_line;
		TextView tv_quan_title;
		TextView tv_tuan_title;
	}

	@Override
	public int getCount()
	{
		return logoList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return logoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_foodlist, null);
			holder = new ViewHolder();

			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
			holder.iv_logo = (CircularImage) convertView.findViewById(R.id.iv_logoList);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.iv_pai = (ImageView) convertView.findViewById(R.id.iv_pai);
			holder.iv_ding = (ImageView) convertView.findViewById(R.id.iv_ding);
			holder.iv_wai = (ImageView) convertView.findViewById(R.id.iv_wai);
			holder.ll_quan = (LinearLayout) convertView.findViewById(R.id.ll_quan);
			holder.ll_tuan = (LinearLayout) convertView.findViewById(R.id.ll_tuan);
			holder.v_line = convertView.findViewById(R.id.v_line);
			holder.tv_quan_title = (TextView) convertView.findViewById(R.id.tv_quan);
			holder.tv_tuan_title = (TextView) convertView.findViewById(R.id.tv_tuan);

			// Caching the holder in the tag lets later binds of this view skip the findViewById
			// lookups.
			convertView.setTag(holder);
		}
		else
		{
			holder = (FoodListAdapter.ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = logoList.get(position);

		holder.tv_title.setText("" + map.get("shopName"));
		// Joins two fields with a space; for example, shopTypeName X and meiShiTypeName Y give "X
		// Y". A missing key shows as "null".
		holder.tv_type.setText(map.get("shopTypeName")+" " + map.get("meiShiTypeName"));
		holder.tv_location.setText("" + map.get("floorName"));
		holder.tv_room.setText("" + map.get("roomNumb"));
		// For an aveConsumption of 35, the label reads "￥35/人".
		holder.tv_price.setText("￥"+map.get("aveConsumption")+"/人");
		String url = BridgeGet.baseUrl + "upload/" + map.get("shopLogo");
		UilTool.disPlay(url, holder.iv_logo, R.drawable.circle_load_before_logo);
		//根据不同的状态显示图标
		if (map.get("isPai").equals("no"))
		{
			// Each flag is compared with "no", so any other value counts as set and shows its
			// view. A missing flag makes equals throw NullPointerException, because the call is
			// made on the map value.
			holder.iv_pai.setVisibility(View.GONE);
		}
		else
		{
			holder.iv_pai.setVisibility(View.VISIBLE);
		}
		// Both branches set visibility because a recycled row may still carry the previous shop's
		// state.
		if (map.get("isYuDing").equals("no"))
		{
			holder.iv_ding.setVisibility(View.GONE);
		}
		else
		{
			holder.iv_ding.setVisibility(View.VISIBLE);
		}
		if (map.get("isWaiMai").equals("no"))
		{
			holder.iv_wai.setVisibility(View.GONE);
		}
		else
		{
			holder.iv_wai.setVisibility(View.VISIBLE);
		}
		if (map.get("isQuan").equals("no"))
		{
			holder.ll_quan.setVisibility(View.GONE);
		}
		else
		{
			holder.ll_quan.setVisibility(View.VISIBLE);
			// The title is set only when the section is shown; a hidden ll_quan keeps whatever
			// text it had before.
			holder.tv_quan_title.setText("" + map.get("QuanTitle"));
		}
		if (map.get("isTuan").equals("no"))
		{
			holder.ll_tuan.setVisibility(View.GONE);
		}
		else
		{
			holder.ll_tuan.setVisibility(View.VISIBLE);
			// Same rule as the ll_quan section: tuanTitle is written only when isTuan is not "no".
			holder.tv_tuan_title.setText("" + map.get("tuanTitle"));
		}
		//分割线显示隐藏
		if(map.get("isQuan").equals("no")&&map.get("isTuan").equals("no")){
			// The divider hides only when isQuan and isTuan are both "no". For example, isQuan
			// "yes" with isTuan "no" keeps it visible.
			holder.v_line.setVisibility(View.GONE);
		}else{
			holder.v_line.setVisibility(View.VISIBLE);
		}
		
		// The listener is replaced on each bind, so it captures this position's map.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	

				// The ShapeLoadingDialog is created per tap, then shown and dismissed within the
				// same handler call, around startActivity.
				mLoadingDialog  = new ShapeLoadingDialog(context);
		        mLoadingDialog.show();
				Intent intent = new Intent(context, Detail.class);
				// idx is sent as a string built by concatenation; a missing key arrives as "null".
				intent.putExtra("idx", "" + map.get("idx"));
				context.startActivity(intent);
				mLoadingDialog.dismiss();
			}
		});

		return convertView;
	}

}
