/*
 * Counts down to a target time on a TextView, showing dd:hh:mm:ss with days left out when zero,
 * and a started message once it reaches zero. SetCountDown splits the remaining time into day,
 * hour, minute and second fields and starts a background thread. Each second, that thread
 * decrements the fields through myCountDown and posts message 0x123 to a Handler, which formats
 * the fields into the text. The mWorlking flag, cleared on detach or by a zero time, ends the
 * thread loop, and on reattach the count restarts from the stored end time if its thread has
 * ended.
 */
package com.fenvatra.sports.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.util.Tools;

/**
 * 活动开始倒计时显示
 */
@SuppressLint("ViewConstructor")
public class MyCountDownTextview extends TextView {
	// 显示倒计时
	private String mCountdown;
	/**
	 * Volatile because the UI thread clears it while the counting thread reads it in its loop.
	 */
	private volatile boolean mWorlking = true;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mSecond;

	@SuppressLint("HandlerLeak")
	private Handler mHandler;

	private Thread mCountThread;
	/**
	 * Absolute end time in epoch milliseconds, so a restart after reattach can work out how much
	 * time is left.
	 */
	private long mEndTime;

	public MyCountDownTextview(Context con) {
		super(con);
	}

	@SuppressLint("HandlerLeak")
	public MyCountDownTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCountDownTextview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置 倒计时
	 * 
	 * @param context
	 * @param milltimes 时间差
	 */
	@SuppressLint("HandlerLeak")
	public void SetCountDown(Context context, long milltimes) {
		// Zero stops any running loop and starts nothing new; the text is left as it was.
		if (0 == milltimes) {
			mWorlking = false;
			mCountThread = null;
		} else { //时间返回值填充 小时，天
			mEndTime = System.currentTimeMillis() + milltimes;
			// The parse below needs four colon-separated integers in the order
			// day:hour:minute:second.
			mCountdown = Tools.getDifference(milltimes);
			String[] times = mCountdown.split(":");
			mDay = Integer.valueOf(times[0]);
			mHour = Integer.valueOf(times[1]);
			mMinute = Integer.valueOf(times[2]);
			mSecond = Integer.valueOf(times[3]);
			Thread doTimeCountThread = new MyThread();// 倒计时线程
			doTimeCountThread.start();
			mCountThread = doTimeCountThread;
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Only the 0x123 tick from MyThread updates the text.
					if (msg.what == 0x123) {
						if (mDay == 0 && mHour == 0 && mMinute == 0
								&& mSecond == 0) {
							setText(getResources().getString(
									R.string.has_starting));
							invalidate();
						} else {
							String s = "";
							// For example 1 day 2 h 5 min 9 s shows 01:02:05:09, while 0 days 14 h
							// 30 min 0 s shows 14:30:00.
							if (mDay == 0) {
								s = "";
							} else if (10 > mDay) {
								s = "0" + String.valueOf(mDay) + ":";
							} else {
								s = String.valueOf(mDay) + ":";
							}
							if (10 > mHour) {
								s += "0" + String.valueOf(mHour);
							} else {
								s += String.valueOf(mHour);
							}
							if (10 > mMinute) {
								s += ":0" + String.valueOf(mMinute);
							} else {
								s += ":" + String.valueOf(mMinute);
							}
							if (10 > mSecond) {
								s += ":0" + String.valueOf(mSecond);
							} else {
								s += ":" + String.valueOf(mSecond);
							}

							setText(s);
							invalidate();
						}
					}
				}
			};
		}
	}

	/**
	 * 倒计时减少一秒
	 */
	private void myCountDown() {
		// Borrows like a clock: at 0 s the seconds wrap to 59 and one is taken from the next
		// nonzero unit, so 1:00:00:00 becomes 0:23:59:59, while 0:00:00:00 stays at zero.
		if (mSecond == 0) {
			if (mDay == 0 && mHour == 0 && mMinute == 0) {
				Log.e("时间到时结束", "活动开始了");
			} else {
				mSecond = 59;
				if (mMinute == 0) {
					if (mHour == 0) {
						if (mDay != 0) {
							mHour = 23;
							mMinute = 59;
							mDay--;
						}
					} else {
						mMinute = 59;
						mHour--;
					}
				} else {
					mMinute--;
				}
			}
		} else {
			mSecond--;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mWorlking = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mCountThread != null
				&& !(mDay == 0 && mHour == 0 && mMinute == 0 && mSecond == 0)) {
			mWorlking = true;
			if (!mCountThread.isAlive()) {
				// The count stopped while detached, so it starts again from the time left now.
				SetCountDown(getContext(), Math.max(1, mEndTime - System.currentTimeMillis()));
			}
		}
	}

	/**
	 * 倒计时线程, 每秒通知界面刷新
	 */
	public class MyThread extends Thread {
		@Override
		public void run() {
			// Each pass sleeps before it ticks, so no text is set until one second after the
			// start.
			while (mWorlking) {
				try {
					Thread.sleep(1000);
					myCountDown();
					Message message = new Message();
					message.what = 0x123;
					mHandler.sendMessage(message);
					// The thread stops itself after sending the zero tick, so the handler shows
					// the started text once.
					if (mDay == 0 && mHour == 0 && mMinute == 0
							&& mSecond == 0) {
						break;
					}
				} catch (Exception e) {
					Log.e("倒计时异常了", e.getMessage());
				}

			}
		}
	}

}
