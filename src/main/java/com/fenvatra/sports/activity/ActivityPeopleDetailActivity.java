/*
 * Shows one member of an activity from the intent extras (name, avatar, and whether their position
 * is shared) and lets the viewer open that member's position screen, or, when the type extra is
 * not "0", assign or expel them. Assign and expel both go through operateData. It asks for
 * confirmation, sends a GET on a background task and, if the JSON reply has result "0", raises
 * static flags read by other screens and closes this one. mIsWhat is the shared state that tells
 * the finishing step whether the request was an assignment or an expulsion.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.ActivityPeopleAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.ImageLoader;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.MyAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPeopleDetailActivity extends BaseActivity implements OnClickListener {
	private Context mContext;

	private LinearLayout mBack;
	private TextView mTitle;
	private ImageView mHeadView;
	private TextView mNameView;
	private TextView mLevel;
	private Button mFollowFriend, mTransfer, mDetele;

	private ImageLoader mImageLoader;
	private SharedPreferences mPreferences;
	/**
	 * mType starts as "0" but is replaced by the "type" extra in init; if that extra is absent it
	 * becomes null, "0".equals(null) is false, and the assign and expel buttons stay visible.
	 */
	private String mName, mId, mHead, mOpend, mType = "0";
	private String mActivityId;
	private String mResult, mMid;
	private LoadingDialog mDialog;
	/**
	 * Set to 1 before an assignment request so onPostExecute knows which screen flag to raise. It
	 * is put back to 0 after an assignment succeeds and before an expel request.
	 */
	private int mIsWhat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitypeopledetail);
		mContext = this;
		init();
	}

	private void init() {
		mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Empty when no "mid" is saved; the value is sent as the mid parameter of both request
		// URLs.
		mMid = mPreferences.getString("mid", "");

		mBack = (LinearLayout) findViewById(R.id.title_back);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mTitle.setText(R.string.activity_detail);
		mBack.setOnClickListener(this);

		mHeadView = (ImageView) findViewById(R.id.activity_friends_head);
		mNameView = (TextView) findViewById(R.id.activity_friends_name);
		mLevel = (TextView) findViewById(R.id.activity_friends_loacl);
		mFollowFriend = (Button) findViewById(R.id.follow_friend);
		mFollowFriend.setOnClickListener(this);
		mTransfer = (Button) findViewById(R.id.agree_transfer);
		mTransfer.setOnClickListener(this);
		mDetele = (Button) findViewById(R.id.refuse_delete);
		mDetele.setOnClickListener(this);

		Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		mId = intent.getStringExtra("id");
		mHead = intent.getStringExtra("face");
		mOpend = intent.getStringExtra("open");
		mActivityId = intent.getStringExtra("activityid");
		mType = intent.getStringExtra("type");

		// Type "0" hides assign and expel, leaving only the follow button as an action.
		if ("0".equals(mType)) {
			mTransfer.setVisibility(View.GONE);
			mDetele.setVisibility(View.GONE);
		}

		// Only a position state other than "0" makes the follow button visible here.
		if ("0".equals(mOpend)) {
			mLevel.setText(R.string.local_close_position);
		} else {
			mLevel.setText(R.string.local_open_position);
			mFollowFriend.setVisibility(View.VISIBLE);
		}
		mNameView.setText(mName);

		mImageLoader = new ImageLoader(mContext);
		// The avatar URL is the IMAGE_URI prefix followed by the "face" extra as given.
		mImageLoader.DisplayImage(URLConst.IMAGE_URI + mHead, mHeadView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.follow_friend:
			if (MyHttpRequest.isNetworkConnected(mContext)) {
				Intent intent = new Intent(mContext, TargetPotionActivity.class);
				intent.putExtra("id", mId);
				intent.putExtra("activityid", mActivityId);
				// Type "1" is passed so the target screen receives this member's id and activity
				// id with that mode.
				intent.putExtra("type", "1");
				startActivity(intent);
			} else {
				TipsToast.makeText_2(mContext, mContext.getString(R.string.network_errors), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.agree_transfer:
			// Parameters are joined unencoded: mid is the viewer, fid the shown member, id the
			// activity.
			String zUrl = URLConst.ACTIVITY_CAPTAIN + "mid=" + mMid + "&fid=" + mId + "&id=" + mActivityId;

			mIsWhat = 1; // 指派操作
			operateData(mContext.getString(R.string.exit_header), zUrl, mContext.getString(R.string.assign_succss));
			break;
		case R.id.refuse_delete:
			String jUrl = URLConst.ACTIVITY_EXPEL + "mid=" + mMid + "&fid=" + mId + "&id=" + mActivityId;

			// The expel path marks mIsWhat as a non-assign operation.
			mIsWhat = 0;
			operateData(mContext.getString(R.string.are_expel), jUrl, mContext.getString(R.string.expel_succss));
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The request starts only from the dialog's OK button; cancel just dismisses it. The network
	 * is checked once, before the dialog is built.
	 */
	private void operateData(String message, final String urlString, final String successMessage) {
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			final MyAlertDialog opDialog = new MyAlertDialog(mContext);
			opDialog.setTitle(R.string.tips, 18.0F);
			opDialog.setMessage(message);
			opDialog.setNegativeButton(R.string.cancel, new OnClickListener() {
				@Override
				public void onClick(View v) {
					opDialog.dismiss();
				}
			});
			opDialog.setPositiveButton(R.string.ok, new OnClickListener() {
				@Override
				public void onClick(View v) {
					opDialog.dismiss();
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							mDialog = new LoadingDialog(mContext, mContext.getString(R.string.please_wait));
							mDialog.show();
							Log.e("人员操作URL", urlString);
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							// The reply goes into the shared mResult field, which onPostExecute
							// reads on the UI thread after this returns.
							mResult = MyHttpRequest.sendGet(urlString);
							Log.e("人员操作结果", mResult);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

							// A reply equal to the literal 失败 is shown as a timeout; any other
							// text is parsed as JSON.
							if ("失败".equals(mResult)) {
								TipsToast.makeText_2(mContext, mContext.getString(R.string.net_timeout), Toast.LENGTH_LONG).show();
							} else {
								try {
									JSONObject jsonObject = new JSONObject(mResult);
									// Only result "0" counts as success. Any other value leaves
									// the screen open with no message, and a parse error is only
									// logged.
									if ("0".equals(jsonObject.getString("result"))) {
										TipsToast.makeText_2(mContext, successMessage, Toast.LENGTH_LONG).show();

										// These static fields are read by other screens to decide
										// whether to reload; this one is set for both operations.
										ActivitysDetailsActivity.mType = 1;
										// An assignment raises the adapter's first flag; an
										// expulsion raises ActivitysActivity.mReturnIs so that its
										// onResume reloads the list.
										if (1 == mIsWhat) {
											ActivityPeopleAdapt.first = true;
											mIsWhat = 0;
										} else {
											ActivitysActivity.mReturnIs = true;
										}
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e("人员操作异常", e.getMessage());
								}
							}

							// Runs after success, failure and parse errors alike, so the loading
							// dialog is always closed.
							if (mDialog != null) {
								if (mDialog.isShowing()) {
									mDialog.dismiss();
									mDialog = null;
								}
							}
						}
					}.execute();
				}
			});
		} else {
			TipsToast.makeText_2(mContext, mContext.getString(R.string.network_errors), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the application queue's requests tagged with this activity; the AsyncTask
		// started in operateData is not on that queue and keeps running.
		MyApplication.requestQueue.cancelAll(this);
	}
}
