/*
 * Turns touches into a pixel offset: drags call doScroll directly, flings and snaps run a Scroller
 * polled by the animation runnable, and doScroll converts each whole item height of offset into a
 * setCurrentItem call. justify then animates the leftover offset to zero.
 */
package com.fenvatra.sports.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.fenvatra.sports.activity.R;

import java.util.LinkedList;
import java.util.List;

/**
 * A wheel of the adapter's items: drag or fling it vertically; it settles on the item in the
 * middle, which is the current item. Cyclic wheels wrap around.
 */
public class WheelView extends View {
	/**
	 * The measured height fits five items; onDraw paints one more row above and below so rows
	 * sliding in at the edges are drawn while scrolling.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private int textSize = 24;
	/** How far the items are moved down from their resting place, in pixels. */
	private int scrollingOffset;
	/**
	 * Set by startScrolling and cleared only when justify finds nothing left to move, so scroll
	 * listeners get one start and one finish per gesture.
	 */
	private boolean isScrolling;
	/**
	 * The Scroller's y at the last animation frame; reset to 0 before each fling or snap because
	 * both start the Scroller at 0.
	 */
	private int lastScrollY;
	private Paint paint;
	private Drawable centerDrawable;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(animation);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up, so negating it moves the items
				// with the finger and toward later items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int h = getItemHeight();
				int count = adapter.getItemsCount();
				lastScrollY = 0;
				// Velocity is halved to damp the fling. On a plain wheel the y range keeps it
				// inside the list: with 48-pixel rows, item 2 of 12 gives -96 to 432; a cyclic
				// wheel gets a range wide enough to be unbounded.
				scroller.fling(0, 0, 0, (int) -velocityY / 2, 0, 0,
						cyclic ? -0x7ffffff : -currentItem * h, cyclic ? 0x7ffffff : (count - 1 - currentItem) * h);
				postOnAnimation(animation);
				return true;
			}
		});
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// The Scroller's y grows as items move up, while scrollingOffset grows as they move
			// down, hence the reversed difference.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		paint.setTextSize(textSize);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index (wrapped on a cyclic wheel) the current item and tells the changing listeners. */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps both ways: with 12 items, -1 becomes 11 and 13 becomes 1.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		int width = (int) (paint.measureText("0") * length) + textSize * 2 + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int centerY = getHeight() / 2;
		centerDrawable.setBounds(0, centerY - h / 2, getWidth(), centerY + h / 2);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		// ascent is negative, so subtracting half of ascent plus descent centers the glyphs on
		// centerY, shifted by the scroll offset.
		float baseline = centerY + scrollingOffset - (paint.ascent() + paint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			String text = getItemText(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? 0xff000000 : 0xff888888);
				canvas.drawText(text, getWidth() / 2f, baseline + i * h, paint);
			}
		}
	}

	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		// The count check keeps an empty cyclic adapter from a modulo by zero; out-of-range
		// indexes on a plain wheel give null and are skipped.
		if (cyclic && count > 0) {
			index = (index % count + count) % count;
		}
		return index < 0 || index >= count ? null : adapter.getItem(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A release that the detector does not take as a fling gets a snap here; a fling snaps
		// when its animation ends.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/** Moves the items by delta pixels, changing the current item for each whole item passed. */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero: with h 48, item 5, offset 0 and delta -100,
		// passed is -2, the item becomes 7 and the offset -4.
		int passed = scrollingOffset / h;
		int pos = currentItem - passed;
		// A plain wheel stops at its ends but keeps the extra offset, up to one item height, so
		// justify can spring it back.
		if (!cyclic && pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (!cyclic && pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset;
		setCurrentItem(pos);
		scrollingOffset = Math.max(-h, Math.min(h, offset - passed * h));
		invalidate();
	}

	/** Settles the wheel on the nearest item. */
	private void justify() {
		int h = getItemHeight();
		int off = scrollingOffset;
		int target;
		// At either end of a plain wheel the offset returns to zero; otherwise it rounds to the
		// nearest item: with h 48 and offset 30, target 18 carries the offset to 48, which
		// doScroll turns into the previous item with offset 0.
		if (!cyclic && (currentItem == 0 && off > 0 || currentItem == adapter.getItemsCount() - 1 && off < 0)) {
			target = -off;
		} else if (off > h / 2) {
			target = h - off;
		} else if (off < -h / 2) {
			target = -h - off;
		} else {
			target = -off;
		}
		if (target == 0) {
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return;
		}
		startScrolling();
		lastScrollY = 0;
		// The animation negates each step, so the distance is given as -target; the snap takes 300
		// ms.
		scroller.startScroll(0, 0, 0, -target, 300);
		postOnAnimation(animation);
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}
}
