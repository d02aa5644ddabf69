package com.fenvatra.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports its scrollX once a scroll started by startScrollerTask has stopped.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
	private static final int DELAY = 100;
	private OnScrollStopListner mListener;
	private int mLastX;

	private final Runnable mScrollerTask = new Runnable() {
		@Override
		public void run() {
			if (mLastX == getScrollX()) {
				if (mListener != null) {
					mListener.onScrollChange(mLastX);
				}
			} else {
				mLastX = getScrollX();
				postDelayed(this, DELAY);
			}
		}
	};

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Polls scrollX every 100 ms until it stays the same, then reports it. */
	public void startScrollerTask() {
		mLastX = getScrollX();
		removeCallbacks(mScrollerTask);
		postDelayed(mScrollerTask, DELAY);
	}

	public void setOnScrollStopListner(OnScrollStopListner listener) {
		mListener = listener;
	}

	public interface OnScrollStopListner {
		void onScrollChange(int scrollX);
	}
}
