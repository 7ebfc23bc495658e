/*
 * Binds shop maps to rows of item_logolist with title, type, location, room, price, and a circular
 * logo from the server's upload path. Six flags in each map (isYuDing, isWaiMai, isPai, isCu,
 * isQuan, isTuan) each toggle one badge image. Rows are recycled through a ViewHolder in the
 * view's tag, and every bind rewrites all fields and badges for the current position. A tap opens
 * Detail with the shop's idx.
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

import com.example.bridge.third.activity.Detail;
import com.example.bridge.utils.BridgeGet;
import com.example.bridge.utils.CircularImage;
import com.example.comment.view.ShapeLoadingDialog;
import com.example.microdisk.R;
import com.quavonix.UilTool;

import java.util.List;
import java.util.Map;

public class LogoListAdapter extends BaseAdapter
{
	private Context context;
	private List<Map<String, Object>> logoList;
	private ShapeLoadingDialog mLoadingDialog ;

	public LogoListAdapter(Context context, List<Map<String, Object>> logoList)
	{
		this.context = context;
		// Holds the caller's list by reference; getCount and getView read it on each call.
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
		ImageView iv_quan;
		ImageView iv_wai;
		ImageView iv_tuan;
		ImageView iv_ding;
		ImageView iv_cu;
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
			convertView = inflater.inflate(R.layout.item_logolist, null);
			holder = new ViewHolder();

			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
			holder.iv_logo = (CircularImage) convertView.findViewById(R.id.iv_logoList);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.iv_pai = (ImageView) convertView.findViewById(R.id.iv_pai);
			holder.iv_quan = (ImageView) convertView.findViewById(R.id.iv_quan);
			holder.iv_wai = (ImageView) convertView.findViewById(R.id.iv_wai);
			holder.iv_tuan = (ImageView) convertView.findViewById(R.id.iv_tuan);
			holder.iv_ding = (ImageView) convertView.findViewById(R.id.iv_ding);
			holder.iv_cu = (ImageView) convertView.findViewById(R.id.iv_cu);

			// Later binds read the holder back from the tag instead of searching the layout again.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, Object> map = logoList.get(position);
		
		
		holder.tv_title.setText("" + map.get("title"));
		holder.tv_type.setText("" + map.get("type"));
		holder.tv_location.setText("" + map.get("location"));
		holder.tv_room.setText("" + map.get("roomNumb"));
		// The price is a currency sign, a space, then aveConsumption; for example, 35 becomes "￥
		// 35".
		holder.tv_price.setText("￥ "+map.get("aveConsumption"));

		// The logo URL is baseUrl + "upload/" + shopLogo, so a missing shopLogo puts "null" in the
		// path.
		String url = BridgeGet.baseUrl + "upload/" + map.get("shopLogo");
		UilTool.disPlay(url, holder.iv_logo, R.drawable.circle_load_before_logo);
		// Only the exact string "yes" shows a badge; "no", "Yes" or any other value hides it. A
		// missing key makes equals throw NullPointerException.
		if (map.get("isYuDing").equals("yes"))
		{
			holder.iv_ding.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iv_ding.setVisibility(View.GONE);
		}
		if (map.get("isWaiMai").equals("yes"))
		{
			holder.iv_wai.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iv_wai.setVisibility(View.GONE);
		}
		if (map.get("isPai").equals("yes"))
		{
			holder.iv_pai.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iv_pai.setVisibility(View.GONE);
		}
		// Each of the six checks sets visibility in both branches, so a recycled row does not keep
		// the previous shop's badges.
		if (map.get("isCu").equals("yes"))
		{
			holder.iv_cu.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iv_cu.setVisibility(View.GONE);
		}
		if (map.get("isQuan").equals("yes"))
		{
			holder.iv_quan.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iv_quan.setVisibility(View.GONE);
		}
		if (map.get("isTuan").equals("yes"))
		{
			holder.iv_tuan.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.iv_tuan.setVisibility(View.GONE);
		}
		
		// A listener is set on every bind, replacing the one from the row's earlier position, so
		// the captured map matches what is shown.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				// The loading dialog is created per tap and dismissed in the same call, right
				// after startActivity returns.
				mLoadingDialog  = new ShapeLoadingDialog(context);
		        mLoadingDialog.show();
				Intent intent = new Intent(context, Detail.class);
				// idx travels as a string built by concatenation; a missing key becomes "null".
				intent.putExtra("idx", "" + map.get("idx"));
				context.startActivity(intent);
				mLoadingDialog.dismiss();
			}
		});

		return convertView;
	}

}
