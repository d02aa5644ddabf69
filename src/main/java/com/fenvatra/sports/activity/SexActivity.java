/*
 * Lets the user choose a sex and passes it to WeightActivity as a "sex" extra, "0" for woman and
 * "1" for man. init reads openId, pwd and sex from the "userinfo" preferences: when both openId
 * and pwd are empty a login button is shown, otherwise the stored sex is highlighted in blue. The
 * activity also registers itself with PersonalDetailsActivity on creation.
 */
package com.fenvatra.sports.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SexActivity extends BaseActivity implements View.OnClickListener{

	private String mOpenid;
	private String mPwd;
	private Button mLoginNow;
	private TextView mUserWoman;
	private TextView mUserMan;
	private String mIsSex;
	private String mSex;
	private SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex);
		init();
		
		PersonalDetailsActivity.addActivity(this);
	}
	
	private void init() {
		mPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mOpenid = mPreferences.getString("openId", "");
		mPwd = mPreferences.getString("pwd", "");
		mIsSex = mPreferences.getString("sex", "");
		
		findViewById(R.id.woman).setOnClickListener(this);
		
		findViewById(R.id.man).setOnClickListener(this);
		
		mUserWoman = (TextView)findViewById(R.id.user_woman);
		
		mUserMan = (TextView)findViewById(R.id.user_man);
		
		mLoginNow = (Button)findViewById(R.id.login_in_now);
		mLoginNow.setOnClickListener(this);
		if ("".equals(mOpenid)&&"".equals(mPwd)) {
			mLoginNow.setVisibility(View.VISIBLE);
		} else {
			mLoginNow.setVisibility(View.GONE);
			
			// Any stored value other than "0", including an empty one, highlights the man option.
			if ("0".equals(mIsSex)) {
				mUserWoman.setTextColor(getResources().getColor(R.color.blue));
			} else {
				mUserMan.setTextColor(getResources().getColor(R.color.blue));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.woman:
			mSex = "0";
			intent.putExtra("sex", mSex);
			intent.setClass(this, WeightActivity.class);
			startActivity(intent);
			break;
		case R.id.man:
			mSex = "1";
			intent.putExtra("sex", mSex);
			intent.setClass(this, WeightActivity.class);
			startActivity(intent);
			break;
		// Login closes this screen with finish, while the sex choices leave it on the back stack.
		case R.id.login_in_now:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
