/*
 * First-run form that gathers height, weight, birthday and walking and running step lengths,
 * checks them, and stores them in the userinfo preferences before opening MainActivity. The
 * birthday is picked through a DatePickerDialog whose listener fills the text view and stages the
 * value in the shared editor. The other values are staged on confirm, and one commit writes them
 * all.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.util.TipsToast;

public class FirstOpenActivity extends BaseActivity implements View.OnClickListener {
	private EditText setWeight,setFeetRun,setFeetWalk,setHight;
	private TextView setBirthday,back;
	private SharedPreferences preferences;
	private SharedPreferences.Editor mSpEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_firstopen);
		initView();
	}
	
	@SuppressLint("WrongViewCast")
	private void initView() {
		setWeight = (EditText) findViewById(R.id.set_user_weight);
		setFeetRun = (EditText) findViewById(R.id.set_user_feet_run);
		// Prefilled defaults that the user can change before confirming.
		setFeetRun.setText("80");
		setFeetWalk = (EditText) findViewById(R.id.set_user_feet_walk);
		setFeetWalk.setText("66");
		setHight = (EditText) findViewById(R.id.set_user_height);
		setBirthday = (TextView) findViewById(R.id.set_user_birthday);
		setBirthday.setOnClickListener(this);
		findViewById(R.id.set_ok).setOnClickListener(this);
		
		back = (TextView) findViewById(R.id.title_back);
		back.setText(R.string.set_up_th_personal_information);
		back.setOnClickListener(this);
		
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mSpEditor = preferences.edit();
	}
	@Override
	public void onClick(View v) {
		// All fields are read on every click, including back and birthday, before the switch
		// decides what to do.
		String height = setHight.getText().toString();
		String weight = setWeight.getText().toString();
		String birty = setBirthday.getText().toString();
		String feet_walk = setFeetWalk.getText().toString();
		String feet_run = setFeetRun.getText().toString();
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.set_user_birthday:
			new DatePickerDialog(FirstOpenActivity.this, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
						// The month arrives zero-based, so adding 1 gives the usual number: index
						// 8 is shown as 9. The birth value is only staged here and is written by
						// the commit on confirm.
						setBirthday.setText(year + "-" + (monthOfYear + 1)+ "-" + dayOfMonth);
						mSpEditor.putString("birth", setBirthday.getText().toString());
					}
				}, 1988, 8, 25).show();
			break;
		case R.id.set_ok:
			// A birthday text still showing the click_change prompt means no date has been picked
			// yet.
			if ("".equals(height) || "".equals(weight) || "".equals(feet_walk) || "".equals(feet_run) ||birty.equals(getResources().getString(R.string.click_change))) {
				TipsToast.makeText_2(this,getResources().getString(R.string.boths_must_not_null), Toast.LENGTH_LONG).show();
			}else if (Double.valueOf(height) < 60 || Double.valueOf(height) > 250
					|| Double.valueOf(weight) < 20 ||Double.valueOf(weight) > 500 
					|| Double.valueOf(feet_walk) <10 || Double.valueOf(feet_walk) >  200
					|| Double.valueOf(feet_run) < 20 || Double.valueOf(feet_run) > 200 
					|| birty.equals(getResources().getString(R.string.click_change))) {
				TipsToast.makeText_2(this, getResources().getString(R.string.inptu_error),Toast.LENGTH_LONG).show();
			} else {
				mSpEditor.putString("height", height);
				mSpEditor.putString("weight", weight);
				mSpEditor.putString("feet_walk", feet_walk);
				mSpEditor.putString("feet_run", feet_run);
				
				// One commit writes the four values above plus the birth staged by the date
				// listener.
				mSpEditor.commit();
				TipsToast.makeText_2(FirstOpenActivity.this, getResources().getText(R.string.set_ok),Toast.LENGTH_LONG).show();
				startActivity(new Intent(FirstOpenActivity.this,MainActivity.class));
				finish();
			}
			break;
		}
	}
	
	
}
