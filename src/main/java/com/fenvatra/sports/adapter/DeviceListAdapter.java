/*
 * Shows DeviceListItem entries as rows whose text comes from message and whose background is one
 * of nine colours chosen by bg_Order. Rows are recycled without a holder, so each bind looks up
 * both views again.
 */
package com.fenvatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.entity.DeviceListItem;

import java.util.ArrayList;

/**
 * The Bluetooth sync log. Each row shows a message on the background its bg_Order picks, so
 * consecutive lines differ.
 */
public class DeviceListAdapter extends BaseAdapter {
	/**
	 * bg_Order wraps around this table of nine colours. For example, bg_Order 10 gives index 1,
	 * list_item_color2.
	 */
	private static final int[] BACKGROUNDS = { R.color.list_item_color1, R.color.list_item_color2,
			R.color.list_item_color3, R.color.list_item_color4, R.color.list_item_color5, R.color.list_item_color6,
			R.color.list_item_color7, R.color.list_item_color8, R.color.list_item_color9 };
	private LayoutInflater mInflater;
	private ArrayList<DeviceListItem> list;

	public DeviceListAdapter(Context context, ArrayList<DeviceListItem> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
		}
		DeviceListItem item = list.get(position);
		// bg_Order must be non-negative: Java's % keeps the sign of its left operand, so only
		// values of 0 or more land in 0–8.
		convertView.findViewById(R.id.list_child).setBackgroundResource(BACKGROUNDS[item.bg_Order % BACKGROUNDS.length]);
		((TextView) convertView.findViewById(R.id.chat_msg)).setText(item.message);
		return convertView;
	}
}
