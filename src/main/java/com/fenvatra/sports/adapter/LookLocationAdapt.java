/*
 * Lists group members for the member-location screen, each row showing a name and a head image.
 * Rows are inflated once and reused through a ViewHolder. The head URL is IMAGE_URI plus the
 * bean's face value, and it is passed with the row's ImageView to one shared ImageLoader.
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

import java.util.List;

/**
 * 查看成员位置页面
 * 
 */

public class LookLocationAdapt extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserBean> mBeans;
	private Context mContext;
	private String mImageUrl;
	private ImageLoader mImageLoader;

	public LookLocationAdapt(List<UserBean> mBeans, Context mContext) {
		super();
		this.mBeans = mBeans;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		// A single loader serves every row, so all binds share its state.
		mImageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.looklocation_listitem, null);
			holder = new ViewHolder();
			holder.mbemberHead = (ImageView) convertView.findViewById(R.id.mbember_head);
			holder.mbemberName = (TextView) convertView.findViewById(R.id.mbember_nick);
				
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mbemberName.setText(mBeans.get(position).getName());
		// The URL is kept in a field that each bind overwrites, and only the current call uses it.
		mImageUrl = URLConst.IMAGE_URI
				+ mBeans.get(position).getFace();
		mImageLoader.DisplayImage(mImageUrl, holder.mbemberHead);
		return convertView;
	}

	/**
	 * Caches the row's views as the row's tag, so reused rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView mbemberHead;
		private TextView mbemberName;
	}

}
