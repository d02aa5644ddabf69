package com.fenvatra.sports.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.fenvatra.sports.app.MyApplication;

/**
 * Base of the app's screens: no window title (each screen draws its own title bar), and
 * registered with MyApplication so that exit() finishes it.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
	}
}
