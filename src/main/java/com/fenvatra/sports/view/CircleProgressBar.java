/*
 * Draws a ring whose arc shows mProgress out of mMax, starting at twelve o'clock. The constructor
 * reads colours, widths, style and the percentage switch from the CircleProgressBar styleable.
 * setProgress clamps the value, schedules a redraw and notifies the listener, while setMax and
 * reset only redraw. onDraw recomputes everything from the fields on each pass.
 */
package com.fenvatra.sports.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.entity.OnProgressListener;

/**
 * A progress ring: a full circle in roundColor with an arc in roundProgressColor for
 * progress/max. Every change is reported to the listener, and reaching max as complete.
 */
public class CircleProgressBar extends View {
	/** Values of the style attribute. */
	private static final int STROKE = 0, FILL = 1;
	private int mMax, mProgress;
	private int mRoundColor, mProgressColor, mTextColor, mStyle;
	private float mRoundWidth, mTextSize;
	private boolean mTextIsDisplayable;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private OnProgressListener mListener;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		mMax = a.getInteger(R.styleable.CircleProgressBar_max, 100);
		mRoundColor = a.getColor(R.styleable.CircleProgressBar_roundColor, Color.LTGRAY);
		mProgressColor = a.getColor(R.styleable.CircleProgressBar_roundProgressColor, Color.GREEN);
		mRoundWidth = a.getDimension(R.styleable.CircleProgressBar_roundWidth, 10);
		mTextColor = a.getColor(R.styleable.CircleProgressBar_textColor, Color.BLACK);
		mTextSize = a.getDimension(R.styleable.CircleProgressBar_textSize, 30);
		mTextIsDisplayable = a.getBoolean(R.styleable.CircleProgressBar_textIsDisplayable, false);
		mStyle = a.getInt(R.styleable.CircleProgressBar_style, STROKE);
		a.recycle();
	}

	public void setMax(int max) {
		mMax = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		// Only the upper bound is clamped, so with max 100 a call of setProgress(130) stores 100
		// and counts as complete.
		mProgress = Math.min(progress, mMax);
		postInvalidate();
		if (mListener != null) {
			mListener.onProgress(mProgress);
			// onComplete fires on every call at or above max, not just the first, so repeated
			// calls at max repeat it.
			if (mProgress >= mMax) {
				mListener.onComplete(mProgress);
			}
		}
	}

	/** Back to an empty ring, without telling the listener. */
	public void reset() {
		mProgress = 0;
		postInvalidate();
	}

	public void setOnProgressListener(OnProgressListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Insetting by half the stroke width keeps the stroke inside the view; for a 200 by 150
		// view with a 10 px ring, the radius is 75 - 5 = 70.
		float radius = Math.min(cx, cy) - mRoundWidth / 2;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRoundWidth);
		mPaint.setColor(mRoundColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(mProgressColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// A max of 0 or less draws no arc instead of dividing by zero; progress 25 of 100 sweeps
		// 90 degrees.
		float sweep = mMax > 0 ? 360f * mProgress / mMax : 0;
		if (mStyle == FILL) {
			mPaint.setStyle(Paint.Style.FILL);
			// In FILL style the arc is drawn with useCenter true, which gives a pie wedge instead
			// of a band.
			canvas.drawArc(mOval, -90, sweep, true, mPaint);
		} else {
			canvas.drawArc(mOval, -90, sweep, false, mPaint);
		}
		if (mTextIsDisplayable) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mTextSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// Integer division truncates, so 2 of 3 shows 66%.
			int percent = mMax > 0 ? 100 * mProgress / mMax : 0;
			canvas.drawText(percent + "%", cx, cy + mTextSize / 3, mPaint);
		}
	}
}
