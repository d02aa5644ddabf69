/*
 * Shows FriendsInfo records as rank_listview_item rows with photo, name, a level label and rank
 * text. A marker image appears only on rows whose id equals the "mid" user id read from the
 * "userinfo" preferences when the adapter is built. Rows are recycled through a ViewHolder kept as
 * the view tag.
 */
package com.fenvatra.sports.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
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

public class RankAdapter extends BaseAdapter {

	private List<FriendsInfo> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private SharedPreferences sp;
	private String mid;
	Context context;
	/**
	 * The stored id is read once here, so a later change to it shows only in a newly built
	 * adapter.
	 */
	public RankAdapter(Context context,List<FriendsInfo> list) {
		this.list = list;
		this.context = context;
		imageLoader=new ImageLoader(context);
		inflater=LayoutInflater.from(context);
		sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mid = sp.getString("mid", "");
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

		// Child views are looked up only when a new row is inflated; a recycled row gets them back
		// from its tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.rank_listview_item, null);

			viewHolder.img = (ImageView) convertView.findViewById(R.id.rank_friends_photo);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.rank_friends_name);
			viewHolder.tv_level = (TextView)convertView.findViewById(R.id.rank_friends_level);
			viewHolder.tv_rank = (TextView)convertView.findViewById(R.id.rank_text);
			viewHolder.me_iv = (ImageView) convertView.findViewById(R.id.me_iv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// When no id is stored, mid is the empty string, so the marker shows only on a record
		// whose id is also empty.
		if(list.get(position).getId().equals(mid)){
			Log.e("mmmmm", "hahaha");
			// Both branches set visibility because a recycled row keeps the marker state left by
			// its previous item.
			viewHolder.me_iv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.me_iv.setVisibility(View.GONE);
		}

		imageLoader.DisplayImage(list.get(position).getHeadIcon(), viewHolder.img);
		viewHolder.tv_name.setText(list.get(position).getName());
		// The friends_level string and the record's level are joined directly, with no separator
		// added between them.
		viewHolder.tv_level.setText(context.getResources().getString(R.string.friends_level)+list.get(position).getLevel());
		viewHolder.tv_rank.setText(list.get(position).getRank());

		return convertView;
	}

	static class ViewHolder{
		public ImageView img;
		public TextView tv_name;
		public TextView tv_level;
		public TextView tv_rank;
		public ImageView me_iv;
	}
}
