/*
 * Lists the logged-in user's activities page by page, with a keyword search mode that uses a
 * different URL and reply fields. onResume reloads only when the static mReturnIs is true;
 * onCreate sets it so the first resume loads, and other screens set it to force a reload.
 * refreshData and seachActivity reset the list, adapter, page and clear flag and choose a base
 * URL, then getData appends the page number. getData fetches and parses the reply into UserBean
 * rows and calls updateTiem on each new row to start a countdown or mark its state. A footer pull
 * requests the next page.
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.ActivitysActivityAdpt;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyCountDown;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.util.Tools;
import com.fenvatra.sports.view.PullToFootRefreshView;
import com.fenvatra.sports.view.PullToFootRefreshView.OnFooterRefreshListener;
import com.fenvatra.sports.view.PullToFootRefreshView.OnHeaderRefreshListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitysActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {
	private Context mContext;

	private LinearLayout mTiltleBack;
	private TextView mTitleView, mActivityDataTip;
	private LinearLayout mNoLoginLayout,mImageLayout;
	private Button mActivityLogin;
	private ImageView mAddActivitys, mSeachActivitys;
	private ListView mActivityLists;
	private EditText mKeyEdit;
	private PullToFootRefreshView mFootRefreshView;

	private String mMid, mUrl, mActivityUrl, mKey, mResult;
	protected String mTimeNow;
	/**
	 * Pages are 1-based. A footer pull requests the next page, and mPage advances only once
	 * that page returns rows.
	 */
	private int mPage = 1;
	private int mOp;
	/**
	 * A footer pull sets this to 2; getData then ends the footer refresh animation after each
	 * request, or immediately when offline.
	 */
	private int Refresh = 0;
	private SharedPreferences mPreferences;
	private ArrayList<UserBean> mBeans;
	private UserBean mBean;
	private ActivitysActivityAdpt mActivitysAdpt;
	/**
	 * 1 means the next non-empty reply first clears mBeans, so rows from a previous list or search
	 * are only dropped once new rows arrive.
	 */
	private int indx = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * 0 for the normal list, 1 after a search; it picks the URL on refresh and which reply fields
	 * are parsed.
	 */
	private int isSeach = 0;// 是否是搜索
	/**
	 * When another screen sets this to 1, the next refreshData uses the plain list URL and puts it
	 * back to 0.
	 */
	public static int mReturn = 0;
	public static boolean mReturnIs = false;// 为true时在onResume中刷新列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitys);
		mContext = this;
		// Forces the first onResume to load data.
		mReturnIs = true;
		init();
	}

	private void init() {
		mTiltleBack = (LinearLayout) findViewById(R.id.title_back);
		mTiltleBack.setOnClickListener(this);
		mImageLayout = (LinearLayout) findViewById(R.id.image_switch);
		mImageLayout.setVisibility(View.VISIBLE);
		mNoLoginLayout = (LinearLayout) findViewById(R.id.activity_no_logintip);

		mKeyEdit = (EditText) findViewById(R.id.et_add_friends);
		mKeyEdit.setVisibility(View.VISIBLE);
		mKeyEdit.setHintTextColor(getResources().getColor(R.color.white1));
		mKeyEdit.setHint(R.string.pleas_input_keyworlds);

		mActivityDataTip = (TextView) findViewById(R.id.activity_data_tip);
		mTitleView = (TextView) findViewById(R.id.title_txt);
		mTitleView.setText(R.string.activity);
		mActivityLogin = (Button) findViewById(R.id.activity_login);
		mActivityLogin.setOnClickListener(this);
		mAddActivitys = (ImageView) findViewById(R.id.create_activity);
		mAddActivitys.setOnClickListener(this);
		mAddActivitys.setVisibility(View.VISIBLE);
		mSeachActivitys = (ImageView) findViewById(R.id.seach_activity);
		mSeachActivitys.setOnClickListener(this);
		mSeachActivitys.setVisibility(View.VISIBLE);

		mFootRefreshView = (PullToFootRefreshView) findViewById(R.id.activitys_pull_refresh_view);
		mFootRefreshView.setOnHeaderRefreshListener(this);
		mFootRefreshView.setOnFooterRefreshListener(this);
		mActivityLists = (ListView) findViewById(R.id.activitys_list);
		mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mMid = mPreferences.getString("mid", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mReturnIs) {
			refreshData();
			mReturnIs = false;
		}
	}
	
	private void refreshData() {
		// An empty saved mid is treated as not logged in: the list is hidden and the login prompt
		// shown.
		if ("".equals(mMid)) {
			mFootRefreshView.setVisibility(View.GONE);
			mNoLoginLayout.setVisibility(View.VISIBLE);
		} else {
			mFootRefreshView.setVisibility(View.VISIBLE);
			mNoLoginLayout.setVisibility(View.GONE);

			// A new list and adapter replace the old ones before page 1 is requested, so the view
			// starts empty.
			mBeans = new ArrayList<UserBean>();
			mActivitysAdpt = new ActivitysActivityAdpt(mBeans, mContext);
			mActivityLists.setAdapter(mActivitysAdpt);

			// Search mode stays on across refreshes, so while isSeach is 1 and mReturn is 0 the
			// search URL is rebuilt with the last encoded key.
			if (1 == mReturn) {
				mActivityUrl = URLConst.ACTIVITYS_URL + "mid=" + mMid + "&page=";
				mReturn = 0;
			} else if (isSeach == 0) {
				mActivityUrl = URLConst.ACTIVITYS_URL + "mid=" + mMid + "&page=";
			} else {
				mActivityUrl = URLConst.ACTIVITYS_SEACH + "mid=" + mMid + "&key=" + mKey + "&page=";
			}
			indx = 1;
			mPage = 1;
			getData(mPage);
		}
	}

	private void getData(final int page) {
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The URL is the base plus the page number, e.g. page 2 gives a base ending in
					// "&page=" followed by 2.
					mUrl = mActivityUrl + page;
					mProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.geting_text), false, true);
					Log.e("活动URL", mUrl);
				}

				@Override
				protected Void doInBackground(Void... params) {
					mResult = MyHttpRequest.sendGet(mUrl);
					Log.e("活动结果", mResult);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if ("失败".equals(mResult)) {
						TipsToast.makeText_2(mContext, getString(R.string.net_timeout), Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(mResult);
							if ("0".equals(jsonObject.getString("result"))) {
								if (isSeach == 0) {
									// Server time is read only in list mode; each row stores it as
									// its datetime, and updateTiem compares the row's times
									// against it.
									mTimeNow = jsonObject.getString("time_now");
								}

								mFootRefreshView.setVisibility(View.VISIBLE);
								mNoLoginLayout.setVisibility(View.GONE);

								JSONArray dataArray = jsonObject.getJSONArray("datas");
								// An empty page 1 shows the empty-list tip in place of the list;
								// an empty later page only shows an "all loaded" toast.
								if (dataArray.length() > 0) {
									if (indx == 1) {
										mBeans.clear();
										indx = 0;
									}

									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject dataObject = dataArray.getJSONObject(i);
										mBean = new UserBean();
										// updateTiem reads these back: binit through getContext as
										// the start time and endt through getCount as the end
										// time.
										mBean.setId(dataObject.getString("id"));
										mBean.setName(dataObject.getString("name"));
										mBean.setType(dataObject.getString("type"));
										mBean.setFace(dataObject.getString("cover"));
										mBean.setContext(dataObject.getString("binit"));
										mBean.setBinlat(dataObject.getString("cont"));
										mBean.setCount(dataObject.getString("endt"));
										mBean.setMid(dataObject.getString("peop"));
										mBean.setFlag(dataObject.getString("line"));
										mBean.setGpxName(dataObject.getString("line_map"));
										mBean.setLat(dataObject.getString("end_lat"));
										mBean.setLon(dataObject.getString("end_lon"));
										mBean.setSex("1");

										if (isSeach == 0) {
											mBean.setEndaddr(dataObject.getString("end_addr"));
											mBean.setDatetime(mTimeNow);
											mBean.setScore("");
										} else {
											// Search replies carry "join" instead of "end_addr",
											// and rows get no datetime, which is why updateTiem
											// skips them.
											mBean.setRank(dataObject.getString("join"));
										}

										// The index the new row will take, so updateTiem looks
										// only at that row; e.g. with 10 rows already loaded it
										// checks index 10.
										mOp = mBeans.size();
										Log.e("for循环的标识", mOp + "");
										mBeans.add(mBean);
										updateTiem();
									}

									// The page counter advances only after a page returns rows.
									// For example, if mPage is 3 and page 4 comes back empty,
									// mPage stays 3 and the next pull asks for page 4 again.
									mPage = page;
									mActivitysAdpt.notifyDataSetChanged();
								} else {
									if (1 == page) {
										mFootRefreshView.setVisibility(View.GONE);
										mNoLoginLayout.setVisibility(View.VISIBLE);
										mActivityLogin.setVisibility(View.GONE);
										if (isSeach == 0) {
											mActivityDataTip.setText(R.string.no_activity);
										} else {
											mActivityDataTip.setText(R.string.no_seach_activity);
										}
									} else {
										TipsToast.makeText_2(mContext, getString(R.string.is_get_all), Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (JSONException e) {
							Log.e("活动异常", e.getMessage());
							e.printStackTrace();
						}
					}
					if (2 == Refresh) {
						mFootRefreshView.onFooterRefreshComplete();
					}
					// Dismissed in every outcome, including the timeout reply and JSON errors.
					if (mProgressDialog != null) { // 取消等待进度框
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					super.onPostExecute(result);
				}
			}.execute();
		} else {
			TipsToast.makeText_2(mContext, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
			if (2 == Refresh) {
				mFootRefreshView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login:
			Intent intent1 = new Intent(mContext, LoginActivity.class);
			startActivity(intent1);
			finish();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.seach_activity:
			seachActivity();
			break;
		case R.id.create_activity:
			Intent intent2 = new Intent(mContext, CreateActivityActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private void seachActivity() {
		mKey = mKeyEdit.getText().toString();
		// All spaces are removed, e.g. "city run" becomes "cityrun". The key is then URL-encoded.
		mKey = mKey.replaceAll(" ", "");
		try {
			mKey = URLEncoder.encode(mKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mActivityUrl = URLConst.ACTIVITYS_SEACH + "mid=" + mMid + "&key=" + mKey + "&page=";
		indx = 1;
		mPage = 1;
		// From here on refreshData and parsing stay in search mode; nothing shown sets isSeach
		// back to 0.
		isSeach = 1;
		mBeans = new ArrayList<UserBean>();
		mActivitysAdpt = new ActivitysActivityAdpt(mBeans, mContext);
		mActivityLists.setAdapter(mActivitysAdpt);
		getData(mPage);
	}

	@Override
	public void onFooterRefresh(PullToFootRefreshView pullToFootRefreshView) {
		Refresh = 2;
		// Asks for the page after the last one that returned rows.
		getData(mPage + 1);
	}

	@Override
	public void onHeaderRefresh(PullToFootRefreshView pullToFootRefreshView) {
		// A header pull only ends its animation and does not reload.
		mFootRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * 在此根据时间差，判断是否更新条目
	 */
	private void updateTiem() {
		if (isSeach == 0) {
			// In list mode only; the range starts at mOp, so each call handles the row just added.
			for (int i = mOp; i < mBeans.size(); i++) {
				String startTime = mBeans.get(i).getContext();
				String endTime = mBeans.get(i).getCount();
				String curTime = mBeans.get(i).getDatetime();

				long mTimeDiffer = Tools.DateCompare(startTime, curTime, "yyyy-MM-dd HH:mm:ss");
				// A positive start-to-server-time difference hands the row to a MyCountDown timer,
				// which is given the adapter and list so it can update them later.
				if (mTimeDiffer > 0) {
					// 启动一个定时器，刷新条目。
					MyCountDown myText = new MyCountDown();
					myText.showTime(mTimeDiffer, mActivitysAdpt, mBeans, i);
				} else {
					// Once the start time has passed, a positive end-to-server-time difference
					// sets score "0", otherwise "1", and the adapter is notified for each such
					// row.
					if (Tools.DateCompare(endTime, curTime, "yyyy-MM-dd HH:mm:ss") > 0) {
						mBeans.get(i).setScore("0");
					} else {
						mBeans.get(i).setScore("1");
					}
					mActivitysAdpt.notifyDataSetChanged();
				}
			}
		}
	}
}
