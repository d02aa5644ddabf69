/*
 * Reads the display metrics of the activity's window each time a height is asked for; nothing is
 * cached.
 */
package com.fenvatra.sports.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size of an activity, in pixels.
 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
