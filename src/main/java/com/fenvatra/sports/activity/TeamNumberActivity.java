/*
 * Shows one team's members, loaded page by page from the server, and lets the user view a member's
 * profile, message them, expel them or leave the team. onResume and a header pull reload page 1,
 * and a footer pull asks for the next page. getdatas appends each page's members to the list that
 * backs the adapter. Member actions go through operateDatas, which sends a GET, or a POST for
 * messages, and shows the server's result code as a toast. The user's mid from preferences and the
 * tid extra are built into the request URLs.
 */
package com.fenvatra.sports.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.adapter.TeamNumberAdaper;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.PullToRefreshView;
import com.tjerkw.slideexpandable.library.ActionSlideExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamNumberActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	/**
	 * The adapter holds this same list, so every change must be followed by notifyDataSetChanged.
	 * It is changed only in onResume and in onPostExecute, both on the main thread.
	 */
	private ArrayList<UserBean> mTeamMberdatas;
	private TeamNumberAdaper mTeamMberAdapt;
	/**
	 * Raw response of the latest page request. It is written on the background thread and parsed
	 * in onPostExecute.
	 */
	private String mResults;
	/**
	 * One reference shared by the page-load spinner and the action spinner. Whichever task
	 * finishes first dismisses the dialog currently held here and nulls the reference.
	 */
	private ProgressDialog mProgressDialog;
	private String mUrl;
	private String mGetTeamMberUrl;
	private UserBean mTeamMberBean;
	/**
	 * Page number, starting at 1, appended to mGetTeamMberUrl.
	 */
	private int mPage;
	private String mTid;
	private String mMid;
	private ActionSlideExpandableListView mTeamNumberList;
	private List<NameValuePair> mParms;
	private LinearLayout back;
	private TextView back_title;
    private SharedPreferences msPreferences;
    /**
     * When this is 1, the next non-empty page replaces the list instead of being appended, and the
     * flag is then reset to 0.
     */
    private int indx = 0;
    /**
     * Set to 8 only by the exit-team action. Together with waht 3, it makes a successful request
     * finish this screen.
     */
    private int mTeamIndx = 0;
    /**
     * Last pull gesture: 0 none, 1 header, 2 footer. It tells getdatas which refresh indicator to
     * complete.
     */
    private int Refresh =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teamnumber);
		mTid = getIntent().getStringExtra("tid");
		initView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Emptied at once so stale rows aren't shown while page 1 loads.
		mTeamMberdatas.clear();
		mTeamMberAdapt.notifyDataSetChanged();
		// The dialog is shown only when online, because the offline branch of getdatas never
		// dismisses it.
		if (MyHttpRequest.isNetworkConnected(getApplicationContext())) {
			mProgressDialog = ProgressDialog
					.show(TeamNumberActivity.this, "", getResources().getString(R.string.geting_text), true,
							true);	
		}
		reReqDatas();		
	}

	private void reReqDatas() {
		mPage = 1;
		indx = 1;
		getdatas(mPage);
		
	}

	private void initView() {
		msPreferences=getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		mMid=msPreferences.getString("mid", "");
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.teammber_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		back = (LinearLayout) findViewById(R.id.title_back);
		back_title = (TextView) findViewById(R.id.title_txt);
		back_title.setText(R.string.team_number);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTeamMberdatas = new ArrayList<UserBean>();
		mTeamMberAdapt = new TeamNumberAdaper(mTeamMberdatas, this,mTid);// 适配
		mTeamNumberList = (ActionSlideExpandableListView) findViewById(R.id.teamnumber_list);
		mTeamNumberList.setAdapter(mTeamMberAdapt);

		mTeamNumberList.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {

			@Override
			public void onClick(View itemView, View clickedView, int position) {
				switch (clickedView.getId()) {
				case R.id.check_teampeople_data:
					// With an empty mid, mUrl is not rebuilt and still holds whatever URL was
					// assigned last.
					if (!"".equals(mMid)) {
						mUrl = URLConst.USERINFO+"&mid="+mMid+"&uid="+mTeamMberdatas.get(position).getMid();
					}
					Intent intent = new Intent();
					intent.putExtra("url", mUrl);
					intent.setClass(TeamNumberActivity.this,
							OtherPeopleDatasActivity.class);
					startActivity(intent);
					break;
				case R.id.send_message:

					final EditText message=new EditText(TeamNumberActivity.this);
					message.setHint(getString(R.string.TeamNumberActivity_text1));
					// Limits the message to 140 characters.
					message.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							140) });
					message.setLines(5);
					message.setGravity(Gravity.TOP);
					new AlertDialog.Builder(TeamNumberActivity.this)
							.setView(message)
							.setTitle(getString(R.string.TeamNumberActivity_text2))
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String context = message.getText().toString();
											// Only an exactly empty string is rejected, so a
											// message of spaces is still sent.
											if (context.equals("")) {
												TipsToast.makeText_2(TeamNumberActivity.this,
																getString(R.string.context_not_null),0).show();
											} else {
												// mParms is a field that the POST reads on the
												// background thread, so a fresh list is built for
												// each send.
												mParms = new ArrayList<NameValuePair>();
												if (!"".equals(mMid)) {
													mUrl = URLConst.SEND_MESSAGE+"&mid="+mMid+"&tid="+mTeamMberdatas.get(position).getMid();
												}
												mParms.add(new BasicNameValuePair(
														"msg", context));
												operateDatas(mUrl,1);
											}
										}
									}).setNegativeButton(R.string.cancel, null)
							.show().setCanceledOnTouchOutside(false);
					break;
				case R.id.expel_teammber:
					new AlertDialog.Builder(TeamNumberActivity.this)
						.setMessage(R.string.are_you_expel)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!"".equals(mMid)) {
									mUrl = URLConst.EXPEL_TEAMNUMBER+"&mid="+mMid+"&tid="+mTid+"&kid="+mTeamMberdatas.get(position).getMid();
								}
								operateDatas(mUrl,0);
								// The reload starts right away, in parallel with the expel
								// request, not from that request's completion.
								reReqDatas();
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show().setCanceledOnTouchOutside(false);
					break;
				case R.id.exit_team:
					new AlertDialog.Builder(TeamNumberActivity.this)
					.setMessage(R.string.are_you_exitteam)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!"".equals(mMid)) {
								mUrl = URLConst.EXIT_TEAMNUMBER+"&mid="+mMid+"&tid="+mTid;
							}
							// Marks this as a team exit so the success branch also closes this
							// screen.
							mTeamIndx = 8;
							operateDatas(mUrl,3);
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show().setCanceledOnTouchOutside(false);
					break;
				default:
					break;
				}
			}
		}, R.id.send_message, R.id.expel_teammber,R.id.exit_team,R.id.check_teampeople_data);

	}

	private void init() {
		if (!"".equals(mMid)) {
			// The URL ends in "page=", and getdatas appends the number, for example "...&page=2".
			mGetTeamMberUrl = URLConst.TEAMNUMBER_URL+"&mid="+mMid+"&tid="+mTid+"&page=";
		}
	}
	
	/**
	 * 分网络请求的地址
	 * @param url  请求的地址
	 * @param waht 0:删除队员 1:发送消息(POST) 3:退出团队
	 */
	private void operateDatas( final String url, final int waht) {
		if (MyHttpRequest.isNetworkConnected(this)) {
			new AsyncTask<Void, Void, Void>() {
				String mResults; // this task's own answer: the list reload after an expel overwrites the activity's
				protected void onPreExecute() {
					super.onPreExecute();
					mProgressDialog = ProgressDialog
							.show(TeamNumberActivity.this,
									"",
									getResources().getString(
											R.string.userdata_synchronize),
									false, true);
				};

				@Override
				protected Void doInBackground(Void... params) {
					// waht 1 posts mParms. Codes 0 and 3 use a plain GET.
					if (1==waht) {
						mResults = MyHttpRequest.sendPost(url, mParms);
					}else {
						mResults = MyHttpRequest.sendGet(url);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// An empty response string is reported as a network error.
					if("".equals(mResults.toString())){
						TipsToast.makeText_2(TeamNumberActivity.this,
								getString(R.string.net_errors),0).show();
					}else{
						try {
							JSONObject jsonObject = new JSONObject(mResults);
							// Result "0" means success, "4" means no permission, and any other
							// value gets the generic error toast.
							if ("0".equals(jsonObject.getString("result"))) {
								
								TipsToast.makeText_2(TeamNumberActivity.this,getString(R.string.operate_succcess),Toast.LENGTH_SHORT).show();
								// A successful exit closes the team details screen through its
								// static instance and then this screen.
								if (3 == waht) {
									TeamDetailsActivity.mTeamDetailsActivity.finish();
								}
								if (3 == waht && 8 == mTeamIndx) {
									finish();
								}
							} else if ("4".equals(jsonObject.getString("result"))){
								TipsToast.makeText_2(TeamNumberActivity.this,getString(R.string.error_permission),Toast.LENGTH_SHORT).show();
							}else{
								TipsToast.makeText_2(TeamNumberActivity.this,getString(R.string.request_error),Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							TipsToast.makeText_2(TeamNumberActivity.this,getString(R.string.request_error),Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
					super.onPostExecute(result);
				}
			}.execute();
		}else{
			TipsToast.makeText_2(this,getString(R.string.network_errors),Toast.LENGTH_SHORT).show();
		}
	}
	
	private void getdatas(int page) {
		// mUrl is shared with the member actions and is overwritten here on every page load.
		mUrl = mGetTeamMberUrl + page;
		final String pageUrl = mUrl;
		if (MyHttpRequest.isNetworkConnected(this)) {
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					// The task uses the page URL built when it was started.
					Log.e("团队的成员URL", pageUrl+"");
					mResults = MyHttpRequest.sendGet(pageUrl);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					try {
						JSONObject jsonObject = new JSONObject(mResults);
						Log.e("团队的成员结果", mResults.toString());
						if ("0".equals(jsonObject.getString("result"))) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("datas");
							if (jsonArray.length()>0) {
								// The list is cleared only when the new page has members, so a
								// failed or empty reload leaves the old rows in place.
								if(indx == 1){
									mTeamMberdatas.clear();
									indx = 0;
								}
								// Each JSON object becomes one UserBean. A missing key throws a
								// JSONException, which drops the rest of the page and shows
								// request_error.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject dataObject = jsonArray
											.getJSONObject(i);
									mTeamMberBean = new UserBean();
									mTeamMberBean.setName(dataObject
											.getString("name"));// 队员的昵称
									mTeamMberBean.setMid(dataObject
											.getString("id"));// 队员的id
									mTeamMberBean.setType(dataObject
											.getString("pv"));// 队员的类型
									mTeamMberBean.setFace(dataObject
											.getString("face"));// 队员的头像
									mTeamMberBean.setRank(dataObject
											.getString("rank"));// 队员的排名
									mTeamMberBean.setScore(dataObject
											.getString("score"));// 队员的积分
									mTeamMberBean.setSex(dataObject
											.getString("sex"));// 队员的性别
									mTeamMberdatas.add(mTeamMberBean);
								}
								mTeamMberAdapt.notifyDataSetChanged();
							} else {
								TipsToast.makeText_2(TeamNumberActivity.this,
										getString(R.string.is_get_all),0).show();
							}	
						} else {
							TipsToast.makeText_2(TeamNumberActivity.this,getString(R.string.request_error),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						TipsToast.makeText_2(TeamNumberActivity.this,getString(R.string.request_error),Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// Refresh is never reset to 0. A later load from onResume therefore still
					// completes the indicator of the last gesture.
					if(1 == Refresh){
						mPullToRefreshView.onHeaderRefreshComplete();					
					}
					if(2 == Refresh){
						mPullToRefreshView.onFooterRefreshComplete();					
					}
					super.onPostExecute(result);
				}
			}.execute();

		} else {
			TipsToast.makeText_2(this,getString(R.string.network_errors),Toast.LENGTH_SHORT).show();
			// Offline, the indicator must still be completed or the pull view stays in its
			// refreshing state.
			if(1 == Refresh){
				mPullToRefreshView.onHeaderRefreshComplete();					
			}
			if(2 == Refresh){
				mPullToRefreshView.onFooterRefreshComplete();					
			}
		}

	}
	
	public ListAdapter buildDummyData() {
		// Builds a fixed list of 20 rows, "Item 0" through "Item 19", using the name field of the
		// member row layout.
		final int SIZE = 20;
		String[] values = new String[SIZE];
		for (int i = 0; i < SIZE; i++) {
			values[i] = "Item " + i;
		}
		ArrayAdapter adaper = new ArrayAdapter<String>(this,
				R.layout.teamnumberlist_item, R.id.teammber_name, values);
		return adaper;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		Refresh = 2;
		// Advances to the next page and appends it. For example, mPage 1 becomes 2 and
		// "...&page=2" is requested.
		mPage++;
		getdatas(mPage);		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		Refresh = 1;
		// Resets to page 1 and sets indx, so a non-empty reply replaces the current list.
		indx = 1;
		mPage = 1;
		getdatas(mPage);	
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed so a spinner still showing isn't left attached to the destroyed activity's
		// window.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
	}

}
