/*
 * Shows each FriendsInfo record as a row of the request_friends_item layout, with its head icon
 * and name. ListView row recycling is handled through a ViewHolder kept as each row's tag. The
 * constructor also reads the "mid" user id from the "userinfo" preferences.
 */
package com.fenvatra.sports.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.ImageLoader;

import java.util.List;

public class MyRequestListAdapter extends BaseAdapter{
	public Context context;
	private LayoutInflater mInflater = null;
	private List<FriendsInfo> request_list;
	private ImageLoader imageLoader;
	public String friendsChecked = URLConst.FRIEND_CHECK;
	public String URL,mid;
	private SharedPreferences preferences;

	public int position;
	/**
	 * The list is held by reference and not copied, so entries the caller adds or removes appear
	 * once the adapter is notified.
	 */
	public MyRequestListAdapter(Context context, List<FriendsInfo> list){
		this.context = context;
		this.request_list = list;
		imageLoader=new ImageLoader(context);
		mInflater=LayoutInflater.from(context);
		preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mid = preferences.getString("mid", "");

	}
	@Override
	public int getCount() {
		return request_list.size();
	}

	@Override
	public Object getItem(int position) {
		return request_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is used as the id, so an item's id changes when earlier items are removed.
		return  position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.position = position;
		ViewHolder viewHolder = null;

		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child views are looked up once and cached in the tag; recycled rows reuse that holder.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.request_friends_item, null);

			viewHolder.img = (ImageView)convertView.findViewById(R.id.friends_request_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.friends_request_name);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The icon and the name are both set on every call because a recycled row still shows the
		// last item bound to it.
		imageLoader.DisplayImage(request_list.get(position).getHeadIcon(), viewHolder.img);
		viewHolder.name.setText(request_list.get(position).getName());

		return convertView;
	}
	static class ViewHolder{
		public ImageView img;
		public TextView name;
		public ImageView detail;
	}
}
