/*
 * Shows paged search results for either people or teams, chosen by the "sexIndx" extra, using the
 * search text in "keyContext". onCreate reads the extras, init picks the adapter, title and base
 * URL, and getdatas fetches one page on an AsyncTask and appends the parsed UserBean entries to
 * the shared list on the UI thread. Pull-down restarts at page 1 and pull-up asks for the next
 * page; the indx and Refresh fields carry which gesture started a request through to
 * onPostExecute, which then clears the list or completes the matching refresh indicator.
 */
package com.fenvatra.sports.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.adapter.SeachFriendsAdapter;
import com.fenvatra.sports.adapter.SeachGroupPeoplesAdapter;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.PullToRefreshView;
import com.fenvatra.sports.view.PullToRefreshView.OnFooterRefreshListener;
import com.fenvatra.sports.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeachMorePeopleActivity extends BaseActivity implements OnHeaderRefreshListener, OnFooterRefreshListener {

	private TextView title;//标题
	private LinearLayout back;//返回
	
	private PullToRefreshView mPullToRefreshView;//刷新动画
	private ListView mSeachFriends;//好友

	private SeachFriendsAdapter mAdapter;//好友适配器
	private SeachGroupPeoplesAdapter mSeachGroupPeoplesAdapter;//查找群组成员适配器

	private UserBean mSeachFriendsBean;//好友数据实体
	/**
	 * Whichever adapter init creates wraps this same list, so parsing appends here and then only
	 * notifyDataSetChanged is needed.
	 */
	private ArrayList<UserBean> mSeachFrienddatas;//好友列表

	/**
	 * mResults is written in doInBackground and read in onPostExecute; the URL ends in "&page=" so
	 * a page number can be appended.
	 */
	private String mSeachFriendsUrl, mSexIndx, mKeyWorlds, mResults;//请求的URL地址,标识,关键字和请求返回字符串

	private ProgressDialog mProgressDialog;//进度条
	
	private SharedPreferences msPreferences;
	private String mMid;

	/**
	 * mPage is the last page requested; indx 1 means clear the list before the next rows are
	 * added; Refresh 0 marks the first load.
	 */
	private int mPage = 1, indx = 0 , Refresh = 0;
	//PullToRefreshView 1 上拉加载   2，下拉刷新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findfriends);
		
		back = (LinearLayout) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_txt);
		/*返回*/
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//接收Intent Extra数据
		Intent intent = getIntent();
		mSexIndx = intent.getStringExtra("sexIndx");
		mKeyWorlds = intent.getStringExtra("keyContext");
		//上下拉动画
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.myfans_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mSeachFrienddatas = new ArrayList<UserBean>();
		mSeachFriends = (ListView) findViewById(R.id.my_fans_lists);
		
		init();
		
		// The dialog only appears when online; getdatas is still called and shows the network
		// error itself when offline.
		if(MyHttpRequest.isNetworkConnected(SeachMorePeopleActivity.this) == true){
			mProgressDialog = ProgressDialog.show(SeachMorePeopleActivity.this, "",
					getResources().getString(R.string.geting_text), true, true);
		}
		
		mSeachFrienddatas.clear();
		getdatas(mPage);
	}
	
	private void init() {
		msPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mMid = msPreferences.getString("mid", "");
		
		// A value of "5" switches to team search: team adapter, team title, team URL, and item
		// clicks that open team details.
		if ("5".equals(mSexIndx)) {
			mSeachGroupPeoplesAdapter = new SeachGroupPeoplesAdapter(mSeachFrienddatas, SeachMorePeopleActivity.this);
			mSeachFriends.setAdapter(mSeachGroupPeoplesAdapter);
			
			mSeachFriends.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
					Intent intent = new Intent();
					// For teams the bean's mid holds the entry's "id" field, so it is passed as
					// "tid".
					intent.putExtra("tid", mSeachFrienddatas.get(position).getMid());
					intent.setClass(SeachMorePeopleActivity.this, TeamDetailsActivity.class);
					startActivity(intent);
				}
			});
			
			title.setText(R.string.seach_grouppeoples);

			// MyTeamActivity already sends spaces as %20, so '%' is kept and the rest is encoded.
			if (!"".equals(mMid)) {
				mSeachFriendsUrl = URLConst.SEACH_TEAM+"&mid="+mMid+"&key="+Uri.encode(mKeyWorlds, "%")+"&page=";
			}

		}else {
			
			title.setText(R.string.seach_friends);
			
			mAdapter = new SeachFriendsAdapter(mSeachFrienddatas, SeachMorePeopleActivity.this);
			mSeachFriends.setAdapter(mAdapter);
			
			// People search also sends the sex filter taken from the same extra.
			if (!"".equals(mMid)) {
				mSeachFriendsUrl = URLConst.SEACH_OTHERFRIENDS+"&mid="+mMid+"&sex="+mSexIndx+"&key="+Uri.encode(mKeyWorlds, "%")+"&page=";
			}

		}
	}
	
	private void getdatas(final int page) {
		
		if (MyHttpRequest.isNetworkConnected(SeachMorePeopleActivity.this) == true) {	
			// e.g. page 2 turns the base URL ending "&page=" into one ending "&page=2".
			final String url = mSeachFriendsUrl+page;
			AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					mResults = MyHttpRequest.sendGet(url);

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					Log.e("ssss", mResults.toString());
					
					// An empty reply shows request_error, yet the refresh indicator and dialog
					// below are still closed.
					if("".equals(mResults.toString())) {
						TipsToast.makeText_2(SeachMorePeopleActivity.this,getString(R.string.request_error), Toast.LENGTH_SHORT).show();
					}else {
						try {
							JSONObject jsonObject =  new JSONObject(mResults);
							
							if ("0".equals(jsonObject.getString("result"))) {
								JSONArray jsonArray = jsonObject.getJSONArray("datas");
								if (jsonArray.length()>0) {
									
									// The list is cleared only when a non-empty page arrives, so a
									// pull-down that returns nothing keeps the old rows; indx is
									// reset so later pages append.
									if (1 == indx) {
										mSeachFrienddatas.clear();
										indx = 0;
									}
									
									for (int index = 0; index < jsonArray.length(); index++) {
										
										JSONObject dataObject = jsonArray.getJSONObject(index);
										mSeachFriendsBean = new UserBean();
										
										// Team entries map "member", "join", "logo" and "id" onto
										// count, flag, face and mid; people entries use "sex",
										// "mid", "face" and "flag".
										if ("5".equals(mSexIndx)) {
											mSeachFriendsBean.setCount(dataObject.getString("member"));
											mSeachFriendsBean.setFlag(dataObject.getString("join"));
											mSeachFriendsBean.setFace(dataObject.getString("logo"));
											mSeachFriendsBean.setMid(dataObject.getString("id"));
											
										}else {										
											mSeachFriendsBean.setSex(dataObject.getString("sex"));
											mSeachFriendsBean.setMid(dataObject.getString("mid"));
											mSeachFriendsBean.setFace(dataObject.getString("face"));
											mSeachFriendsBean.setFlag(dataObject.getString("flag"));
										}								
										
										mSeachFriendsBean.setName(dataObject.getString("name"));
										mSeachFriendsBean.setScore(dataObject.getString("score"));
										mSeachFrienddatas.add(mSeachFriendsBean);
									}		
									
									if ("5".equals(mSexIndx)) {
										mSeachGroupPeoplesAdapter.notifyDataSetChanged();
									}else {
										
										mAdapter.notifyDataSetChanged();	
									}
									
								}else {								
									// No rows on page 1 means the search found nothing; no rows on
									// a later page means everything is loaded.
									if (1 == page) {
										TipsToast.makeText_2(SeachMorePeopleActivity.this,getResources().getString(R.string.now_is_null), Toast.LENGTH_SHORT).show();
									}else {
										TipsToast.makeText_2(SeachMorePeopleActivity.this,getResources().getString(R.string.is_get_all), Toast.LENGTH_SHORT).show();										
									}
									
								}
							} else {
								TipsToast.makeText_2(SeachMorePeopleActivity.this,getString(R.string.request_error), Toast.LENGTH_SHORT).show();
							}
						} catch (NotFoundException e1) {
							e1.printStackTrace();
							
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("xxxxx", e.getMessage());
						}
					}
					// After the first load (Refresh 0) neither indicator is completed, since no
					// gesture started it.
					if (1 == Refresh) {
						mPullToRefreshView.onFooterRefreshComplete();
					}else if(2 == Refresh){
						mPullToRefreshView.onHeaderRefreshComplete();
					}
					
					// The dialog is closed whatever the outcome, including JSON errors.
					if (null != mProgressDialog) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					super.onPostExecute(result);
				}

			};
			mTask.execute();
		}else {
			TipsToast.makeText_2(SeachMorePeopleActivity.this,getResources().getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
		}
	} 

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// Pull-up appends, so indx is 0; mPage goes e.g. from 1 to 2, and when offline it is
		// stepped back to 1 so the next pull asks for page 2 again.
		indx = 0;
		Refresh = 1;
		mPage++;
		if (MyHttpRequest.isNetworkConnected(SeachMorePeopleActivity.this) == true) {
			getdatas(mPage);
		}else {
			TipsToast.makeText_2(SeachMorePeopleActivity.this,getResources().getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
			mPage--;
			mPullToRefreshView.onFooterRefreshComplete();
		}
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		// Pull-down restarts at page 1 and marks the list for clearing; mPage stays 1 even when
		// offline.
		Refresh = 2;
		indx = 1;
		mPage = 1;
		if (MyHttpRequest.isNetworkConnected(SeachMorePeopleActivity.this) == true) {
			getdatas(mPage);
		}else {
			TipsToast.makeText_2(SeachMorePeopleActivity.this,getResources().getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onHeaderRefreshComplete();
		}
	}

}
