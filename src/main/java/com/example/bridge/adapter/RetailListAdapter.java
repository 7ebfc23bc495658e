/*
 * Binds a list of string-keyed maps, one per shop, to list rows and reuses row views through a
 * holder stored in each row's tag. getView inflates the row layout only when no recycled view is
 * given, then fills the texts from fixed map keys and loads the logo from a URL built on
 * BridgeGet.baseUrl. It shows or hides badge icons and offer sections according to "no" flags, and
 * tapping a row opens Detail with the shop's idx.
 */
package com.example.bridge.adapter;

import android.annotation.SuppressLint;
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

public class RetailListAdapter extends BaseAdapter {
	private final String Tag = "RetailListAdapter";

	private Context context;
	private List<Map<String, Object>> logoList;
	/**
	 * Replaced with a new dialog on every row click, then shown and dismissed within that same
	 * click handler.
	 */
	private ShapeLoadingDialog mLoadingDialog;

	/**
	 * The list is kept by reference, not copied, so later changes the caller makes to it show up
	 * in getCount and in rows bound after them.
	 */
	public RetailListAdapter(Context context, List<Map<String, Object>> logoList) {
		this.context = context;
		this.logoList = logoList;
	}

	public int getCount() {
		return logoList.size();
	}

	public Object getItem(int position) {
		return logoList.get(position);
	}

	/**
	 * Always 0, so item ids do not tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflating with a null parent at the inflate call below triggers the lint warning that this
	 * annotation suppresses.
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row takes the holder
		// that was set as its tag when it was first built.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_foodlist, null);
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, Object> map = logoList.get(position);

		// Concatenating with "" turns a missing key into the text "null" instead of throwing, e.g.
		// a map without "shopName" shows "null".
		holder.tv_title.setText(map.get("shopName") + "");
		holder.tv_type.setText(map.get("shopTypeName") + " " + map.get("meiShiTypeName"));
		holder.tv_location.setText(map.get("floorName") + "");
		holder.tv_room.setText(map.get("roomNumb") + "");
		// For example, aveConsumption 50 is shown as "￥50/人".
		holder.tv_price.setText("￥" + map.get("aveConsumption") + "/人");
		// For example, a shopLogo of "a.png" gives baseUrl + "upload/a.png".
		String url = BridgeGet.baseUrl + "upload/" + map.get("shopLogo");
		UilTool.disPlay(url, holder.iv_logo, R.drawable.circle_load_before_logo);

		// Any value other than "no", such as "yes", shows the icon. A missing flag throws
		// NullPointerException, because equals is called on the map value. Each badge and section
		// sets its visibility in both branches so that a recycled row never keeps state from the
		// shop it showed before.
		if (map.get("isPai").equals("no")) {
			holder.iv_pai.setVisibility(View.GONE);
		} else {
			holder.iv_pai.setVisibility(View.VISIBLE);
		}

		if (map.get("isYuDing").equals("no")) {
			holder.iv_ding.setVisibility(View.GONE);
		} else {
			holder.iv_ding.setVisibility(View.VISIBLE);
		}

		if (map.get("isWaiMai").equals("no")) {
			holder.iv_wai.setVisibility(View.GONE);
		} else {
			holder.iv_wai.setVisibility(View.VISIBLE);
		}

		if (map.get("isQuan").equals("no")) {
			holder.ll_quan.setVisibility(View.GONE);
		} else {
			holder.ll_quan.setVisibility(View.VISIBLE);
			holder.tv_quan_title.setText(map.get("QuanTitle") + "");
		}

		if (map.get("isTuan").equals("no")) {
			holder.ll_tuan.setVisibility(View.GONE);
		} else {
			holder.ll_tuan.setVisibility(View.VISIBLE);
			holder.tv_tuan_title.setText(map.get("tuanTitle") + "");
		}

		// The divider is hidden only when both offer sections are hidden; isQuan "yes" with isTuan
		// "no" keeps it visible.
		if (map.get("isQuan").equals("no") && map.get("isTuan").equals("no")) {
			holder.v_line.setVisibility(View.GONE);
		} else {
			holder.v_line.setVisibility(View.VISIBLE);
		}
		
		// A new listener is attached on every bind and captures this position's map, so a recycled
		// row opens the shop it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoadingDialog = new ShapeLoadingDialog(context);
				mLoadingDialog.show();
				Intent intent = new Intent(context, Detail.class);
				// The idx is passed as a String, through concatenation, whatever type it has in
				// the map.
				intent.putExtra("idx", map.get("idx") + "");
				context.startActivity(intent);
				mLoadingDialog.dismiss();
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views, which are looked up once when the row is inflated.
	 */
	public class ViewHolder {
		TextView tv_title;
		TextView tv_type;
		TextView tv_location;
		TextView tv_room;
		TextView tv_price;
		View v_line;
		ImageView iv_pai;
		ImageView iv_ding;
		ImageView iv_wai;

		LinearLayout ll_quan;
		LinearLayout ll_tuan;
		TextView tv_quan_title;
		TextView tv_tuan_title;

		CircularImage iv_logo;

	}

}
