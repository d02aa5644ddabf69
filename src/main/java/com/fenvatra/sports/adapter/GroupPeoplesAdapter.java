/*
 * Lists the members of a group, with name, rank, area text and head image, and reuses row views
 * through a ViewHolder. Head images go through one ImageLoader created with the adapter, which
 * takes the URL and the target ImageView. getView only builds the URL and hands it over.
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
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.ImageLoader;

import java.util.ArrayList;

public class GroupPeoplesAdapter extends BaseAdapter{
	/**
	 * 当前的ListView中的适配器中的数据
	 */
	private ArrayList<UserBean> mGroupPeoplesLists;
	private Context mContext;
	private ImageLoader mImageLoader;
	
	public GroupPeoplesAdapter(ArrayList<UserBean> mGroupPeoplesLists,
			Context context) {
		super();
		this.mGroupPeoplesLists = mGroupPeoplesLists;
		this.mContext = context;
		// A single loader serves every row, so all binds share its state.
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return mGroupPeoplesLists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mGroupPeoplesLists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids follow list order.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.group_peoples_listitem, arg2,false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.groupPeoplesName = (TextView) convertView
					.findViewById(R.id.group_peoples_name);
			holder.groupPeoplesScoreRank = (TextView) convertView
					.findViewById(R.id.group_peoples_score_rank);
			holder.groupPeoplesHead = (ImageView) convertView
					.findViewById(R.id.group_peoples_head);
			holder.groupPeoplesArea = (TextView) convertView
					.findViewById(R.id.group_peoples_area);
			convertView.setTag(holder);
		} else {
			holder =  (ViewHolder)convertView.getTag();
		}
		holder.groupPeoplesName.setText(mGroupPeoplesLists.get(position).getName());
		// The rank line joins the team_rank1 string, a colon and the rank. For example, a label
		// "Rank" and a rank "3" give "Rank:3".
		holder.groupPeoplesScoreRank.setText(mContext.getString(R.string.team_rank1)+":"+mGroupPeoplesLists.get(position).getRank());
		// The area line shows the bean's context field.
		holder.groupPeoplesArea.setText(mGroupPeoplesLists.get(position).getContext());
		// Group heads use TEAM_IMAGEURL as the URL prefix, while the other user lists use
		// IMAGE_URI.
		mImageLoader.DisplayImage(URLConst.TEAM_IMAGEURL+mGroupPeoplesLists.get(position).getFace(), holder.groupPeoplesHead);
		return convertView;
	}

	/**
	 * Caches the row's views as the row's tag.
	 */
	class ViewHolder {
		private TextView groupPeoplesName;
		private TextView groupPeoplesScoreRank;
		private ImageView groupPeoplesHead;
		private TextView groupPeoplesArea;
		
	}

}
