/*
 * Adapts a list of UserBean to a grid of image cells. Each cell's thumbnail is loaded from the
 * thumbnails URL with the bean's face value appended. New cells are inflated once, and recycled
 * cells get only a new image request.
 */
package com.fenvatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of an activity's photos. Each bean's face is the photo's file name; the grid shows its
 * thumbnail.
 */
public class ActivityImagesAdapt extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<UserBean> mBeans;
	private ImageLoader mImageLoader;

	/**
	 * Takes the list first and the context second. The list reference is kept as given, so later
	 * changes to it show after notifyDataSetChanged.
	 */
	public ActivityImagesAdapt(ArrayList<UserBean> mBeans, Context mContext) {
		this.mBeans = mBeans;
		mInflater = LayoutInflater.from(mContext);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activityimages_giard_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.activity_image_item);
		// The load is requested on every bind, not only on inflation, because a recycled cell
		// still shows the previous position's photo.
		mImageLoader.DisplayImage(URLConst.ACTIVITY_PHOTOSTHUMBS + mBeans.get(position).getFace(), image);
		return convertView;
	}
}
