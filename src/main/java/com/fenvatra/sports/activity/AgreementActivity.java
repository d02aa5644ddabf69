/*
 * Shows the user agreement and privacy terms under a titled header; tapping the back area closes
 * the screen.
 */
package com.fenvatra.sports.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 显示用户协议 隐私条例的界面
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout back;
	private TextView title; 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agreement);
		back=(LinearLayout)findViewById(R.id.title_back);
		title=(TextView)findViewById(R.id.title_txt);
		title.setText(R.string.both_agreement);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		// Only the back area is registered with this listener, so any click closes the screen.
		finish();
	}

}
