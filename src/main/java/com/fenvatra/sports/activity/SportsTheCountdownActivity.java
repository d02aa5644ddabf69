/*
 * Shows a 5-4-3-2-1-GO countdown and then finishes with result code 1. A background thread
 * decrements seconds once a second and posts each value to a main-thread handler. The handler
 * animates the text for values 0 and above and finishes on -1.
 */
package com.fenvatra.sports.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.fenvatra.sports.R;

public class SportsTheCountdownActivity extends BaseActivity {

	TextView text;
	Animation rotateAnimation;
	Animation translateAnimation;
	AnimationSet set;
	/** 计数器控制 */
	int seconds = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_thecountdow);
		rotateAnimation = new AlphaAnimation(0.1f, 1.0f);

		translateAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f);
		// Scale and alpha both grow from 0.1 to 1 over 500 ms, and the set replays on every tick.
		set = new AnimationSet(true);
		set.addAnimation(translateAnimation);
		set.addAnimation(rotateAnimation);
		set.setDuration(500);

		text = (TextView) this.findViewById(R.id.ac);

		new Thread() {
			public void run() {

				// Decrements before sending, so starting from 6 the values sent are 5 down to 0
				// and then -1, after which the loop ends. The first value arrives at once and -1
				// about six seconds later.
				while (seconds != -1) {

					seconds--;

					handler.sendMessage(handler.obtainMessage(1, seconds, 0));

					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int value = msg.arg1;
				if (value == 0) {
					text.startAnimation(set);
					text.setText("GO");
				} else if (value > 0) {
					text.startAnimation(set);
					text.setText(value + "");
				} else {
					// A negative value ends the countdown and returns result code 1 to the caller.
					setResult(1);
					finish();
				}
				break;
			}
		}
	};
}
