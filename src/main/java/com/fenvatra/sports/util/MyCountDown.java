/*
 * Counts down a time span once per second and writes the remaining time as the score of one
 * UserBean in an adapter's list. showTime splits the span into day, hour, minute and second fields
 * and starts a worker thread. Each second the worker decrements the fields through myCountDown and
 * posts message 0x123 to a Handler, which formats them and refreshes the adapter. The fields and
 * mWorlking are shared between the worker and the Handler's thread.
 */
package com.fenvatra.sports.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;

import com.fenvatra.sports.entity.UserBean;

import java.util.ArrayList;

public class MyCountDown {
	private boolean mWorlking = true;
	private Handler mHandler;
	private int mDay;
	private int mHour;
	private int mMinute;
	private int mSecond;
	private String mCountdown;

	private String timeResult;
	@SuppressLint("HandlerLeak")
	public void showTime(long millTimes, final BaseAdapter baseAdapter, final ArrayList<UserBean> beans,final int optiion) {
		mCountdown = Tools.getDifference(millTimes);
		// The difference string is read as four colon-separated integers: day, hour, minute,
		// second.
		String[] working = mCountdown.split(":");
		mDay = Integer.valueOf(working[0]);
		mHour = Integer.valueOf(working[1]);
		mMinute = Integer.valueOf(working[2]);
		mSecond = Integer.valueOf(working[3]);

		new MyThread().start();

		// The Handler binds to the calling thread's Looper, so showTime must run on a thread that
		// has one; formatting and notifyDataSetChanged then run on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0x123) {
					if(mDay==0 && mHour==0 && mMinute==0 && mSecond ==0){
						mWorlking=false;
						beans.get(optiion).setScore("0");
					}else{
						// Days are dropped when zero and the other fields are padded to two
						// digits: 0d 12h 5m 9s shows 12:05:09, and 1d 2h 3m 4s shows 01:02:03:04.
						if (mDay==0) {
							timeResult = "";
						} else if (10 > mDay) {
							timeResult = "0" + mDay + ":";
						} else {
							timeResult = mDay + ":";
						}
						if (10 > mHour) {
							timeResult += "0" + mHour;
						} else {
							timeResult += mHour;
						}
						if (10 > mMinute) {
							timeResult += ":0" + mMinute;
						} else {
							timeResult += ":" + mMinute;
						}
						if (10 > mSecond) {
							timeResult += ":0" + mSecond;
						} else {
							timeResult += ":" + mSecond;
						}
						beans.get(optiion).setScore(timeResult);
					}
					baseAdapter.notifyDataSetChanged();
				}
			}

		};
	}

	public class MyThread extends Thread {

		@Override
		public void run() {
			// An exception in one pass is logged and the loop carries on until the fields reach
			// zero.
			while (mWorlking) {
				try {
					Thread.sleep(1000);
					myCountDown();
					Message message = new Message();
					message.what = 0x123;
					mHandler.sendMessage(message);

					if(mDay==0 && mHour==0 && mMinute==0 && mSecond ==0){
						mWorlking=false;
					}
				} catch (Exception e) {
					Log.e("倒计时异常了", e.getMessage());
				}
			}
		}
	}

	public void myCountDown() {
		// Borrows down the chain, so 1:00:00:00 becomes 0:23:59:59, while all zeros stays at zero.
		if (mSecond == 0) {
			if (mDay==0 && mHour==0 && mMinute==0 ) {
				Log.e("时间到时结束", "活动开始了");
			}else {
				mSecond = 59;
				if (mMinute == 0) {
					if (mHour == 0) {
						if (mDay != 0) {
							mMinute = 59;
							mHour = 23;
							mDay -= 1;
						} 
					}else {
						mMinute = 59;
						mHour -= 1;
					}
				}else {
					mMinute -= 1;
				}
			}
		} else {
			mSecond -= 1;
		}
	}
}
