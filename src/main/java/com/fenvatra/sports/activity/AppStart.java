/*
 * Splash screen shown at launch: it displays the version name, starts the navigation engine and
 * fades the layout in over three seconds. When the fade ends, redirectTo chooses the next screen
 * from a per-version launch counter in the "userinfo" preferences and closes the splash.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;

public class AppStart extends BaseActivity {
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferenceEditor;
	private TextView verTextView;
	// 当前版本的启动次数
	private int launchCount;
	@SuppressLint("CommitPrefEdits")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.activity_start, null);
		setContentView(view);
		
		preferences = AppStart.this.getSharedPreferences("userinfo", MODE_PRIVATE);
		preferenceEditor = preferences.edit();

		verTextView = (TextView) findViewById(R.id.ver);
		verTextView.setText("V" + CheckForUpdatesActivity.getVerName(getApplicationContext()));

		//初始化导航引擎
		BaiduNaviManager.getInstance().initEngine(AppStart.this, getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
			@Override
			public void onAuthResult(int status, String msg) {

			}
		});

		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(3000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Navigation happens only after the fade finishes, so the splash stays visible for
				// the full three seconds.
				redirectTo();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}
	private void redirectTo() {
		Intent intent = new Intent();
		launchCount = preferences.getInt(CheckForUpdatesActivity.getVerCode(this)+"count", 0);
		// A zero count means this version has never been started, so the first-open screen is
		// shown; e.g. version code 7 reads the key "7count".
		if (launchCount == 0) {
			intent.setClass(AppStart.this, FirstOpenActivity.class);
		} else {
			intent.setClass(AppStart.this, MainActivity.class);
		}
		// Committed before leaving so that the next launch of the same version goes to
		// MainActivity.
		preferenceEditor.putInt(CheckForUpdatesActivity.getVerCode(this)+"count", launchCount + 1);
		preferenceEditor.commit();
		startActivity(intent);
		finish();
	}
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener(){
		@Override
		public void engineInitSuccess() {
			Log.e("NaviEngineInitListener","初始化成功");
		}
		@Override
		public void engineInitStart() {
			Log.e("NaviEngineInitListener","开始初始化");
		}
		@Override
		public void engineInitFail() {
			Log.e("NaviEngineInitListener","初始化失败");
		}
	};
}
