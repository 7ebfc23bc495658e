/*
 * Each row shows one string and sets its own click listener. A click sends a Message whose what is
 * the flag given at construction and whose Bundle holds the row index under "selIndex". Several
 * lists can share one handler and be told apart by their flags.
 */
package com.example.bridge.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.microdisk.R;

import java.util.List;

/**
 * 筛选弹出框的列表：点中一行时向 handler 发送 what 为 flag 的消息，Bundle 中 "selIndex" 为行号
 */
public class PopWindowAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<String> list;
	private int flag;

	public PopWindowAdapter(Context context, Handler handler, List<String> list, int flag) {
		this.context = context;
		this.handler = handler;
		this.list = list;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final so the click listener below can capture it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row; the ListView attaches it.
			convertView = LayoutInflater.from(context).inflate(R.layout.floor_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.sortorder_item)).setText(list.get(position));
		// A new listener is set on every bind, so a recycled row reports its current position
		// rather than the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(flag);
				Bundle bundle = new Bundle();
				bundle.putInt("selIndex", position);
				msg.setData(bundle);
				// The message is queued on the handler's thread, so the selection is handled there
				// and not inside this click.
				msg.sendToTarget();
			}
		});
		return convertView;
	}
}
