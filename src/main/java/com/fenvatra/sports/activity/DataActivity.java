/*
 * Lets the user edit step lengths for walking and running plus day, week and month targets, then
 * stores them and, when an account is known, sends them to the server. onCreate takes sex, weight,
 * height and birth from the launching Intent, and init fills the inputs from the userinfo
 * preferences. onClick checks the inputs, then picks one of three paths from the stored openId and
 * pwd: save locally only, or build a request URL for changeSex. changeSex runs the GET on an
 * AsyncTask and reports the server result. It then saves locally and calls
 * PersonalDetailsActivity.exit whatever the outcome.
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import org.json.JSONException;
import org.json.JSONObject;

public class DataActivity extends BaseActivity implements View.OnClickListener{
	private EditText userFeetRun, userFeetWalk,userWeektarget,userMonthtarget,userDaytarget;
	private String mSex , mWeight,mHeight,mBirth;
	private Intent intent ;
	/**
	 * Start-up values only; init overwrites them with the stored preferences, which fall back to
	 * these same numbers.
	 */
	private String feet_walk = "66";
	private String feet_run = "80";
	private String weektarget = "14000";
	private String monthtarget = "60000";
	private String daytarget = "2000";
	/**
	 * mResult is written by the background GET in changeSex and read back in onPostExecute on the
	 * main thread.
	 */
	private String url,mFeetRun,mFeetWalk,mResult,mWeektarget,mMonthtarget,mDaytarget;
	private ProgressDialog progressDialog ;
	private SharedPreferences preferences;
	private SharedPreferences.Editor mSpEditor;
	private String openid,pwd,mid;
	private ImageView mSetIcon ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data);
		PersonalDetailsActivity.addActivity(this);
		intent = getIntent();
		// These four extras are never shown or edited here; they are passed through to the request
		// URL and to saveLocally.
		mSex = intent.getStringExtra("sex") ;
		mWeight = intent.getStringExtra("weight");
		mHeight = intent.getStringExtra("height");
		mBirth = intent.getStringExtra("birth");
		init();
		// Sex value "0" switches the header icon; any other value, or a missing extra, keeps the
		// layout's default.
		if("0".equals(mSex)){
			mSetIcon.setImageResource(R.drawable.setting_icon_1);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume so the soft keyboard does not open by itself when the screen
		// comes back to the front.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	private void init() {
		mSetIcon = (ImageView)findViewById(R.id.setting_icon);
		userFeetRun = (EditText) findViewById(R.id.userrun_walk);
		// Step lengths are limited to three characters and targets to seven; onClick then narrows
		// the step lengths to 20–200 for running and 10–200 for walking.
		userFeetRun.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		userFeetWalk = (EditText) findViewById(R.id.userfeet_walk);
		userFeetWalk.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		userWeektarget = (EditText)findViewById(R.id.user_weektarget);
		userWeektarget.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
		userMonthtarget = (EditText)findViewById(R.id.user_monthtarget);
		userMonthtarget.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
		userDaytarget = (EditText)findViewById(R.id.user_daytarget);
		userDaytarget.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
		findViewById(R.id.data_finsh).setOnClickListener(this);
		findViewById(R.id.data_back).setOnClickListener(this);
		
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mSpEditor = preferences.edit();
		// Empty openId and pwd together mean onClick only saves locally; mid and pwd identify the
		// user when only openId is empty.
		openid = preferences.getString("openId", "");
		pwd = preferences.getString("pwd", "");
		mid = preferences.getString("mid", "");
	     // Targets are stored under zhou_mb, yue_mb and tian_mb; saveLocally writes back to the
	     // same keys.
	     feet_walk = preferences.getString("feet_walk", "66");
		 feet_run = preferences.getString("feet_run", "80");
		 weektarget = preferences.getString("zhou_mb", "14000");
		 monthtarget = preferences.getString("yue_mb", "60000");
		 daytarget = preferences.getString("tian_mb", "2000");
		userFeetRun.setText(feet_run);
		userFeetWalk.setText(feet_walk);
		userWeektarget.setText(weektarget);
		userMonthtarget.setText(monthtarget);
		userDaytarget.setText(daytarget);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.data_back:
			finish();
			break;
		case R.id.data_finsh:
			mFeetRun = userFeetRun.getText().toString();
			mFeetWalk = userFeetWalk.getText().toString();
			mWeektarget = userWeektarget.getText().toString();
			mMonthtarget = userMonthtarget.getText().toString();
			mDaytarget = userDaytarget.getText().toString();
			
			// Any empty field stops here with a toast, and nothing is saved or sent.
			if ("".equals(mFeetRun) || "".equals(mFeetWalk)  
					|| "".equals(mWeektarget) || "".equals(mMonthtarget) || "".equals(mDaytarget)) {
				TipsToast.makeText_2(
						DataActivity.this,
						getString(R.string.context_not_null),
						Toast.LENGTH_LONG).show();
			} else {
				// Example: run 80 and walk 66 pass, while run 15 or walk 250 fail. Targets are
				// rejected only when the text is exactly "0".
				if (20 <= Integer.parseInt(mFeetRun)
						&& 200 >= Integer.parseInt(mFeetRun)
						&& 10 <= Integer.parseInt(mFeetWalk)
						&& 200 >= Integer.parseInt(mFeetWalk)
						&& !"0".equals(mWeektarget)
						&& !"0".equals(mMonthtarget)
						&& !"0".equals(mDaytarget)
						) {
					// Both empty: values are kept on the device only. Only openId empty: the
					// request is identified by mid and pwd. Otherwise the request is identified by
					// openid and sends feet_walk and feet_run as empty values.
					if(openid.equals("")&& pwd.equals("")){
						saveLocally();
						PersonalDetailsActivity.exit();
					}else if (openid.equals("")) {
						// mBirth gets "-1-1" appended before it goes into the query string.
						url = URLConst.CHANGEUSER_DATA+ "&mid="+ mid + "&pwd=" + pwd + "&name=&&sex=" + mSex+ "&birth="
								+ mBirth + "-1-1" + "&weight=" + mWeight+ "&height=" + mHeight + "&feet_walk=" + mFeetWalk+ "&feet_run="
								+ mFeetRun +"&week="+mWeektarget +"&month="+mMonthtarget+ "&day="+mDaytarget;
						changeSex(url);
						
					} else {
						url = URLConst.CHANGEUSER_DATA + "&openid="+ openid+ "&name=&sex=" + mSex+ "&birth="
								+ mBirth + "-1-1" + "&weight=" + mWeight
								+ "&height=" + mHeight + "&feet_walk=" + ""
								+ "&feet_run=" + "" +"&week="+mWeektarget +"&month="+mMonthtarget+ "&day="+mDaytarget;
						
						changeSex(url);
						
					}
				} else {
					TipsToast.makeText_2(
							DataActivity.this,
							getString(R.string.inptu_error),
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	/** Keeps the entered body data and targets in userinfo. */
	private void saveLocally() {
		mSpEditor.putString("sex", mSex);
		mSpEditor.putString("weight", mWeight);
		mSpEditor.putString("height", mHeight);
		mSpEditor.putString("birth", mBirth);
		mSpEditor.putString("feet_walk", mFeetWalk);
		mSpEditor.putString("feet_run", mFeetRun);
		mSpEditor.putString("zhou_mb", mWeektarget);
		mSpEditor.putString("yue_mb", mMonthtarget);
		mSpEditor.putString("tian_mb", mDaytarget);
		mSpEditor.commit();
	}

		private void changeSex(final String url) {
			// When offline, the else branch still saves the values locally and exits, so the edits
			// are kept on the device even without a network.
			if (MyHttpRequest.isNetworkConnected(this)) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected void onPreExecute() {
						// Cancelable dialog shown on the main thread before the request starts;
						// onPostExecute dismisses it.
						progressDialog = ProgressDialog
								.show(DataActivity.this,
										"",
										DataActivity.this
												.getResources()
												.getText(
														R.string.userdata_synchronize),
										true, true);

						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// Runs off the main thread, so the response is parked in a field instead
						// of touching any views.
						mResult = MyHttpRequest.sendGet(url);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);

						try {
							// A response that is not JSON or lacks "result" lands in the catch and
							// shows request_error.
							JSONObject jsonObject = new JSONObject(mResult);
							// "0" means the server accepted the change; any other code shows
							// userdata_synerror.
							if ("0".equals(jsonObject.getString("result"))) {
								TipsToast.makeText_2(
										DataActivity.this,
										getString(R.string.userdata_synfinsh),
										Toast.LENGTH_LONG).show();
							} else {
								TipsToast.makeText_2(
										DataActivity.this,
										getString(R.string.userdata_synerror),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							TipsToast.makeText_2(
									DataActivity.this,
									getString(R.string.request_error),
									Toast.LENGTH_LONG).show();
						}
						// Runs after every response, success or not, so the stored values match
						// what was entered.
						saveLocally();
						if (progressDialog != null) {
							progressDialog.dismiss();
							// Clearing the field keeps the null check above from dismissing the
							// same dialog twice.
							progressDialog = null;
						}
						PersonalDetailsActivity.exit();
					}

				}.execute();
			} else {
				TipsToast.makeText_2(DataActivity.this,
						getString(R.string.network_errors),
						Toast.LENGTH_SHORT).show();
				saveLocally();
				PersonalDetailsActivity.exit();
			}
		}
}
