package com.fenvatra.sports.time;

import android.content.Context;
import android.view.View;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.util.Tools;

/**
 * The date picker of layout timepicker: year, month and day wheels; the day wheel follows the
 * length of the picked month. The hour and min wheels are not used.
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/** Screen height in pixels; sizes the text of the wheels. */
	public int screenheight;

	public WheelMain(View view, Context context) {
		this.view = view;
	}

	/** month is zero-based, as Calendar.MONTH. */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setAdapter(new NumericWheelAdapter(1, Tools.getMaxDay(year, month + 1)));
		wv_day.setCyclic(true);
		wv_day.setCurrentItem(day - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int maxDay = Tools.getMaxDay(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1);
				wv_day.setAdapter(new NumericWheelAdapter(1, maxDay));
				if (wv_day.getCurrentItem() > maxDay - 1) {
					wv_day.setCurrentItem(maxDay - 1);
				}
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
		int textSize = screenheight / 100 * 3;
		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_day.setTextSize(textSize);
		view.findViewById(R.id.hour).setVisibility(View.GONE);
		view.findViewById(R.id.min).setVisibility(View.GONE);
	}

	/** The picked date as "yyyy/M/d". */
	public String getTime() {
		return (wv_year.getCurrentItem() + START_YEAR) + "/" + (wv_month.getCurrentItem() + 1) + "/"
				+ (wv_day.getCurrentItem() + 1);
	}

	/** The numbers min..max. */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int min, max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(max).length();
		}
	}
}
