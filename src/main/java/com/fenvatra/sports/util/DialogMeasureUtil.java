package com.fenvatra.sports.util;

import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class DialogMeasureUtil {

	/** Sizes the window to the given rates of the screen width and height. */
	public static WindowManager.LayoutParams measureDialog(Window window, double rateWidth, double rateHeight) {
		DisplayMetrics dm = window.getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (dm.widthPixels * rateWidth);
		params.height = (int) (dm.heightPixels * rateHeight);
		window.setAttributes(params);
		return params;
	}
}
