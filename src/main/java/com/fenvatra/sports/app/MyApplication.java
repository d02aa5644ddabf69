/*
 * Holds process-wide state: a static reference to itself set in onCreate, a Volley queue that
 * percent-encodes every URL through MyHttpRequest before sending, two public flags, the activities
 * registered for exit, and one reused tip toast. getInstance and requestQueue return null until
 * onCreate has run.
 */
package com.fenvatra.sports.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: the shared Volley queue, the list of open activities and app-wide flags.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	public static RequestQueue requestQueue;
	public static boolean isMian;
	public static boolean isBluetooth_Can_Close;
	private List<Activity> mList = new LinkedList<Activity>();
	private static TipsToast tipsToast;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// URLs carry raw text (Chinese, spaces, "|"); they are sent percent-encoded.
		requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return MyHttpRequest.encode(originalUrl);
			}
		}));
	}

	public void addActivity(Activity activity) {
		// Destroyed activities are pruned on each add, so the list holds only live ones plus the
		// new one. Activity.isDestroyed needs API 17.
		for (Iterator<Activity> it = mList.iterator(); it.hasNext();) {
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
		mList.add(activity);
	}

	public void exit() {
		try {
			// exit only calls finish and leaves the list as it is; the next addActivity prunes the
			// finished entries once they are destroyed.
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提示
	 */
	public static void showTips(int iconResId, String tips) {
		// The first call builds the toast with the base context and its text. Later calls reuse
		// it, cancel it first below API 14, and replace its icon and text.
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = TipsToast.makeText_2(instance.getBaseContext(), tips, Toast.LENGTH_SHORT);
		}
		tipsToast.show();
		tipsToast.setIcon(iconResId);
		tipsToast.setText(tips);
	}
}
