/*
 * Shows the activity list, binding each bean to a row with a cover image, type icon, name,
 * participant count, intro text and status line. Tapping a row opens a web details screen when
 * rank is "0" and the native details screen otherwise, passing route and target data. The status
 * line comes from the bean's score. Reaching the ended state sets endaddr to "1", which later taps
 * forward as "hasend".
 */
package com.fenvatra.sports.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.ActivitysDetailsActivity;
import com.fenvatra.sports.activity.ActivitysDetailsWebActivity;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.ImageLoader;

import java.util.ArrayList;

/**
 * 活动主页
 */
public class ActivitysActivityAdpt extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<UserBean> mBeans;
	/**
	 * One loader per adapter, used for every row's cover image.
	 */
	private ImageLoader mImageLoader;

	public ActivitysActivityAdpt(ArrayList<UserBean> beans, Context context) {
		mBeans = beans;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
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

	@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.activity_activity_item,
					null);
			holder = new ViewHolder();
			holder.wayDetails = (LinearLayout) convertView
					.findViewById(com.fenvatra.sports.activity.R.id.activity_details);
			holder.wayseachImage = (ImageView) convertView
					.findViewById(com.fenvatra.sports.activity.R.id.activity_image);
			holder.coverImage = (ImageView) convertView
					.findViewById(com.fenvatra.sports.activity.R.id.activity_cover_image);
			holder.wayseachName = (TextView) convertView
					.findViewById(com.fenvatra.sports.activity.R.id.activity_name);
			holder.wayseachTime = (TextView) convertView
					.findViewById(com.fenvatra.sports.activity.R.id.activity_people);
			holder.activityCont = (TextView) convertView
					.findViewById(com.fenvatra.sports.activity.R.id.activity_cont);
			holder.countDownTime = (TextView) convertView
					.findViewById(com.fenvatra.sports.activity.R.id.activity_counttime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, not only on inflate, so a recycled row opens the item now at this
		// position.
		holder.wayDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rank "0" opens the web page with only the activity id; other ranks pass flag as
				// the route, gpxName as the route map and lat/lon as the target.
				if ("0".equals(mBeans.get(position).getRank())) {
					Intent intent = new Intent(mContext,
							ActivitysDetailsWebActivity.class);
					intent.putExtra("activityId", mBeans.get(position).getId());
					mContext.startActivity(intent);
				} else {
					// 跳转详情
					Intent detailIntent = new Intent(mContext,
							ActivitysDetailsActivity.class);
					detailIntent.putExtra("activityId", mBeans.get(position)
							.getId());
					detailIntent.putExtra("wayline", mBeans.get(position)
							.getFlag());
					detailIntent.putExtra("waylinemap", mBeans.get(position)
							.getGpxName());
					detailIntent.putExtra("targetLat", mBeans.get(position)
							.getLat());
					detailIntent.putExtra("targetLon", mBeans.get(position)
							.getLon());
					// hasend is added only when endaddr is "1", which the ended-status branch
					// below sets.
					if ("1".equals(mBeans.get(position).getEndaddr())) {
						detailIntent.putExtra("hasend", "1");
					}
					mContext.startActivity(detailIntent);
				}
			}
		});

		holder.activityCont.setText(mBeans.get(position).getBinlat());// 活动介绍
		String imageUrl = URLConst.ACTIVITY_COVER
				+ mBeans.get(position).getFace();
		// 小图标(cover)
		mImageLoader.DisplayImage(imageUrl, holder.coverImage);

		// Type "0" gives ic_1, "1" gives ic_2, and any other value, including null, gives ic_5.
		if ("0".equals(mBeans.get(position).getType())) {
			holder.wayseachImage
					.setImageResource(R.drawable.ic_1);
		} else if ("1".equals(mBeans.get(position).getType())) {
			holder.wayseachImage
					.setImageResource(R.drawable.ic_2);
		} else {
			holder.wayseachImage
					.setImageResource(R.drawable.ic_5);
		}
		holder.wayseachName.setText(mBeans.get(position).getName());
		// The mid field is shown as the participant count after the activity_people label, e.g.
		// the label followed by "12".
		holder.wayseachTime.setText(mContext
				.getString(com.fenvatra.sports.activity.R.string.activity_people)
				+ mBeans.get(position).getMid());

		// A null datetime hides the status line; otherwise score decides its text and colour.
		String curTime = mBeans.get(position).getDatetime();
		// 1.活动时间
		if (curTime == null) {
			holder.countDownTime.setVisibility(View.GONE);
		} else {
			holder.countDownTime.setVisibility(View.VISIBLE);
			// Score "0" means started (orange), "1" means ended (gray), other non-empty text is
			// shown as it is in green at 14sp, and an empty score blanks the text.
			if ("0".equals(mBeans.get(position).getScore())) {
				holder.countDownTime.setTextColor(mContext.getResources()
						.getColor(R.color.orange));
				holder.countDownTime.setText(com.fenvatra.sports.activity.R.string.has_starting);
			} else if ("1".equals(mBeans.get(position).getScore())) {
				// 活动结束
				holder.countDownTime.setTextColor(mContext.getResources()
						.getColor(R.color.gray));
				holder.countDownTime.setText(com.fenvatra.sports.activity.R.string.has_end);
				// only notify once, otherwise every redraw would trigger another one
				if (!"1".equals(mBeans.get(position).getEndaddr())) {
					// Marking the bean here and redrawing is what lets the click handler add
					// hasend for this activity.
					mBeans.get(position).setEndaddr("1");
					notifyDataSetChanged();
				}
			} else {
				if (!"".equals(mBeans.get(position).getScore())) {
					holder.countDownTime.setTextColor(mContext.getResources()
							.getColor(com.fenvatra.sports.activity.R.color.green));
					holder.countDownTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							14);
					holder.countDownTime
							.setText(mBeans.get(position).getScore());
				} else {
					holder.countDownTime.setText("");
				}
			}
		}
		return convertView;
	}

	/**
	 * Keeps the row's child views on the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout wayDetails;
		ImageView wayseachImage;// 活动类型（微动图标）
		ImageView coverImage;// 活动图片（cover）
		TextView wayseachName;// 活动名
		TextView wayseachTime;// 参与人数
		TextView countDownTime;// 倒计时--活动开始文字提醒
		TextView activityCont;// 活动介绍
	}
}
