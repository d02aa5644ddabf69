/*
 * Binds a list of UserBean records to timeline_list_item rows, using one of five formats chosen by
 * mType, which is fixed at construction: 0 sport, 1 sleep, 2 heart, 3 sit and 4 weight. getView
 * inflates or reuses a row and stores its ViewHolder in the shared holder field. It then calls the
 * matching helper, which reads that field and fills the row from the bean at the given position.
 * Each mode reads the bean's string fields differently; for example, getType is an icon code for
 * sport but a count of seconds for sit. The helpers parse these fields with Long.valueOf or
 * Double.parseDouble, so a malformed value throws during binding.
 */
package com.fenvatra.sports.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatra.sports.activity.CheckForUpdatesActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.Tools;

import java.util.ArrayList;

/**
 * 时间轴的数据适配器
 * 
 * 
 */
public class TimeLineAdapt extends BaseAdapter {
	/**
	 * Held as passed, not copied; getCount and getItem read it directly, so a null list throws on
	 * the first getCount.
	 */
	private ArrayList<UserBean> mDataLists;
	/**
	 * Holder of the row currently being bound. getView sets it before any helper runs and all five
	 * helpers read it, so the helpers only work when called from getView.
	 */
	private ViewHolder holder;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Display mode; a value outside 0 to 4 leaves the row's freshly inflated or recycled content
	 * unchanged.
	 */
	private int mType;

	public TimeLineAdapt(ArrayList<UserBean> jsonObject, Context context,
			int mType) {
		mDataLists = jsonObject;
		mContext = context;
		this.mType = mType;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not follow an item when the list changes.
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates with attachToRoot false so the parent's layout params apply while the list
		// attaches the row itself; the holder goes into the tag so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.timeline_list_item, parent,
					false);
			holder = new ViewHolder();
			assert convertView != null;
			holder.homeDatetimes = (TextView) convertView
					.findViewById(R.id.home_time);
			holder.homeDataType = (ImageView) convertView
					.findViewById(R.id.home_style);
			holder.sportStep = (TextView) convertView
					.findViewById(R.id.home_sport_step);
			holder.sportKcal = (TextView) convertView
					.findViewById(R.id.home_sport_kcal);
			holder.sportMile = (TextView) convertView
					.findViewById(R.id.home_sport_mile);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// mType never changes after construction, so every recycled row was last bound by the same
		// helper and the views it hides stay hidden.
		if (mType == 0) {
			SportDatas(position);
		} else if (mType == 1) {
			SleepDatas(position);
		} else if (mType == 2) {
			HeartDatas(position);
		} else if (mType == 3) {
			SitDatas(position);
		} else if (mType == 4) {
			WeightDatas(position);
		}
		return convertView;
	}

	/**
	 * 体重记录
	 * 
	 * @param position
	 */
	private void WeightDatas(int position) {
		// Weight rows hide the type icon; getType holds the weight, which is passed with 1 to
		// Tools.decimalTo2 and shown with a kg suffix.
		holder.homeDataType.setVisibility(View.GONE);
		holder.sportStep.setText(new StringBuilder(String.valueOf(Tools
				.decimalTo2(Double.parseDouble(mDataLists.get(position)
						.getType()), 1))).append("kg").toString());
		holder.homeDatetimes.setText(mDataLists.get(position).getDatetime());
		holder.sportMile.setVisibility(View.VISIBLE);
		// The getSex value is shown unchanged with kg appended in the mile view.
		holder.sportMile.setText(new StringBuilder(String.valueOf(mDataLists
				.get(position).getSex())).append("kg").toString());
		// The sign of getCount picks the kcal view's left icon: below zero gives icon_weight_down,
		// above zero icon_weight_up, and exactly zero icon_weight_equal. For example, "-0.5" shows
		// the down icon beside -0.5kg. Bounds are set explicitly because setCompoundDrawables,
		// unlike its WithIntrinsicBounds variant, draws nothing without them.
		double diffw = Double.parseDouble(mDataLists.get(position).getCount());
		if (diffw < 0) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.icon_weight_down);
			drawable.setBounds(0, 0, 32, 32);
			holder.sportKcal.setCompoundDrawables(drawable, null, null, null); // 设置左图标
		} else if (diffw > 0) {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.icon_weight_up);
			drawable.setBounds(0, 0, 32, 32);
			holder.sportKcal.setCompoundDrawables(drawable, null, null, null); // 设置左图标
		} else {
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.icon_weight_equal);
			drawable.setBounds(0, 0, 32, 32);
			holder.sportKcal.setCompoundDrawables(drawable, null, null, null); // 设置左图标
		}
		holder.sportKcal.setText(new StringBuilder(String.valueOf(mDataLists
				.get(position).getCount())).append("kg").toString());
	}

	/**
	 * 静坐记录
	 * 
	 * @param position
	 */
	private void SitDatas(int position) {
		holder.homeDataType.setVisibility(View.GONE);
		// getType holds a duration in seconds, split into hours, minutes and leftover seconds;
		// e.g. 3725 gives h=1, m=2, s=5, and 125 gives h=0, m=2, s=5.
		long Ssecond = Long.valueOf(mDataLists.get(position).getType());
		int h = (int) (Ssecond / 3600);
		int m = (int) ((Ssecond - h * 3600) / 60);
		int s = (int) (Ssecond - h * 3600 - m * 60);
		String time;
		// With no whole hour the hour part is left out, giving only minutes and seconds; otherwise
		// all three parts are joined with their localized unit strings.
		if (h == 0) {
			time = new StringBuilder(String.valueOf(m)).append(
					mContext.getString(R.string.mintine)).append(s)
					.append(mContext.getString(R.string.second)).toString();
			holder.sportStep.setText(time);

			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.ic_general_stopwatch);
			drawable.setBounds(0, 0, 48, 48);
			holder.sportStep.setCompoundDrawables(drawable, null, null, null); // 设置左图标
		} else {
			time = new StringBuilder(String.valueOf(h)).append(
					mContext.getString(R.string.hour1)).append(m)
					.append(mContext.getString(R.string.mintine)).append(s)
					.append(mContext.getString(R.string.second)).toString();
			holder.sportStep.setText(time);

			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.ic_general_stopwatch);
			drawable.setBounds(0, 0, 48, 48);
			holder.sportStep.setCompoundDrawables(drawable, null, null, null); // 设置左图标
		}
		holder.homeDatetimes.setText(mDataLists.get(position).getDatetime());
		// Sit rows hide the kcal view and the type icon; both stay hidden on recycled rows because
		// every row shares the mode.
		holder.sportKcal.setVisibility(View.GONE);
	}

	/**
	 * 心跳记录
	 * 
	 * @param position
	 */
	private void HeartDatas(int position) {
		// isLunarSetting chooses between two drawable sets for the kcal view's icon. Within each
		// set, getType "0" and "1" pick their own icons, and any other value, including null,
		// falls to the third.
		if (CheckForUpdatesActivity.isLunarSetting()) {
			if ("0".equals(mDataLists.get(position).getType())) {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.zheng);
				drawable.setBounds(0, 0, 48, 48);
				holder.sportKcal
						.setCompoundDrawables(drawable, null, null, null); // 设置左图标
			} else if ("1".equals(mDataLists.get(position).getType())) {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.gao);
				drawable.setBounds(0, 0, 48, 48);
				holder.sportKcal
						.setCompoundDrawables(drawable, null, null, null); // 设置左图标
			} else {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.di);
				drawable.setBounds(0, 0, 48, 48);
				holder.sportKcal
						.setCompoundDrawables(drawable, null, null, null); // 设置左图标
			}

		} else {
			if ("0".equals(mDataLists.get(position).getType())) {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.liang_en);
				drawable.setBounds(0, 0, 48, 48);
				holder.sportKcal
						.setCompoundDrawables(drawable, null, null, null); // 设置左图标
			} else if ("1".equals(mDataLists.get(position).getType())) {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.gao_en);
				drawable.setBounds(0, 0, 48, 48);
				holder.sportKcal
						.setCompoundDrawables(drawable, null, null, null); // 设置左图标
			} else {
				Drawable drawable = mContext.getResources().getDrawable(
						R.drawable.di_en);
				drawable.setBounds(0, 0, 48, 48);
				holder.sportKcal
						.setCompoundDrawables(drawable, null, null, null); // 设置左图标
			}

		}

		/* 根据 sex 字段选择心跳的图标 */
		if ("0".equals(mDataLists.get(position).getSex())) {
			holder.homeDataType
					.setImageResource(R.drawable.icon_heart_type0);
		} else {
			holder.homeDataType
					.setImageResource(R.drawable.icon_heart_type1);
		}
		// getContext holds the rate, shown with BPM; the step view's left icon is cleared because
		// heart rows show none.
		holder.sportStep.setText(new StringBuilder(String.valueOf(mDataLists
				.get(position).getContext())).append("BPM").toString());
		holder.sportStep.setCompoundDrawables(null, null, null, null); // 设置左图标
		holder.homeDatetimes.setText(mDataLists.get(position).getDatetime());
	}

	/**
	 * 睡眠记录
	 * 
	 * @param position
	 */
	private void SleepDatas(int position) {
		// The same setting picks between two image sets for the type icon; a getType other than
		// "0", "1" or "2" sets no image, so a recycled row keeps its previous one.
		if (CheckForUpdatesActivity.isLunarSetting()) {
			if ("0".equals(mDataLists.get(position).getType())) {
				holder.homeDataType.setImageResource(R.drawable.you);
			} else if ("1".equals(mDataLists.get(position).getType())) {
				holder.homeDataType
						.setImageResource(R.drawable.liang);
			} else if ("2".equals(mDataLists.get(position).getType())) {
				holder.homeDataType
						.setImageResource(R.drawable.cha);
			}
		} else {
			if ("0".equals(mDataLists.get(position).getType())) {
				holder.homeDataType.setImageResource(R.drawable.you_en);
			} else if ("1".equals(mDataLists.get(position).getType())) {
				holder.homeDataType
						.setImageResource(R.drawable.liang_en);
			} else if ("2".equals(mDataLists.get(position).getType())) {
				holder.homeDataType
						.setImageResource(R.drawable.cha_en);
			}

		}

		holder.homeDatetimes.setText(mDataLists.get(position).getDatetime());

		// getCount holds the duration in seconds, split and formatted as in SitDatas; e.g. 28800
		// gives h=8, m=0, s=0, shown with all three parts.
		long Ssecond = Long.valueOf(mDataLists.get(position).getCount());
		int h = (int) (Ssecond / 3600);
		int m = (int) ((Ssecond - h * 3600) / 60);
		int s = (int) (Ssecond - h * 3600 - m * 60);

		if (h == 0) {
			String time = new StringBuilder(String.valueOf(m)).append(
					mContext.getString(R.string.mintine)).append(s)
					.append(mContext.getString(R.string.second)).toString();
			holder.sportStep.setText(time);
		} else {
			String time = new StringBuilder(String.valueOf(h)).append(
					mContext.getString(R.string.hour1)).append(m)
					.append(mContext.getString(R.string.mintine)).append(s)
					.append(mContext.getString(R.string.second)).toString();
			holder.sportStep.setText(time);
		}
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.ic_general_stopwatch);
		// Unlike the fixed 48-pixel bounds used elsewhere, the stopwatch here is sized to the
		// drawable's own minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		holder.sportStep.setCompoundDrawables(drawable, null, null, null); // 设置左图标
		holder.sportKcal.setVisibility(View.GONE);
	}

	/**
	 * 运动记录
	 * 
	 * @param position
	 */
	private void SportDatas(int position) {
		// getDatetime must contain a space, since split(" ")[1] needs a second token; when the
		// part after the space is 00:00:00, only the part before it is shown.
		if ("00:00:00".equals(mDataLists.get(position).getDatetime()
				.split(" ")[1])) {
			holder.homeDatetimes.setText(mDataLists.get(position).getDatetime()
					.split(" ")[0]);
		} else {
			holder.homeDatetimes.setText(mDataLists.get(position).getDatetime());
		}

		// The mile view with icon_found_line appears only when gpxName is non-null and non-empty,
		// and is hidden otherwise.
		if ((mDataLists.get(position).gpxName == null)
				|| "".equals(mDataLists.get(position).gpxName)) {
			holder.sportMile.setVisibility(View.GONE);
		} else {
			holder.sportMile.setVisibility(View.VISIBLE);
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.icon_found_line);
			drawable.setBounds(0, 0, 64, 64);
			holder.sportMile.setCompoundDrawables(drawable, null, null, null); // 设置左图标
		}

		// getType codes "0" through "8" choose the type icon; any other code sets no image, so a
		// recycled row keeps its previous icon.
		if ("0".equals(mDataLists.get(position).getType())) {
			holder.homeDataType
					.setImageResource(R.drawable.ic_0);
		} else if ("1".equals(mDataLists.get(position).getType())) {
			holder.homeDataType
					.setImageResource(R.drawable.ic_1);
		} else if ("2".equals(mDataLists.get(position).getType())) {
			holder.homeDataType
					.setImageResource(R.drawable.ic_2);
		} else if ("3".equals(mDataLists.get(position).getType())) {
			holder.homeDataType
					.setImageResource(R.drawable.ic_3);
		} else if ("4".equals(mDataLists.get(position).getType())) {
			holder.homeDataType
					.setImageResource(R.drawable.ic_4);
		} else if ("5".equals(mDataLists.get(position).getType())) {
			holder.homeDataType
					.setImageResource(R.drawable.ic_5);
		} else if ("6".equals(mDataLists.get(position).getType())) {
			holder.homeDataType
					.setImageResource(R.drawable.ic_6);
		} else if ("7".equals(mDataLists.get(position).getType())) {
			holder.homeDataType
					.setImageResource(R.drawable.ic_7);
		} else if ("8".equals(mDataLists.get(position).getType())) {
			holder.homeDataType
					.setImageResource(R.drawable.ic_9);
		}
		// getContext is the step count, shown with the yundong_text13 unit string.
		holder.sportStep.setText(new StringBuilder(String.valueOf(mDataLists
				.get(position).getContext())).append(
				mContext.getString(R.string.yundong_text13)).toString());// 步数
		// getCount is divided by 1000 before being passed with 1 to Tools.decimalTo2; e.g. "2500"
		// becomes 2.5 before the call and is followed by yundong_text14.
		holder.sportKcal.setText(new StringBuilder(String.valueOf(Tools
				.decimalTo2(Double
						.parseDouble(mDataLists.get(position).getCount()) / 1000,
						1))).append(mContext.getString(R.string.yundong_text14))
				.toString());
	}

	/**
	 * Caches the row's five child views so reuse skips findViewById; as an inner class, each
	 * instance also holds a reference to the adapter.
	 */
	class ViewHolder {
		TextView homeDatetimes;
		ImageView homeDataType;
		TextView sportStep;
		TextView sportKcal;
		TextView sportMile;
	}
}
