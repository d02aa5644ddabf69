/*
 * Swaps the parent's listener types. It overrides the protected onHeaderRefresh and
 * onFooterRefresh hooks to call listeners that receive this view as a PullToFootRefreshView.
 * Listeners given through the parent's own setters are not called, because both hooks are
 * overridden here.
 */
package com.fenvatra.sports.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullToRefreshView with its own listener types, for the screens that implement these.
 */
public class PullToFootRefreshView extends PullToRefreshView {
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToFootRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onHeaderRefresh() {
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	@Override
	protected void onFooterRefresh() {
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToFootRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToFootRefreshView view);
	}
}
