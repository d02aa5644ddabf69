/*
 * Binds friend search results to rows with a head icon and a name. It follows the holder pattern:
 * the two views are found once on inflation, stored as the row's tag and reused when ListView
 * recycles the row. The list reference is kept as given.
 */
package com.fenvatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.ImageLoader;

import java.util.List;

/**
 * The results of a friend search: head icon and name.
 */
public class ShowSearchedFriendAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FriendsInfo> list;
	private ImageLoader imageLoader;

	public ShowSearchedFriendAdapter(Context context, List<FriendsInfo> list) {
		this.list = list;
		imageLoader = new ImageLoader(context);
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
		ViewHolder viewHolder = null;
		// Only a new row is inflated and gets a holder. A recycled row already carries the holder
		// set here.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_friends_list_item, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.search_friends_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.search_friends_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both the icon and the name are set on every bind, because a recycled row still holds the
		// values of the position it showed before.
		imageLoader.DisplayImage(list.get(position).getHeadIcon(), viewHolder.img);
		viewHolder.name.setText(list.get(position).getName());
		return convertView;
	}

	static class ViewHolder {
		public ImageView img;
		public TextView name;
	}
}
