package com.fenvatra.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrollY once a scroll started by startScrollerTask has stopped.
 */
public class ObservableScrollView extends ScrollView {
	private static final int DELAY = 100;
	private OnScrollStopListner mListener;
	private int mLastY;

	private final Runnable mScrollerTask = new Runnable() {
		@Override
		public void run() {
			if (mLastY == getScrollY()) {
				if (mListener != null) {
					mListener.onScrollChange(mLastY);
				}
			} else {
				mLastY = getScrollY();
				postDelayed(this, DELAY);
			}
		}
	};

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Polls scrollY every 100 ms until it stays the same, then reports it. */
	public void startScrollerTask() {
		mLastY = getScrollY();
		removeCallbacks(mScrollerTask);
		postDelayed(mScrollerTask, DELAY);
	}

	public void setOnScrollStopListner(OnScrollStopListner listener) {
		mListener = listener;
	}

	public interface OnScrollStopListner {
		void onScrollChange(int scrollY);
	}
}
