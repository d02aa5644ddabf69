/*
 * Stacks the header, the single content child and the footer vertically, and moves all three by
 * the header's top margin. A margin of -headerHeight shows only content, 0 shows the whole header,
 * and -(headerHeight + footerHeight) lifts the content to reveal the footer. onInterceptTouchEvent
 * takes over a move once isRefreshViewScroll sees the content at an end. onTouchEvent then drags
 * the margin and on release starts a refresh or springs back. mRefreshing blocks new pulls until
 * the matching complete method runs.
 */
package com.fenvatra.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;

/**
 * Wraps one AdapterView or ScrollView child. Pulling down at the top shows the header (refresh),
 * pulling up at the bottom shows the footer (load more). Both move by the header's top margin.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_DOWN = 1, PULL_UP = 2;
	private View mHeader, mFooter, mContent;
	private int mHeaderHeight, mFooterHeight;
	private ImageView mHeaderImage, mFooterImage;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mFooterText;
	/**
	 * mPullState is 0 when no pull is under way, otherwise PULL_DOWN or PULL_UP;
	 * isRefreshViewScroll sets it and release clears it.
	 */
	private int mLastY, mPullState;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the only child from XML. It is read before the header and footer are
		// added, so index 0 still refers to it.
		mContent = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeader = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress.setVisibility(View.GONE);
		// Measuring with unspecified specs gives the header's natural height before layout; that
		// height is the hidden offset.
		mHeader.measure(0, 0);
		mHeaderHeight = mHeader.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		// Index 0 puts the header above the content, and its negative margin hides it above the
		// top edge.
		addView(mHeader, 0, params);
		mFooter = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterImage = (ImageView) mFooter.findViewById(R.id.pull_to_load_image);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooter.findViewById(R.id.pull_to_load_text);
		mFooterProgress.setVisibility(View.GONE);
		mFooter.measure(0, 0);
		mFooterHeight = mFooter.getMeasuredHeight();
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			return isRefreshViewScroll(y - mLastY);
		}
		return false;
	}

	/** Whether a move of deltaY starts a pull: down with the content at its top, up at its end. */
	private boolean isRefreshViewScroll(int deltaY) {
		// Moves under the touch slop, and any move while refreshing, are left to the content.
		if (mRefreshing || Math.abs(deltaY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			return false;
		}
		if (mContent instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) mContent;
			View first = list.getChildAt(0), last = list.getChildAt(list.getChildCount() - 1);
			// An empty list counts as being at its top, so pull-down works with no rows; pull-up
			// needs a visible last row whose bottom is within the list.
			if (deltaY > 0 && (first == null || list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop())) {
				mPullState = PULL_DOWN;
				return true;
			}
			if (deltaY < 0 && last != null && list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight()) {
				mPullState = PULL_UP;
				return true;
			}
		} else if (mContent instanceof ScrollView) {
			ScrollView scroll = (ScrollView) mContent;
			if (deltaY > 0 && scroll.getScrollY() == 0) {
				mPullState = PULL_DOWN;
				return true;
			}
			View child = scroll.getChildAt(0);
			// The ScrollView is at its bottom when its child's height fits within the visible
			// height plus the scroll, so a child shorter than the view always qualifies.
			if (deltaY < 0 && child != null && child.getMeasuredHeight() <= scroll.getHeight() + scroll.getScrollY()) {
				mPullState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (mRefreshing) {
			return true;
		}
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached without onInterceptTouchEvent when no child took the touch.
			if (mPullState == 0 && !isRefreshViewScroll(y - mLastY)) {
				break;
			}
			// Half the finger movement is applied, so the header follows at half speed: a 120 px
			// pull moves the margin by 60 px.
			int margin = getHeaderTopMargin() + (y - mLastY) / 2;
			mLastY = y;
			if (mPullState == PULL_DOWN) {
				// Pull-down never hides the header beyond its start, and the label flips to
				// release once the header is fully shown at margin 0.
				setHeaderTopMargin(Math.max(margin, -mHeaderHeight));
				boolean release = margin >= 0;
				mHeaderText.setText(release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				mHeaderImage.setRotation(release ? 180 : 0);
			} else if (mPullState == PULL_UP) {
				// Pull-up keeps the margin at or below -headerHeight and offers release once the
				// content has risen by the whole footer height.
				setHeaderTopMargin(Math.min(margin, -mHeaderHeight));
				boolean release = margin <= -(mHeaderHeight + mFooterHeight);
				mFooterText.setText(release ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
				mFooterImage.setRotation(release ? 180 : 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// This reuses the margin variable from the MOVE case, which shares the switch block's
			// scope.
			margin = getHeaderTopMargin();
			// The margin decides on release: a fully shown header or footer locks in place and
			// fires its hook, and anything less springs back to -headerHeight.
			if (mPullState == PULL_DOWN && margin >= 0) {
				mRefreshing = true;
				setHeaderTopMargin(0);
				mHeaderImage.setVisibility(View.GONE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				onHeaderRefresh();
			} else if (mPullState == PULL_UP && margin <= -(mHeaderHeight + mFooterHeight)) {
				mRefreshing = true;
				setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
				mFooterImage.setVisibility(View.GONE);
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				onFooterRefresh();
			} else {
				setHeaderTopMargin(-mHeaderHeight);
			}
			mPullState = 0;
			break;
		}
		return true;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeader.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
		params.topMargin = margin;
		mHeader.setLayoutParams(params);
	}

	protected void onHeaderRefresh() {
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	protected void onFooterRefresh() {
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * Callers must call this after a header refresh finishes; until then mRefreshing blocks new
	 * pulls and the header stays open.
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderImage.setRotation(0);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mRefreshing = false;
	}

	public void onFooterRefreshComplete() {
		// Sets the same margin as the header path, which also hides the footer again.
		setHeaderTopMargin(-mHeaderHeight);
		mFooterImage.setRotation(0);
		mFooterImage.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
		mRefreshing = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
