// Stand-in for the SlideExpandableListView library's com.tjerkw.slideexpandable.library.ActionSlideExpandableListView:
// a ListView whose rows' expandable_toggle_button shows or hides the row's expandable view (one row open at a
// time), and whose action buttons report clicks to the OnActionClickListener.
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvatra.sports.R;

public class ActionSlideExpandableListView extends ListView {
	private OnActionClickListener mListener;
	private int[] mButtonIds = new int[0];
	private int mExpanded = -1;
	private BaseAdapter mRows;

	public interface OnActionClickListener {
		void onClick(View itemView, View clickedView, int position);
	}

	private final OnClickListener mClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (v.getId() == R.id.expandable_toggle_button) {
				mExpanded = mExpanded == position ? -1 : position;
				mRows.notifyDataSetChanged();
			} else if (mListener != null) {
				mListener.onClick(getChildAt(position - getFirstVisiblePosition()), v, position);
			}
		}
	};

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
		mListener = listener;
		mButtonIds = buttonIds;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		mRows = new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = adapter.getView(position, convertView, parent);
				// Shows or hides the expandable view at once, while the library slides it open and
				// shut with an animation.
				row.findViewById(R.id.expandable).setVisibility(position == mExpanded ? VISIBLE : GONE);
				row.findViewById(R.id.expandable_toggle_button).setOnClickListener(mClick);
				for (int id : mButtonIds) {
					View button = row.findViewById(id);
					if (button != null) {
						button.setOnClickListener(mClick);
					}
				}
				return row;
			}
		};
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				mRows.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				mRows.notifyDataSetInvalidated();
			}
		});
		super.setAdapter(mRows);
	}
}
