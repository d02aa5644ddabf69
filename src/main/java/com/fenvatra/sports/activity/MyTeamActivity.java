/*
 * Shows a paged list of teams fetched from a server for the stored mid, and lets the user open a
 * team's details, search by keyword, or create a team through a dialog. onResume either shows a
 * login prompt when mid is empty or rebuilds the list URL and reloads page 1. Pull-down and
 * pull-up gestures set Refresh and mPage before calling getUserDatas, whose AsyncTask parses the
 * JSON reply into mUserdatas and posts a message to handler to redraw. Team creation builds a GET
 * URL from the dialog fields and reports the server's result code in a toast. mResults,
 * mProgressDialog and mPage are shared by these tasks and callbacks.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.GroupPeoplesAdapter;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.LineEditText;
import com.fenvatra.sports.view.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团队
 */
@SuppressLint("HandlerLeak")
public class MyTeamActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

	/**
	 * The "userinfo" preferences, read once in init for the "mid" string.
	 */
	private SharedPreferences msPreferences;
	private PullToRefreshView mPullToRefreshView;
	private Context mContext;
	private ListView mUserGroupPeop;
	private GroupPeoplesAdapter groupPeoplesAdapt;
	/**
	 * Read only in init; the login button finishes this activity, so a later instance reads the
	 * stored value again.
	 */
	private String mMid;
	private LineEditText mTeamNmaeKey;
	/**
	 * The list object handed to GroupPeoplesAdapter in init; the code only clears and adds to it,
	 * never reassigns it, and then calls notifyDataSetChanged.
	 */
	private ArrayList<UserBean> mUserdatas;
	private String mTeamName;
	/**
	 * Seven spinner labels; the selected index becomes mTeamType and is sent as the type
	 * parameter, so picking the third label sends type=2.
	 */
	private String[] teamTypes;
	private String mTeamIntroduce;
	private String mTeamArea;
	// 查找队伍
	private ImageView mSeachActivitys;
	// 添加队伍
	private ImageView mAddActivitys;
	// 没有登录
	private LinearLayout mNoLoginLayout;
	// 没有登录的提示语
	private TextView mActivityDataTip;
	// 点击登录
	private Button mActivityLogin;
	// 返回按钮
	private LinearLayout mTiltleBack;
	// 标题
	private TextView mTitleView;
	private LinearLayout mImageLayout;
	/**
	 * Built in onPreExecute of the creation task, then read by its doInBackground.
	 */
	private String mSetUpGroupPeopUri;
	/**
	 * Ends with "&page=", so getUserDatas only appends the page number.
	 */
	private String mGetGroupPeopUri;
	private String mUrl;
	/**
	 * Raw server reply, written in doInBackground and parsed in onPostExecute; both the list task
	 * and the creation task use this one field.
	 */
	private String mResults;
	/**
	 * One dialog field for both tasks; each task nulls it after dismissing, and onDestroy
	 * dismisses whatever is left.
	 */
	private ProgressDialog mProgressDialog;
	private UserBean mGroupPeopBean;
	/**
	 * Set to 1 by a pull-down; getUserDatas clears the old rows only when a non-empty page
	 * arrives, so the current list stays visible until replacement rows are ready.
	 */
	private int indx = 0;
	/**
	 * A message with what == 1 is sent after new rows are added; it relays out the list and tells
	 * the adapter to redraw.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {

				mUserGroupPeop.requestLayout();
				groupPeoplesAdapt.notifyDataSetChanged();
			}
		}
	};
	// 当前页码
	private int mPage = 1;
	/**
	 * Not reset between dialogs; it changes only through the spinner's onItemSelected.
	 */
	private int mTeamType = 0;
	// 1为刷新 2为加载更多
	private int Refresh = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_peoples);
		// The index order of these labels fixes the type number sent to the server.
		teamTypes = new String[] { getString(R.string.walk),
				getString(R.string.run), getString(R.string.walk1),
				getString(R.string.swim), getString(R.string.ball),
				getString(R.string.cycling), getString(R.string.ski) };

		mContext = this;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mNoLoginLayout = (LinearLayout) findViewById(R.id.team_no_logintip);
		mActivityDataTip = (TextView) findViewById(R.id.team_tip_data_tip);
		mActivityLogin = (Button) findViewById(R.id.team_login);
		mActivityLogin.setOnClickListener(this);
		mTiltleBack = (LinearLayout) findViewById(R.id.title_back);
		mTiltleBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_txt);
		mTitleView.setText(R.string.left_menu_hotapp);
		mImageLayout = (LinearLayout) findViewById(R.id.image_switch);
		mImageLayout.setVisibility(View.VISIBLE);
		mSeachActivitys = (ImageView) findViewById(R.id.seach_activity);
		mSeachActivitys.setOnClickListener(this);
		mSeachActivitys.setVisibility(View.VISIBLE);
		mAddActivitys = (ImageView) findViewById(R.id.create_activity);
		mAddActivitys.setOnClickListener(this);
		mAddActivitys.setVisibility(View.VISIBLE);
		mTeamNmaeKey = (LineEditText) findViewById(R.id.et_add_friends);
		mTeamNmaeKey.setVisibility(View.VISIBLE);
		mTeamNmaeKey.setHint(R.string.pleas_input_keyworlds);
		mTeamNmaeKey.setHintTextColor(getResources().getColor(R.color.white));
		// Caps the search keyword at 16 characters.
		mTeamNmaeKey.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		findViewById(R.id.seach_grouppeoples).setOnClickListener(this);
		findViewById(R.id.set_up_grouppeoples).setOnClickListener(this);
		msPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The empty default means no stored mid, and onResume then shows the login prompt instead
		// of loading.
		mMid = msPreferences.getString("mid", "");
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.grouppeoples_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mUserdatas = new ArrayList<UserBean>();
		mUserGroupPeop = (ListView) findViewById(R.id.grouppeoples_lists);
		groupPeoplesAdapt = new GroupPeoplesAdapter(mUserdatas, mContext);
		mUserGroupPeop.setAdapter(groupPeoplesAdapt);
		// The clicked position indexes mUserdatas directly, and that row's id is passed as the
		// "tid" extra.
		mUserGroupPeop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("tid", mUserdatas.get(position).getId());
				intent.setClass(mContext, TeamDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a mid, search and create are hidden and the tip layout with the login button
		// replaces the list.
		if ("".equals(mMid)) {
			mSeachActivitys.setVisibility(View.GONE);
			mAddActivitys.setVisibility(View.GONE);
			mNoLoginLayout.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
			mActivityDataTip.setText(R.string.no_login);
			mActivityLogin.setText(R.string.go_login);
		} else {
			// Every resume restarts at page 1 with an emptied list, so returning from a detail
			// screen reloads everything.
			mGetGroupPeopUri = URLConst.USER_TEAMS + "&mid=" + mMid
					+ "&page=";
			mPage = 1;
			mUserdatas.clear();
			groupPeoplesAdapt.notifyDataSetChanged();
			getUserDatas(mPage);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page number is advanced before the request; only the offline branch of getUserDatas
		// rolls it back.
		Refresh = 2;
		mPage++;
		getUserDatas(mPage);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		Refresh = 1;
		// Clearing is deferred through indx instead of being done here, so a failed refresh leaves
		// the old rows in place.
		indx = 1;
		mPage = 1;
		getUserDatas(mPage);
	}

	@Override
	public void onClick(View v) {
		// Search and create each have two buttons that lead to the same action.
		switch (v.getId()) {
		case R.id.seach_grouppeoples:
			seachGroupPeoples();
			break;
		case R.id.set_up_grouppeoples:
			if (MyHttpRequest.isNetworkConnected(mContext)) {
				setUpGrouppeoples();
			} else {
				TipsToast.makeText_2(mContext,
						getString(R.string.network_errors), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// 开始登陆
		case R.id.team_login:
			startActivity(new Intent(mContext, LoginActivity.class));
			// Finishing here means the activity reopened after login starts fresh and reads the
			// new mid.
			finish();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.seach_activity:
			seachGroupPeoples();
			break;
		case R.id.create_activity:
			if (MyHttpRequest.isNetworkConnected(mContext)) {
				setUpGrouppeoples();// 创建团队
			} else {
				TipsToast.makeText_2(mContext,
						getString(R.string.network_errors), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 创建团队
	 */
	public void setUpGrouppeoples() {
		// Builds the creation form in code; the filters below cap the name at 32, the area at 16
		// and the introduction at 160 characters.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout dialogLayout = new LinearLayout(mContext);
		final EditText teamNmae = new EditText(mContext);
		teamNmae
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		final EditText teamArea = new EditText(mContext);
		teamArea.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		TextView teamTypeTips = new TextView(mContext);
		Spinner teamType = new Spinner(mContext);
		final EditText teamIntroduction = new EditText(mContext);
		teamIntroduction
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(160) });
		teamNmae.setHint(R.string.team_name);
		teamIntroduction.setHint(R.string.team_introduce);
		teamArea.setHint(R.string.setup_team_area);
		teamArea.setLayoutParams(params);
		teamNmae.setLayoutParams(params);
		teamIntroduction.setLayoutParams(params);
		teamIntroduction.setLines(4);
		// Converts 48dp to pixels for the spinner height; at density 2.0 this gives 96 px.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				48, getResources().getDisplayMetrics());
		LinearLayout.LayoutParams Spinnerparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp);
		teamType.setPromptId(R.string.team_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.select_dialog_item, teamTypes);
		teamType.setAdapter(adapter);
		teamType.setLayoutParams(Spinnerparams);
		teamType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mTeamType = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		teamTypeTips.setText(R.string.set_team_type);
		teamTypeTips.setTextColor(mContext.getResources().getColor(
				R.color.black));
		teamTypeTips.setTextSize(17);
		dialogLayout.addView(teamNmae);
		dialogLayout.addView(teamArea);
		dialogLayout.addView(teamIntroduction);
		dialogLayout.addView(teamTypeTips);
		dialogLayout.addView(teamType);
		dialogLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.white));
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setLayoutParams(params);
		new AlertDialog.Builder(mContext)
				.setView(dialogLayout)
				.setTitle(R.string.create_grouppeoples)
				.setPositiveButton(R.string.now_setup_team,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The fields are read only when the positive button is pressed.
								mTeamName = teamNmae.getText().toString();
								mTeamIntroduce = teamIntroduction.getText()
										.toString();
								mTeamArea = teamArea.getText().toString();
								// Name and area are required; the introduction may be empty.
								if ("".equals(mTeamName)
										|| "".equals(mTeamArea)) {
									TipsToast.makeText_2(
											mContext,
											getResources()
													.getString(
															R.string.setup_teamname_and_area_notnull),
											Toast.LENGTH_SHORT).show();

								} else {
									if (32 < mTeamName.length()
											&& 160 < mTeamIntroduce.length()
											&& 16 < mTeamArea.length()) {
										TipsToast
												.makeText_2(
														mContext,
														mContext.getResources()
																.getString(
																		R.string.team_not_long),
														Toast.LENGTH_SHORT)
												.show();
									} else {

										// Spaces and newlines become %20 before escapeQueryValue
										// runs, so "Blue Team\nA" is sent as "Blue%20Team%20A".
										mTeamName = mTeamName.replace(" ",
												"%20");
										mTeamName = mTeamName.replace("\n",
												"%20");
										if ("".equals(mTeamIntroduce)) {
											mTeamIntroduce = "";
										} else {
											mTeamIntroduce = mTeamIntroduce
													.replace(" ", "%20");
										}
										mTeamIntroduce = mTeamIntroduce
												.replace("\n", "%20");
										mTeamArea = mTeamArea.replace(" ",
												"%20");
										mTeamArea = mTeamArea.replace("\n",
												"%20");
										// onPreExecute and onPostExecute run on the main thread,
										// and only the HTTP call runs in the background.
										new AsyncTask<Void, Void, Void>() {
											@Override
											protected void onPreExecute() {
												super.onPreExecute();
												mProgressDialog = ProgressDialog
														.show(mContext,
																"",
																getString(R.string.setup_teaming),
																true, true);
												if (!mMid.equals("")) {
													// Query order is mid, name, note, area, type; a name
													// of "A&B" is sent as "A%26B" so it does not start a
													// new parameter.
													mSetUpGroupPeopUri = URLConst.SETUP_TEAM
															+ "&mid="
															+ mMid
															+ "&name="
															+ escapeQueryValue(mTeamName)
															+ "&note="
															+ escapeQueryValue(mTeamIntroduce)
															+ "&area="
															+ escapeQueryValue(mTeamArea)
															+ "&type="
															+ mTeamType;
												}
											}

											@Override
											protected Void doInBackground(
													Void... arg0) {
												// Blocking GET on the background thread; the reply
												// is kept in mResults for onPostExecute.
												mResults = MyHttpRequest
														.sendGet(mSetUpGroupPeopUri);
												Log.e("创建团队",
														mSetUpGroupPeopUri
																+ "\n"
																+ mResults
																		.toString());
												return null;
											}

											@Override
											protected void onPostExecute(
													Void resu) {
												super.onPostExecute(resu);
												try {
													JSONObject jsonObject = new JSONObject(
															mResults);
													// On result "0" only a toast is shown; the team list
													// is not reloaded here.
													if ("0".equals(jsonObject
															.getString("result"))) {
														// 创建成功
														TipsToast
																.makeText_2(
																		mContext,
																		getString(R.string.setup_team_success),
																		Toast.LENGTH_SHORT)
																.show();

													} else if ("4"
															.equals(jsonObject
																	.getString("result"))) {
														// 你已经有自己的团队了
														TipsToast
																.makeText_2(
																		mContext,
																		getString(R.string.has_setup_team),
																		Toast.LENGTH_SHORT)
																.show();

													} else {
														// Any result code other than "0" or "4" shows the
														// generic request error.
														TipsToast
																.makeText_2(
																		mContext,
																		getString(R.string.request_error),
																		Toast.LENGTH_SHORT)
																.show();
													}
												} catch (Resources.NotFoundException e) {
													e.printStackTrace();
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// The dialog is dismissed after parsing even when
												// the JSON cannot be read.
												if (mProgressDialog != null) {
													mProgressDialog.dismiss();
													mProgressDialog = null;
												}
											}
										}.execute();
									}
								}

							}
						}).setNegativeButton(R.string.cancel, null).show()
				.setCanceledOnTouchOutside(false);// 点击屏幕不让关闭确认框;
	}

	/**
	 * Replaces only &, = and # with their percent escapes so a value cannot split the query;
	 * "a=b#1" becomes "a%3Db%231".
	 */
	private static String escapeQueryValue(String value) {
		return value.replace("&", "%26").replace("=", "%3D")
				.replace("#", "%23");
	}

	/**
	 * 查找人
	 */
	public void seachGroupPeoples() {
		// Spaces and newlines in the keyword become %20 before it is passed to the search screen
		// along with a fixed "sexIndx" of "5".
		String keyContext = mTeamNmaeKey.getText().toString();
		Intent intent = new Intent();
		keyContext = keyContext.replace(" ", "%20").replace("\n", "%20");
		intent.putExtra("keyContext", keyContext);
		intent.putExtra("sexIndx", "5");
		intent.setClass(mContext, SeachMorePeopleActivity.class);
		startActivity(intent);
	}

	/**
	 * 获取数据
	 */
	private void getUserDatas(final int page) {
		// The page number is appended to the base URL, so page 3 requests "...&page=3".
		mUrl = mGetGroupPeopUri + page;
		Log.e("圈子的URL", mUrl);
		// Offline, no request is made; the branch at the end only ends the gesture and shows a
		// toast.
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mProgressDialog = ProgressDialog.show(mContext, "",
							getString(R.string.geting_text), true, true);
				}

				@Override
				protected Void doInBackground(Void... params) {
					mResults = MyHttpRequest.sendGet(mUrl);
					Log.e("圈子的返回结果", mResults.toString());
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						JSONObject jsonObject = new JSONObject(mResults);
						// Result "0" is expected to carry a "datas" array of teams for this page.
						if ("0".equals(jsonObject.getString("result"))) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("datas");
							if (jsonArray.length() > 0) {
								mNoLoginLayout.setVisibility(View.GONE);
								mPullToRefreshView.setVisibility(View.VISIBLE);
								// The deferred clear from a pull-down happens only here, just
								// before the new rows are added.
								if (indx == 1) {
									mUserdatas.clear();
									indx = 0;
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject dataObject = jsonArray
											.getJSONObject(i);
									// Maps the reply keys onto UserBean setters: "tid" to id,
									// "member" to count, "area" to context, "up" to sex and "down"
									// to type. A missing key throws JSONException and ends in the
									// request error toast.
									mGroupPeopBean = new UserBean();
									mGroupPeopBean.setName(dataObject
											.getString("name"));
									mGroupPeopBean.setScore(dataObject
											.getString("score"));
									mGroupPeopBean.setId(dataObject
											.getString("tid"));
									mGroupPeopBean.setCount(dataObject
											.getString("member"));
									mGroupPeopBean.setContext(dataObject
											.getString("area"));
									mGroupPeopBean.setFace(dataObject
											.getString("logo"));
									mGroupPeopBean.setRank(dataObject
											.getString("rank"));
									mGroupPeopBean.setSex(dataObject
											.getString("up"));
									mGroupPeopBean.setType(dataObject
											.getString("down"));
									mUserdatas.add(mGroupPeopBean);
								}
								// The redraw goes through handler after all rows of the page are
								// in the list.
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
								
							} else {
								// An empty first page shows the tip layout without the login
								// button; an empty later page only reports that everything has
								// been loaded.
								if (1 == page) {
									TipsToast.makeText_2(mContext,
											getString(R.string.now_is_null),
											Toast.LENGTH_SHORT).show();
									mNoLoginLayout.setVisibility(View.VISIBLE);
									mPullToRefreshView.setVisibility(View.GONE);
									mActivityLogin.setVisibility(View.GONE);
								} else {
									TipsToast.makeText_2(mContext,
											getString(R.string.is_get_all),
											Toast.LENGTH_SHORT).show();
								}
							}

						} else {
							TipsToast.makeText_2(mContext,
									getString(R.string.request_error),
									Toast.LENGTH_SHORT).show();
						}
						super.onPostExecute(result);
					} catch (Resources.NotFoundException e) {
						TipsToast.makeText_2(mContext,
								getString(R.string.request_error),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					} catch (JSONException e) {
						TipsToast.makeText_2(mContext, getResources()
								.getString(R.string.request_error),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// Stops whichever pull animation Refresh says is running; when Refresh is 0
					// neither is stopped.
					if (1 == Refresh) {
						mPullToRefreshView.onHeaderRefreshComplete();
					}
					if (2 == Refresh) {
						mPullToRefreshView.onFooterRefreshComplete();
					}
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}.execute();

		} else {
			TipsToast.makeText_2(mContext, getString(R.string.network_errors),
					Toast.LENGTH_SHORT).show();
			if (1 == Refresh) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
			if (2 == Refresh) {
				// Rolls back the advance made in onFooterRefresh, so with mPage at 3 it returns to
				// 2 and the next pull retries page 3.
				if (page > 1) {
					mPage--;
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending redraw messages so handler does not touch the list after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
