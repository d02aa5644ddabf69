/*
 * Lays out adapter rows side by side, shifted left by the pixel offset mOffset that drags change.
 * Each layout pass returns every child to mRecycled, clamps the offset and then asks the adapter
 * for each position inside the width, passing it recycled views. The data observer and gesture
 * listener only adjust the offset and request layout, and taps are mapped back to positions
 * through mFirstPosition.
 */
package com.fenvatra.sports.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;

/**
 * A horizontally scrolling list. Rows are as wide as the first one; only the rows in sight are
 * attached, and rows that leave are handed back to the adapter as convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * mOffset is the scroll distance in pixels from the first row's left edge; mFirstPosition is
	 * the adapter position of child 0 after the last layout.
	 */
	private int mOffset, mFirstPosition;
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mOffset = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		mOffset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector and none is dispatched to children, so clicks
		// come only from onSingleTapUp.
		return mGesture.onTouchEvent(ev);
	}

	private View obtainView(int position, int height) {
		// poll returns null when nothing is recycled, which lets the adapter inflate a new view.
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		return child;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount(), width = right - left, height = bottom - top;
		// The first row is measured only to learn the row width, then put back at the head of
		// mRecycled so the loop below reuses it.
		View first = obtainView(Math.min(mFirstPosition, count - 1), height);
		int rowWidth = Math.max(1, first.getMeasuredWidth());
		mRecycled.addFirst(first);
		// Clamps the offset to 0 through count*rowWidth - width; when all rows fit, that bound is
		// negative and max makes it 0. With 10 rows of 100 px in a 300 px view, the offset stays
		// within 0-700.
		mOffset = Math.max(0, Math.min(mOffset, count * rowWidth - width));
		mFirstPosition = mOffset / rowWidth;
		// Stops at the first row whose left edge reaches the right edge: with offset 150 and row
		// width 100, positions 1 to 4 go at x = -50, 50, 150 and 250.
		for (int position = mFirstPosition; position < count && position * rowWidth - mOffset < width; position++) {
			View child = obtainView(position, height);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			int x = position * rowWidth - mOffset;
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}
}
