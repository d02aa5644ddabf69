/*
 * Shows one team's details. onCreate reads the stored member id and the team id passed in the
 * launching intent, binds the views, and each onResume fetches the team JSON on a background task
 * and fills the views on the UI thread. The parsed name, introduction, area, logo bitmap and pv
 * value are kept in fields that the click handler later forwards to the settings screen or checks
 * before opening the member list. A progress dialog covers the fetch and is dismissed once results
 * are applied or when the activity is destroyed.
 */
package com.fenvatra.sports.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球队详情页面
 */

public class TeamDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Activity mTeamDetailsActivity = null;
	private SharedPreferences msPreferences;
	private String mMid;
	private String mTid;
	private String mTeamDetailUrl;

	private TextView mTeamDeailName;// 名字
	private TextView mTeamDeailSetterSettime;// 创建人、创建时间
	private TextView mTeamdeailintroduce;// 简介
	private TextView mTeamdeailNumber;// 人数
	private TextView mTeamdeailRace;// 赛事
	private TextView mTteamdeailRank;// 排名
	private TextView mTteamdeailArea;// 地区
	private TextView mTteamdeailSet;// 设置
	private ImageView mTeamDeailface;// 头像

	private ProgressDialog mProgressDialog;
	private String mResults;
	private JSONObject jsonObject = null;
	private Bitmap mHead;

	private String TeamName;
	private String TeamIntroduction;
	private String TeamArea;
	private String mPv;
	/**
	 * One Intent is reused for both targets, so extras accumulate: opening settings and then the
	 * member list also passes the settings extras to TeamNumberActivity.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamdetails);
		mTeamDetailsActivity = this;
		init();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the details every time the screen returns
		// to the foreground, such as after TeamSetActivity finishes.
		getdatas();
	}

	private void init() {
		msPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mMid = msPreferences.getString("mid", "");
		mTid = getIntent().getStringExtra("tid");
		// The URL is built only when a member id is stored; otherwise mTeamDetailUrl stays null
		// and is passed to sendGet as it is.
		if (!"".equals(mMid)) {
			mTeamDetailUrl = URLConst.TEAM_DETAILS + "&mid=" + mMid + "&tid=" + mTid;
		}

	}

	private void initView() {
		mTeamDeailface = (ImageView) findViewById(R.id.teamdeail_face);
		mTeamDeailName = (TextView) findViewById(R.id.teamdeail_name);
		mTeamDeailSetterSettime = (TextView) findViewById(R.id.teamdeail_setter_settime);
		mTeamdeailintroduce = (TextView) findViewById(R.id.teamdeail_introduce);
		mTeamdeailNumber = (TextView) findViewById(R.id.teamdeail_number);
		mTeamdeailRace = (TextView) findViewById(R.id.teamdeail_race);
		mTteamdeailRank = (TextView) findViewById(R.id.teamdeail_rank);
		mTteamdeailArea = (TextView) findViewById(R.id.teamdeail_area);
		mTteamdeailSet = (TextView) findViewById(R.id.teamdeail_set);
		mTteamdeailSet.setOnClickListener(this);
		findViewById(R.id.check_team_number).setOnClickListener(this);
		findViewById(R.id.teamdeail_back).setOnClickListener(this);
		intent = new Intent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teamdeail_back:
			finish();
			break;
		case R.id.teamdeail_set:
			intent.putExtra("tid", mTid);
			intent.putExtra("teamname", TeamName);
			// mHead is passed as a Parcelable extra and is null until a logo has been loaded.
			intent.putExtra("teamface", mHead);
			intent.putExtra("teamintroduce", TeamIntroduction);
			intent.putExtra("teamarea", TeamArea);
			intent.setClass(TeamDetailsActivity.this, TeamSetActivity.class);
			startActivity(intent);
			break;

		case R.id.check_team_number:
			// mPv is null until a successful response, so only an explicit "-1" blocks the member
			// list; any other value, including null, opens it.
			if ("-1".equals(mPv)) {
				TipsToast.makeText_2(TeamDetailsActivity.this, getResources().getString(R.string.error_permission), Toast.LENGTH_LONG).show();
				return;
			}
			intent.putExtra("tid", mTid);
			intent.setClass(TeamDetailsActivity.this, TeamNumberActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void getdatas() {
		if (MyHttpRequest.isNetworkConnected(TeamDetailsActivity.this)) {
			mProgressDialog = ProgressDialog.show(TeamDetailsActivity.this, "", getString(R.string.geting_text), true, true);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// Runs on a worker thread; results are handed to onPostExecute through the
					// mResults, jsonObject and mHead fields.
					mResults = MyHttpRequest.sendGet(mTeamDetailUrl);
					try {
						jsonObject = new JSONObject(mResults);
						// The logo is fetched only after the JSON parses. If parsing throws,
						// jsonObject keeps its earlier value, which on a later resume is the
						// previous response.
						mHead = MyHttpRequest.getFaceImage(URLConst.TEAM_IMAGEURL + jsonObject.getString("logo"));
					} catch (JSONException e) {
						// The toast is posted to the UI thread because doInBackground cannot touch
						// views.
						runOnUiThread(new Runnable() {
							public void run() {
								TipsToast.makeText_2(TeamDetailsActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
							}
						});
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					
					try {
						// jsonObject stays null when the response could not be parsed
						if (jsonObject != null && "0".equals(jsonObject.getString("result"))) {
							mTeamDeailface.setImageBitmap(mHead);
							mTeamDeailName.setText(jsonObject.getString("name"));
							// Creator name, a localized separator and the creation datetime are
							// joined into one line.
							mTeamDeailSetterSettime.setText(jsonObject.getString("setup_name") + getString(R.string.TeamDetailsActivity_text1) + jsonObject.getString("datetime"));
							// An empty note shows the placeholder text; otherwise the note is
							// shown after a prefix string.
							if ("".equals(jsonObject.getString("note"))) {
								mTeamdeailintroduce.setText(R.string.team_details_not_introduce);
							} else {
								mTeamdeailintroduce.setText(getString(R.string.TeamDetailsActivity_text2)+ jsonObject.getString("note"));
							}

							mPv = jsonObject.getString("pv");

							// The settings entry is hidden when pv is not "77" and parses to zero
							// or less. For example, "0" or "-1" hides it, while "1" or "77" shows
							// it.
							if (!"77".equals(jsonObject.getString("pv")) && Integer.parseInt(jsonObject.getString("pv")) <= 0) {
								mTteamdeailSet.setVisibility(View.GONE);
							} else {
								mTteamdeailSet.setVisibility(View.VISIBLE);
							}
							Log.e("xxxx45c", jsonObject.getString("pv"));

							mTeamdeailNumber.setText(jsonObject.getString("member") + getString(R.string.TeamDetailsActivity_text3));
							mTeamdeailRace.setText(jsonObject.getString("match"));
							mTteamdeailArea.setText(jsonObject.getString("area"));
							mTteamdeailRank.setText(jsonObject.getString("rank"));

							// These are kept so the settings screen can be opened with the current
							// values.
							TeamName = jsonObject.getString("name");
							TeamIntroduction = jsonObject.getString("note");
							TeamArea = jsonObject.getString("area");
						} else {
							TipsToast.makeText_2(TeamDetailsActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
						}
					} catch (Resources.NotFoundException e) {
						TipsToast.makeText_2(TeamDetailsActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} catch (JSONException e) {
						TipsToast.makeText_2(TeamDetailsActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}

					// The dialog is nulled after dismissal so that onDestroy does not dismiss it a
					// second time.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					super.onPostExecute(result);
				}
			}.execute();
		} else {
			TipsToast.makeText_2(TeamDetailsActivity.this, getResources().getString(R.string.network_errors), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here closes the dialog when the activity ends while a fetch is still running.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
