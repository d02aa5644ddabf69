/*
 * Shows the about screen. onCreate sets the layout, binds six clickable rows to this activity and
 * displays the version name from CheckForUpdatesActivity, prefixed with V. onClick dispatches by
 * view id: it starts an update check, opens the help, feedback or agreement screen, or sends a
 * browser view intent for the official site or the developer page.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatra.sports.app.URLConst;

/**
 * 关于界面
 */
@SuppressLint("HandlerLeak")
public class AboutActivity extends BaseActivity implements OnClickListener {
	
	public static final String TAG = "AboutActivity";
	private RelativeLayout jianc_banben,gn_js,bz_fk;
	Context mContext;
	private TextView banben;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mContext = AboutActivity.this;
		init();
		// init must run first, because banben is only looked up there.
		banben.setText("V"+CheckForUpdatesActivity.getVerName(mContext));
	}

	private void init() {
		banben  = (TextView) findViewById(R.id.text_banben);
		jianc_banben = (RelativeLayout) findViewById(R.id.chech_update);
		gn_js      = (RelativeLayout) findViewById(R.id.gnjs);
		bz_fk      = (RelativeLayout) findViewById(R.id.hlep_feedback);    
		jianc_banben.setOnClickListener(this);
		gn_js.setOnClickListener(this);
		bz_fk.setOnClickListener(this);
		findViewById(R.id.official_web).setOnClickListener(this);
		findViewById(R.id.about_info).setOnClickListener(this);
		findViewById(R.id.kaifazhe_info).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Uri uri;
		Intent intent;
		switch (v.getId()) {
		case R.id.chech_update:
			// Resets the static indx of CheckForUpdatesActivity to 0 before each check started
			// from this screen.
			CheckForUpdatesActivity .indx = 0;
			CheckForUpdatesActivity.checkforupdate(AboutActivity.this);
			break;
		case R.id.gnjs:
			intent = new Intent(mContext, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.hlep_feedback:
			intent = new Intent(mContext, FeekBackActivity.class);
			startActivity(intent);
			break;
		case R.id.official_web:
			uri =  Uri.parse(URLConst.BASE_URL);
			// An implicit VIEW intent lets the system pick an app to open the site address; it is
			// started from mContext, which is this activity.
			Intent webIntent = new Intent("android.intent.action.VIEW", uri);
			mContext.startActivity(webIntent);
			break;
		case R.id.about_info:
			intent = new Intent(mContext, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.kaifazhe_info:
			uri =  Uri.parse("http://weibo.com/example_dev");
			// Same implicit VIEW intent as the official site, but for the fixed developer page
			// address.
			Intent webIntent2 = new Intent("android.intent.action.VIEW", uri);
			mContext.startActivity(webIntent2);
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
}
