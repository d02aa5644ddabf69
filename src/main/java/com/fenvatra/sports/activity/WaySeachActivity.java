/*
 * Lists routes fetched from the server, either the user's own or those matching a typed keyword,
 * and loads them page by page. At start the stored mid picks the mode: if it is empty, only a
 * login prompt is shown; otherwise page 1 of the user's own routes is requested. getmoremessages
 * builds the GET URL from page, intance and mSearchKey and sends it on the shared Volley queue.
 * Its callbacks fill mWayData and refresh the adapter. The callbacks also use fields set by the
 * caller: indx makes the next non-empty result replace the list, and Refresh makes them end the
 * footer animation.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.WaySeachAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.LineEditText;
import com.fenvatra.sports.view.PullToFootRefreshView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** @说明: 搜索路线的界面
 * 用户可以搜索网上的路线
 * */
public class WaySeachActivity extends BaseActivity implements
		PullToFootRefreshView.OnHeaderRefreshListener, PullToFootRefreshView.OnFooterRefreshListener,
		View.OnClickListener {
	private ListView mUserWayData; // 显示路线的列表
	private ArrayList<UserBean> mWayData; // 存放路线数据的列表
	private WaySeachAdapt WayDataAdapt; // 路线列表的数据适配器
	private PullToFootRefreshView mPullToRefreshView; // 上拉和下拉刷新
	/**
	 * The full URL of the last request, rebuilt on every getmoremessages call.
	 */
	private String GetMessageUrl = null;
	/**
	 * Set to 1 by seachWay so that the next non-empty response clears the old rows before adding
	 * new ones; reset to 0 once that happens or when page 1 comes back empty.
	 */
	private int indx = 0;
	private LinearLayout mTiltleBack;
	private TextView mTitleView; // 界面主题
	private Context mContext;

	private LoadingDialog progressDialog; // 加载中的dialog

	private View mGpswayView; // 是否有路线的界面
	private Button mStartSportNow;// 开始运动的按钮
	private TextView mNoWayData;
	/**
	 * One-based page number appended to mGetWayDataUrl; raised by each footer pull and lowered
	 * again when that request fails.
	 */
	private int page = 1;
	/**
	 * Base URL ending in "&page=", so the page number must be appended directly; it stays null
	 * while mid is empty.
	 */
	private String mGetWayDataUrl;
	/**
	 * Becomes 2 on the first footer pull and is never reset, so every later callback also calls
	 * onFooterRefreshComplete.
	 */
	private int Refresh = 0;
	private int intance = 0; // 0代表请求自己的路线，1代表按关键字搜索路线
	private String mKey = ""; // 用户搜索的关键字
	private String mSearchKey = ""; // 当前搜索使用的关键字
	private LineEditText mKeyWord; // 用户输入的关键字
	/**
	 * Reused for each parsed record; a new UserBean is created per record before it is added to
	 * mWayData.
	 */
	private UserBean mWayDataBean;
	private String mMid; // 存储id
	private SharedPreferences msPreferences; // 存储配置文件
	private LinearLayout mImageLayout; // 搜索
	private ImageView mSeachActivitys; // 搜索活动的按钮
	private int mIsActivity; // 判断是否是活动
	private String mIsActivityId; // 活动的id。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wayseach);
		mContext = this;
		initView();
		/** 未登录时显示登录提示 */
		if ("".equals(mMid)) {
			mPullToRefreshView.setVisibility(View.GONE);
			mGpswayView.setVisibility(View.VISIBLE);
			mNoWayData.setVisibility(View.VISIBLE);
			mNoWayData.setText(R.string.no_login);
			mStartSportNow.setVisibility(View.VISIBLE);
			mStartSportNow.setText(R.string.go_login);
			mSeachActivitys.setVisibility(View.GONE);
		} else {
			// init must come first so mGetWayDataUrl and intance are set before the first page is
			// requested.
			init();
			mWayData.clear();
			WayDataAdapt.notifyDataSetChanged();
			page = 1;
			getmoremessages(page);
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mTiltleBack = (LinearLayout) findViewById(R.id.title_back);
		mTiltleBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_txt);
		mTitleView.setText(R.string.sport_way);
		mImageLayout = (LinearLayout) findViewById(R.id.image_switch);
		mImageLayout.setVisibility(View.VISIBLE);
		mSeachActivitys = (ImageView) findViewById(R.id.seach_activity);
		mSeachActivitys.setOnClickListener(this);
		mSeachActivitys.setVisibility(View.VISIBLE);
		mKeyWord = (LineEditText) findViewById(R.id.et_add_friends);
		mKeyWord.setHint(R.string.pleas_input_keyworlds);
		mKeyWord.setHintTextColor(getResources().getColor(R.color.white));
		mKeyWord.setVisibility(View.VISIBLE);
		mGpswayView = findViewById(R.id.gpsway_view);
		mNoWayData = (TextView) findViewById(R.id.no_way_data);
		mStartSportNow = (Button) findViewById(R.id.start_sport_now);
		mStartSportNow.setOnClickListener(this);
		mUserWayData = (ListView) findViewById(R.id.wayseach_list);
		mPullToRefreshView = (PullToFootRefreshView) findViewById(R.id.wayseach_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this); // 设置下拉刷新的控件
		mPullToRefreshView.setOnFooterRefreshListener(this);
		msPreferences = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE); // 获取配置文件
		mMid = msPreferences.getString("mid", "");
		Intent intent = getIntent();
		// Both values are only passed on to the adapter; the activity id stays null when the extra
		// is absent.
		mIsActivity = intent.getIntExtra("activity", 0);
		mIsActivityId = intent.getStringExtra("activityid");
		// 初始化适配器
		mWayData = new ArrayList<UserBean>();
		WayDataAdapt = new WaySeachAdapt(mWayData, mContext, this, mIsActivity,
				mIsActivityId);
		mUserWayData.setAdapter(WayDataAdapt);
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		if (!"".equals(mMid)) {
			mGetWayDataUrl = URLConst.WAYSEACH_DATA + "&mid=" + mMid
					+ "&page=";
		}
		intance = 0;
	}

	/**
	 * 下拉刷新一个什么也不做
	 */
	@Override
	public void onHeaderRefresh(PullToFootRefreshView view) {
		// Ends the header animation at once without a request, leaving the list as it is.
		mPullToRefreshView.onHeaderRefreshComplete();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToFootRefreshView view) {
		Refresh = 2;
		// The page is raised before the request; onErrorResponse steps it back, e.g. page 3 fails,
		// page returns to 2, and the next pull asks for 3 again.
		page++;
		getmoremessages(page);
	}

	/**
	 * 加载更多路线的信息
	 * 
	 * @param papge
	 */
	public void getmoremessages(int papge) {
		if (1 == intance) {
			// The single-argument encode uses the platform default charset, so spaces and
			// non-ASCII keywords reach the server percent-encoded.
			String key = URLEncoder.encode(mSearchKey);
			GetMessageUrl = mGetWayDataUrl + papge + "&key=" + key + "&type=";
		} else {
			// Without a keyword search the request asks only for the user's own lines with an
			// empty key.
			GetMessageUrl = mGetWayDataUrl + papge + "&myline=1&key=&type=";
		}
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			progressDialog = new LoadingDialog(mContext,
					mContext.getString(R.string.pull_to_refresh_footer_refreshing_label));
			progressDialog.show();
			JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET,
					GetMessageUrl, null, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							System.out
									.println("response=" + response);
							// The dialog is dismissed and nulled first so every branch below,
							// including failures, leaves no spinner showing.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							try {
								// A result of "0" means success; any other value only shows an
								// error toast and keeps the current rows.
								if (response.getString("result").equals("0")) {
									JSONArray dataArray = response
											.getJSONArray("datas");
									if (dataArray.length() > 0) {
										mPullToRefreshView
												.setVisibility(View.VISIBLE);
										mGpswayView.setVisibility(View.VISIBLE);
										mNoWayData
												.setVisibility(View.GONE);
										mStartSportNow
												.setVisibility(View.GONE);
										// After a new search the first non-empty page replaces the
										// old rows; later pages are appended, so paging keeps
										// growing the list.
										if (indx == 1) { // 重新搜索路线时
											mWayData.clear();
											indx = 0;
										}
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject jsondatas = dataArray
													.getJSONObject(i);
											mWayDataBean = new UserBean();
											mWayDataBean.setFace(jsondatas.getString("gpx_map"));
											mWayDataBean.setName(jsondatas.getString("gpx_name"));
											mWayDataBean.setFlag(jsondatas.getString("gpx_file"));
											mWayDataBean.setDatetime(jsondatas.getString("datetime"));
											mWayDataBean.setCount(jsondatas.getString("mile"));
											mWayDataBean.setScore(jsondatas.getString("step"));
											mWayDataBean.setId(jsondatas.getString("calorie"));
											mWayDataBean.setRank(jsondatas.getString("times"));
											mWayDataBean.setMid(jsondatas.getString("mile"));
											mWayDataBean.setType(jsondatas.getString("rid"));
											//添加经纬度
											mWayDataBean.setLat(jsondatas.getString("lat_of"));
											mWayDataBean.setLon(jsondatas.getString("lon_of"));
											mWayData.add(mWayDataBean);
										}
										WayDataAdapt.notifyDataSetChanged();
										mKey = "";
									} else {  //返回的json数据中无数据
										// An empty page 1 means no routes at all; an empty later
										// page means everything has been loaded and the rows stay.
										if (1 == page) {
											// Only the own-routes mode swaps to the empty view;
											// for a keyword search the previous rows remain
											// visible and only the toast appears.
											if (1 != intance) { // 说明不是关键词搜索
												mPullToRefreshView
														.setVisibility(View.GONE);
												mGpswayView.setVisibility(View.GONE);
												mNoWayData
														.setVisibility(View.VISIBLE);
												mStartSportNow
														.setVisibility(View.VISIBLE);
											}
											TipsToast.makeText_2(mContext, getString(R.string.now_is_null),
															Toast.LENGTH_SHORT)
													.show();
											mKey = "";
											indx = 0;
										} else {
											TipsToast.makeText_2(mContext, getString(R.string.is_get_all),
													Toast.LENGTH_SHORT)
													.show();
											mKey = "";
										}
									}
								} else {
									TipsToast.makeText_2(mContext, getString(R.string.geting_error),
											Toast.LENGTH_SHORT).show();
									mKey = "";
								}
							} catch (Exception e) {
								// Any JSON field missing from a record lands here; records already
								// added before the failure stay in the list and are shown.
								WayDataAdapt.notifyDataSetChanged();
								TipsToast.makeText_2(mContext, getString(R.string.request_error),
										Toast.LENGTH_SHORT).show();
								mKey = "";
							}
							if (2 == Refresh) {
								mPullToRefreshView
										.onFooterRefreshComplete();
							}
						}

					}, new Response.ErrorListener() {
						@Override  
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error");
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							TipsToast.makeText_2(
									mContext,
									mContext.getResources().getString(
											R.string.geting_error),
									Toast.LENGTH_SHORT).show();
							mKey = "";
							if (2 == Refresh) {
								mPullToRefreshView
										.onFooterRefreshComplete();
								// Stepping back never goes below page 1.
								if (page > 1) {
									page--;
								}
							}
						}
					});
			// 将请求加入全局请求队列
			jsonRequest.setTag(this);
			MyApplication.requestQueue.add(jsonRequest);
		} else {
			TipsToast.makeText_2(mContext, mContext.getString(R.string.network_errors),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 搜索路线的方法
	private void seachWay() {
		// Switches to keyword mode and restarts at page 1; mSearchKey keeps the keyword for later
		// footer pulls, since the callbacks clear mKey.
		intance = 1;
		page = 1;
		indx = 1;
		mSearchKey = mKey;
		getmoremessages(page);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.start_sport_now: // 开始运动按钮的响应
			if ("".equals(mMid)) {
				intent.setClass(mContext, LoginActivity.class);
			} else {
				intent.setClass(mContext, SportsActivity.class);
			}
			// The activity finishes after starting either target, so returning from it does not
			// come back to this list.
			startActivity(intent);
			finish();
			break;
		case R.id.seach_activity:  // 搜索按钮的响应
			findSportWays();
			break;
		}
	}

	/**
	 * 找到符合要求的路线
	 */
	private void findSportWays() {
		// Line breaks in the keyword become spaces; getmoremessages URL-encodes it.
		mKey = mKeyWord.getText().toString();
		mKey = mKey.replaceAll("\n", " ");
		seachWay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.requestQueue.cancelAll(this); // 将自己的请求全部从请求队列中抽取掉。
		// 加载dialog如果还存在就dismiss();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
