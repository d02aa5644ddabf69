/*
 * Shows a personal settings screen with two on/off flags, stored as "0"/"1" strings, plus links to
 * a sex screen and an offline map screen. On creation it reads the member id from the "userinfo"
 * preferences and asks the server for the current flags. A successful reply updates the fields,
 * the images and the cache, while a rejected reply, a request error or no network falls back to
 * the cached values. Tapping a flag builds a URL carrying the opposite value: turning it on goes
 * straight to opeardData, and turning it off first goes through the confirmation dialog in
 * tipClose. The field, image and cache flip only after the server answers with result "0".
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.MyAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 */
public class PersonSetActivity extends BaseActivity implements
		OnClickListener {

	private Context mContext;
	private TextView mTitle;
	/**
	 * mFriendApply shows frq_flag and mAutomatically shows frp_flag; each shows the no_opend image
	 * when its flag is "0" and the opend image for any other value.
	 */
	private ImageView mFriendApply,mAutomatically;
	/**
	 * These start at "1" (on) until the server or the cache supplies values; onClick reads them to
	 * choose which flag to send, so they must match what the images show.
	 */
	private String mApplyIndx = "1",mAutomaticallyIndx = "1";
	/**
	 * mUrl holds the toggle URL that onClick built most recently, and it is what the confirm
	 * button in tipClose sends.
	 */
	private String mMid,mUrl;
	/**
	 * One progress dialog is tracked at a time; every callback and onDestroy dismisses it and sets
	 * it to null.
	 */
	private ProgressDialog mDialog;
	private SharedPreferences preferences;
	/**
	 * Values put through this editor reach storage only when commit is called after them.
	 */
	private Editor mSpEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personset);

		mContext = this;

		init();
	}

	private void init() {

		// mid defaults to "" when nothing is stored, and the request parameters then carry an
		// empty id.
		preferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mSpEditor = preferences.edit();
		mMid = preferences.getString("mid", "");

		findViewById(R.id.title_back).setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.set_person);
		findViewById(R.id.person_set_layout).setOnClickListener(this);

		findViewById(R.id.offline_map).setOnClickListener(this);
		
		mFriendApply = (ImageView) findViewById(R.id.is_automatic_approval);
		mFriendApply.setOnClickListener(this);
		
		mAutomatically = (ImageView) findViewById(R.id.is_automatically_open);
		mAutomatically.setOnClickListener(this);
		
		if(MyHttpRequest.isNetworkConnected(mContext)) {
			// The same member id is sent as both mid and fid, so the query asks about the member's
			// own record; for example, mid "42" appends "mid=42&fid=42" to FRIEND_INFO.
			String url = URLConst.FRIEND_INFO + "mid=" + mMid + "&fid=" + mMid;
			
			// The dialog is indeterminate and cancelable, so back can dismiss it while the request
			// keeps running.
			mDialog = ProgressDialog.show(mContext, "", getString(R.string.please_wait), true, true);
			JsonObjectRequest myReq = new JsonObjectRequest(Method.GET,url, null, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (null != mDialog) {
						mDialog.dismiss();
						mDialog = null;
					}
					
					try {
						// A "result" of "0" marks success; if a key is missing, the JSONException
						// is only printed, leaving the dialog closed and the images unchanged.
						if("0".equals(response.getString("result"))){
							
							mApplyIndx = response.getString("frq_flag");
							mAutomaticallyIndx = response.getString("frp_flag");
							
							// Caching the flags lets later opens without a network show the last
							// known state.
							mSpEditor.putString("frq_flag", mApplyIndx);
							mSpEditor.putString("frp_flag", mAutomaticallyIndx);
							mSpEditor.commit();
							
							if("0".equals(mApplyIndx)) {
								mFriendApply.setImageResource(R.drawable.no_opend);
							}else {
								mFriendApply.setImageResource(R.drawable.opend);
							}
							
							if("0".equals(mAutomaticallyIndx)) {
								mAutomatically.setImageResource(R.drawable.no_opend);
							}else {
								mAutomatically.setImageResource(R.drawable.opend);
							}
						}else {
							
							// When the server rejects the query, the fields and images come from the
							// cached flags, defaulting to "1" (on) if none were stored.
							mApplyIndx = preferences.getString("frq_flag", "1");
							mAutomaticallyIndx = preferences.getString("frp_flag", "1");
							if("0".equals(preferences.getString("frq_flag", "1"))) {
								mFriendApply.setImageResource(R.drawable.no_opend);
							}else {
								mFriendApply.setImageResource(R.drawable.opend);
							}
							
							if("0".equals(preferences.getString("frp_flag", "1"))) {
								mAutomatically.setImageResource(R.drawable.no_opend);
							}else {
								mAutomatically.setImageResource(R.drawable.opend);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (null != mDialog) {
						mDialog.dismiss();
						mDialog = null;
					}
					
					// On a request error the fields are resynced with the cache, so later taps
					// send the opposite of the cached state.
					mApplyIndx = preferences.getString("frq_flag", "1");
					mAutomaticallyIndx = preferences.getString("frp_flag", "1");
					
					TipsToast.makeText_2(
							mContext,
							getString(R.string.request_long),
							Toast.LENGTH_SHORT).show();
					MyApplication.requestQueue.cancelAll(this);
					
					if("0".equals(preferences.getString("frq_flag", "1"))) {
						mFriendApply.setImageResource(R.drawable.no_opend);
					}else {
						mFriendApply.setImageResource(R.drawable.opend);
					}
					
					if("0".equals(preferences.getString("frp_flag", "1"))) {
						mAutomatically.setImageResource(R.drawable.no_opend);
					}else {
						mAutomatically.setImageResource(R.drawable.opend);
					}
				}
			});

			// Tagging the request with the activity lets onDestroy cancel it.
			myReq.setTag(this);
			MyApplication.requestQueue.add(myReq);
		}else {
			TipsToast.makeText_2(
					mContext,
					getString(R.string.network_errors),
					Toast.LENGTH_SHORT).show();
			
			// Without a connection no request is made, and only the images are set from the cache.
			if("0".equals(preferences.getString("frq_flag", "1"))) {
				mFriendApply.setImageResource(R.drawable.no_opend);
			}else {
				mFriendApply.setImageResource(R.drawable.opend);
			}
			
			if("0".equals(preferences.getString("frp_flag", "1"))) {
				mAutomatically.setImageResource(R.drawable.no_opend);
			}else {
				mAutomatically.setImageResource(R.drawable.opend);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.title_back:
			finish();
			break;
		case R.id.person_set_layout: {
			intent = new Intent();
			intent.setClass(mContext, SexActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.offline_map: {
			intent = new Intent();
			intent.setClass(mContext, BaiduOfflineMapActivity.class);
			startActivity(intent);
		}
			break;
		// The flag sent is the opposite of the current one: "0" sends flag=1 with no prompt, while
		// any other value sends flag=0 after confirmation; what = 0 selects frq_flag handling in
		// opeardData.
		case R.id.is_automatic_approval:{
			if("0".equals(mApplyIndx)) {
				mUrl = URLConst.AUTOMATIC_APPROVAL + "mid=" + mMid + "&flag=" + 1;
				opeardData(mUrl,0);
			}else {
				mUrl = URLConst.AUTOMATIC_APPROVAL + "mid=" + mMid + "&flag=" + 0;
				tipClose(mUrl,0);
			}
			break;
		}
		// The same pattern applies here, with what = 1 selecting frp_flag handling.
		case R.id.is_automatically_open:{
			
			if("0".equals(mAutomaticallyIndx)) {
				mUrl = URLConst.AUTOMATICALLY_OPEN + "mid=" + mMid + "&flag=" + 1;
				opeardData(mUrl,1);
			}else {
				mUrl = URLConst.AUTOMATICALLY_OPEN + "mid=" + mMid + "&flag=" + 0;
				tipClose(mUrl,1);
			}
			break;
		}
		}
	}
	
	/**
	 * Confirm sends mUrl, which onClick set just before calling here, and passes what through;
	 * cancel only closes the dialog, so the flag and image stay unchanged.
	 */
	private void tipClose(String url,final int what) {
		final MyAlertDialog dialog = new MyAlertDialog(mContext);
		dialog.setTitle(R.string.tips, 0.0f);
		dialog.setMessage(R.string.are_you_isopen);
		dialog.setPositiveButton(R.string.ok, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				opeardData(mUrl,what);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Sends the toggle request; on success, what = 0 changes frq_flag and mFriendApply, and any
	 * other value changes frp_flag and mAutomatically.
	 */
	private void opeardData(String url,final int what) {
		if(MyHttpRequest.isNetworkConnected(mContext)) {
			mDialog = ProgressDialog.show(mContext, "", getString(R.string.please_wait), true,true);
			JsonObjectRequest myReq = new JsonObjectRequest(Method.GET,
					url, null, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (null != mDialog) {
								mDialog.dismiss();
								mDialog = null;
							}
							try {
								// When result is anything other than "0", no toast appears and the
								// flag, image and cache keep their values.
								if("0".equals(response.getString("result"))){
							
									TipsToast.makeText_2(
											mContext,
											getString(R.string.change_succeed),
											Toast.LENGTH_SHORT).show();
									
									// The flip inverts the current field rather than reading
									// values from the reply; for example, mApplyIndx "0" becomes
									// "1" with the opend image, which matches the flag=1 that
									// onClick sent.
									if(what == 0) {
										if("0".equals(mApplyIndx)) {
											mFriendApply.setImageResource(R.drawable.opend);
											mApplyIndx = "1";
										}else {
											mFriendApply.setImageResource(R.drawable.no_opend);
											mApplyIndx = "0";
										}
										mSpEditor.putString("frq_flag", mApplyIndx);
									}else {
										if("0".equals(mAutomaticallyIndx)) {
											mAutomatically.setImageResource(R.drawable.opend);
											mAutomaticallyIndx = "1";
										}else {
											mAutomatically.setImageResource(R.drawable.no_opend);
											mAutomaticallyIndx = "0";
										}
										mSpEditor.putString("frp_flag", mAutomaticallyIndx);
									}
									// One commit persists whichever flag was put above.
									mSpEditor.commit();
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(
								VolleyError error) {
							if (null != mDialog) {
								mDialog.dismiss();
								mDialog = null;
							}
							MyApplication.requestQueue.cancelAll(this);
							
							TipsToast.makeText_2(
									mContext,
									getString(R.string.request_long),
									Toast.LENGTH_SHORT).show();
						}
					});

			myReq.setTag(this);
			MyApplication.requestQueue.add(myReq);
		}else {
			// Without a connection the toggle is not sent and nothing changes locally.
			TipsToast.makeText_2(
					mContext,
					getString(R.string.network_errors),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by the activity tag means Volley will not deliver pending responses, so no
		// callback touches views after the activity is destroyed.
		MyApplication.requestQueue.cancelAll(this);
		if (null != mDialog) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
}
