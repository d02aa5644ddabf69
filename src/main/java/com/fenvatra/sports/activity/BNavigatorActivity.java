package com.fenvatra.sports.activity;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.navisdk.ui.routeguide.BNavigator;

/**
 * Hosts the navigation SDK's guidance view, built from the route bundle that
 * BaiduNaviManager handed to TargetPotionActivity, and passes the lifecycle on to it.
 */
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BNavigator.getInstance().init(this, getIntent().getExtras()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		BNavigator.getInstance().resume();
	}

	@Override
	protected void onPause() {
		BNavigator.getInstance().pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		BNavigator.getInstance().destroy();
		super.onDestroy();
	}
}
