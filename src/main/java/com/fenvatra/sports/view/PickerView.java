/*
 * Draws up to seven rows around mSelected, shifted by mMoveLen, the drag in pixels not yet turned
 * into a change of selection. onTouchEvent feeds mMoveLen and steps mSelected whenever the drag
 * passes half a row, and onDraw sizes and fades each row by its distance from the centre. setData
 * resets both values.
 */
package com.fenvatra.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical text picker. Dragging moves the items; on release it snaps to the item at the
 * centre and reports it if it differs from the one selected when the touch began.
 */
public class PickerView extends View {
	private static final int VISIBLE_ROWS = 5;
	private List<String> mData = new ArrayList<String>();
	private int mSelected, mSelectedAtDown;
	private float mMoveLen, mLastY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.BLACK);
	}

	/** Shows data with the item at selectedIndex in the centre. */
	public void setData(List<String> data, int selectedIndex) {
		mData = data;
		mSelected = selectedIndex;
		mMoveLen = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = getHeight() / (float) VISIBLE_ROWS;
		float centre = getHeight() / 2f;
		// One extra row beyond the five visible ones is drawn at each end, so rows sliding in
		// during a drag already show; indexes outside the data are skipped.
		for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			float y = centre + i * rowHeight + mMoveLen;
			// Items shrink and fade towards the edges.
			float scale = Math.max(0f, 1f - Math.abs(y - centre) / centre);
			// At the centre the text is 0.8 of a row high and fully opaque; in a 500 px view a row
			// at y 150 has scale 1 - 100/250 = 0.6, so size 64 and alpha 185.
			mPaint.setTextSize(rowHeight * (0.4f + 0.4f * scale));
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mData.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float rowHeight = getHeight() / (float) VISIBLE_ROWS;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mSelectedAtDown = mSelected;
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// Each half row of drag moves the selection one step (down selects an earlier item)
			// and rebases mMoveLen by a full row, so it stays within half a row; at either end the
			// loop stops and leftover drag only offsets the drawing.
			while (mMoveLen > rowHeight / 2 && mSelected > 0) {
				mSelected--;
				mMoveLen -= rowHeight;
			}
			while (mMoveLen < -rowHeight / 2 && mSelected < mData.size() - 1) {
				mSelected++;
				mMoveLen += rowHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mSelected != mSelectedAtDown && mSelectListener != null) {
				mSelectListener.onSelect(mData.get(mSelected));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
