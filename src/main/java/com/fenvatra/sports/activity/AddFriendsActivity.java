/*
 * Lets the user search other users by nickname and page through the results in a list. onCreate
 * reads the user id in init, builds a base URL once and loads page 1. The search button clears the
 * list and restarts at page 1, and each pull-up asks for the next page. loadingRequest POSTs the
 * typed keyword, appends each returned entry to the shared list the adapter displays, and undoes
 * the page increment when a load fails. Tapping a row opens FriendsDetails with that entry and a
 * detail URL.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenvatra.sports.adapter.ShowSearchedFriendAdapter;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.PullToFootRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友 (查找新的朋友)
 */
@SuppressLint("HandlerLeak")
public class AddFriendsActivity extends BaseActivity implements PullToFootRefreshView.OnHeaderRefreshListener,PullToFootRefreshView.OnFooterRefreshListener {
	private LinearLayout backTV;
	private ListView showlistView;
	private ShowSearchedFriendAdapter showSearchedFriendAdapter;
	/**
	 * Backing data for the adapter: new pages are appended here and the search button clears it,
	 * so the adapter must be notified after each change.
	 */
	private List<FriendsInfo> list = new ArrayList<FriendsInfo>();
	private SharedPreferences preferences;
	private String mid; //用户ID
	private TextView tv_title; //标题
	private String URL;
	private String mURL;
	/**
	 * Page number last requested. It starts at 1, a pull-up raises it before loading, and a failed
	 * or offline load lowers it again but never below 1.
	 */
	private int mPage ;
	private LinearLayout nofriendsLayout;
	private	PullToFootRefreshView	mFootRefreshView;//刷新上拉下拉控件
	public LinearLayout head; //标题栏
	private Button searchButton;
	private EditText key;
	/**
	 * Sent as the POST parameter "key" with every request. It changes only when the search button
	 * is pressed, so later pages keep the keyword of the last search.
	 */
	private String namekey="";	//用户输入的昵称关键字

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friends);
		mPage = 1;
		init();
		// Built after init so that mid has already been read; only the page number is appended
		// later, e.g. page 2 requests URL + "2".
		URL = URLConst.SEARCH_FRIENDS+"mid="+mid+"&page=";
		showFriends(mPage);
		
		backTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//-------------搜索按钮----------------------------
		searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//隐藏键盘
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(key.getWindowToken(), 0);
				namekey=key.getText().toString();
				// A new search replaces the results, so the list is emptied and the page reset
				// before page 1 is loaded with the new keyword.
				list.clear();
				showSearchedFriendAdapter.notifyDataSetChanged();
				mPage=1;
				showFriends(mPage);
			}
		});
		showlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(AddFriendsActivity.this, FriendsDetails.class);
				intent.setAction("ADD_FIRENDS_ACTIVITY");
				intent.putExtra("position", position);
				// The row position is used directly as an index into list, which the adapter shows
				// in the same order.
				FriendsInfo info = list.get(position);
				String url=URLConst.FRIEND_INFO+"mid="+mid+"&fid="+list.get(position).getId();
				intent.putExtra("url", url);
				Bundle bundle=new Bundle();
				bundle.putSerializable("friendsInfo", info);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化
	 * 
	 */
	private void init() {
		head = (LinearLayout)findViewById(R.id.add_friends_head);
		tv_title = (TextView)findViewById(R.id.title_txt);
		tv_title.setText(R.string.add_friends);
		showlistView = (ListView)findViewById(R.id.listView);
		mFootRefreshView = (PullToFootRefreshView)findViewById(R.id.friends_pull_refresh_view);
		mFootRefreshView.setOnHeaderRefreshListener(this); //下拉
		mFootRefreshView.setOnFooterRefreshListener(this); // 上拉
		showSearchedFriendAdapter = new ShowSearchedFriendAdapter(AddFriendsActivity.this, list);
		showlistView.setAdapter(showSearchedFriendAdapter);
		key = (EditText)findViewById(R.id.et_add_friends);
		key.setVisibility(View.VISIBLE);
		searchButton = (Button)findViewById(R.id.search_add_friends);
		searchButton.setVisibility(View.VISIBLE);
		nofriendsLayout = (LinearLayout)findViewById(R.id.no_search_friend);
		backTV = (LinearLayout)findViewById(R.id.title_back);
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mid = preferences.getString("mid","");
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loadingRequest tags its requests with this activity, so this drops any that are still
		// pending once the screen closes.
		MyApplication.requestQueue.cancelAll(this);
	}

	/**
	 * Also hides the keyboard, so a pull-up load behaves like a search press.
	 */
	private void showFriends (int page) { 
		mURL = URL + page; 
		Log.e("firendsurl", mURL);
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(key.getWindowToken(), 0);
		loadingRequest(mURL);
	}

	/**
	 * Shows a loading dialog, then POSTs to the given URL with the keyword as a form parameter. A
	 * success with entries appends them. A success with no entries shows the empty layout on page
	 * 1, or an "all loaded" tip on later pages. Each path ends the footer refresh so the pull-up
	 * view is released.
	 */
	private void loadingRequest(String URL){
		if (MyHttpRequest.isNetworkConnected(this)) {
			final LoadingDialog progressDialog = new LoadingDialog(AddFriendsActivity.this, getString(R.string.pull_to_refresh_footer_refreshing_label));
			progressDialog.show();
			StringRequest myReq = new StringRequest(Request.Method.POST, URL, 
					new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {
							Log.e("返回json数据", json);
							JSONObject object2;
							try {
								object2 = new JSONObject(json);
								String result = object2.getString("result");
								// A result of "0" means success; any other value only dismisses
								// the dialog and leaves the list as it was.
								if ("0".equals(result)) {//加载成功
									if(progressDialog.isShowing() && progressDialog != null){
										progressDialog.dismiss();
									}
									showlistView.setVisibility(View.VISIBLE);
									nofriendsLayout.setVisibility(View.GONE);
									mFootRefreshView.setVisibility(View.VISIBLE);
									JSONArray arrays=object2.getJSONArray("datas");
									if (arrays.length() > 0) {
									for (int i = 0; i < arrays.length(); i++) {
											JSONObject object=arrays.getJSONObject(i);
											String name = object.getString("name");
											String id = object.getString("id");
											// face is joined to the image base URL to form the
											// picture address.
											String imageUri = URLConst.IMAGE_URI + object.getString("face");
											String level = object.getString("level");
											FriendsInfo fi = new FriendsInfo(id, imageUri, name, level);
											list.add(fi);
										}
										showSearchedFriendAdapter.notifyDataSetChanged();
									}else if(1 == mPage){
										showlistView.setVisibility(View.GONE);
										nofriendsLayout.setVisibility(View.VISIBLE);
										mFootRefreshView.setVisibility(View.GONE);
									}else{
										TipsToast.makeText_2(AddFriendsActivity.this, getString(R.string.is_get_all), Toast.LENGTH_LONG).show();
									}
								} else if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							} catch (JSONException e1) {
								if(progressDialog.isShowing() && progressDialog != null){
									progressDialog.dismiss();
								}
								e1.printStackTrace();
							}
							mFootRefreshView.onFooterRefreshComplete();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							if(progressDialog.isShowing() && progressDialog != null){
								progressDialog.dismiss();
							}
							TipsToast.makeText_2(AddFriendsActivity.this, getResources().getString(R.string.geting_error), Toast.LENGTH_SHORT).show();
							// Rolls back the increment from onFooterRefresh so the next pull-up
							// retries the same page.
							if (mPage > 1) {
								--mPage;
							}
							mFootRefreshView.onFooterRefreshComplete();//加载失败，提示加载失败
						}
					}){
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> params = new HashMap<String, String>();  
							// The keyword travels in the request body, while mid and page are in
							// the URL.
							params.put("key", namekey);
							return params;
						}
					};  
			/* 加入全局请求队列 */
			myReq.setTag(this);
			MyApplication.requestQueue.add(myReq); 
		} else {
			TipsToast.makeText_2(AddFriendsActivity.this, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
			if (mPage > 1) {
				--mPage;
			}
			mFootRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToFootRefreshView view) {
		// 加载更多  
		++mPage;
		showFriends(mPage);
		
	}

	@Override
	public void onHeaderRefresh(PullToFootRefreshView view) {
		// Pull-down does not reload anything; it only ends the header refresh animation at once.
		mFootRefreshView.onHeaderRefreshComplete();
	}

}
