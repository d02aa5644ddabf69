/*
 * Loads the friends of the current user (mid from the "userinfo" preferences) for one activity (id
 * from the intent), shows them sorted by PinyinComparator, and sends the selected ones as
 * invitees. Each FriendsInfo carries rid as its selection mark, "1" meaning chosen; the cancel and
 * select-all buttons rewrite these marks, and the ok button joins chosen ids into one request. The
 * loading dialog field is shared by both requests and cleared after each reply. Every request is
 * tagged with this activity so onDestroy can cancel what is still pending.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.InviteFriendsAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.PinyinComparator;
import com.fenvatra.sports.util.TipsToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	// 返回
	private LinearLayout mBack;
	// 标题
	private TextView mTitle;
	// 好友列表
	private ListView mFriendsList;
	// 加载对话框
	private LoadingDialog mLoadingDialog;
	// 好友列表
	private List<FriendsInfo> mFriendsLists = new ArrayList<FriendsInfo>();
	// 好友列表适配器
	private InviteFriendsAdapt mFriendsListAdapter;
	// 个人信息
	private SharedPreferences mPreferences;
	// 好友列表URL
	private String mFriendslistUrl, mMid;
	// 好友信息
	private FriendsInfo mFriendsInfo = null;
	// 邀请活动URL
	private String mInviteFriendsUrl;

	/**
	 * Public and static, so other code can read or change it; here it only picks which toast
	 * sureInvite shows when no friend is chosen.
	 */
	public static boolean mIsAll;
	private String mActivityId;
	// 好友ID
	private String mFiendsIds = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriends);
		this.mContext = this;
		mIsAll = true;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mMid = mPreferences.getString("mid", "");
		mBack = (LinearLayout) findViewById(R.id.title_back);
		mTitle = (TextView) findViewById(R.id.title_txt);
		mFriendsList = (ListView) findViewById(R.id.invite_friends_list);

		mTitle.setText(R.string.invite_friends);

		mBack.setOnClickListener(this);
		findViewById(R.id.cancel_invite).setOnClickListener(this);
		findViewById(R.id.all_invite).setOnClickListener(this);
		findViewById(R.id.ok_invite).setOnClickListener(this);

		mFriendsListAdapter = new InviteFriendsAdapt(mContext, mFriendsLists);
		mFriendsList.setAdapter(mFriendsListAdapter);

		mActivityId = getIntent().getStringExtra("activityId");
		loadingFriendList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.cancel_invite:
			for (int i = 0; i < mFriendsLists.size(); i++) {
				// Clears every mark, including on friends with flag "1".
				mFriendsLists.get(i).setRid("0");
			}
			mFriendsListAdapter.notifyDataSetChanged();
			break;
		case R.id.all_invite:
			for (int i = 0; i < mFriendsLists.size(); i++) {
				// Friends whose server flag is "1" are skipped, so their mark stays as it was.
				if (!"1".equals(mFriendsLists.get(i).getFlag())) {
					mFriendsLists.get(i).setRid("1");
				}
			}
			mFriendsListAdapter.notifyDataSetChanged();
			break;
		case R.id.ok_invite:
			sureInvite();
			break;
		}
	}

	/**
	 * 确定邀请
	 */
	private void sureInvite() {
		// Gathers every friend marked "1" in list order: the first id goes in bare, later ones get
		// a leading comma, so ids 7, 8, 9 with marks "1", "0", "1" give "7,9".
		for (int i = 0; i < mFriendsLists.size(); i++) {
			if ("1".equals(mFriendsLists.get(i).getRid())) {
				if (i == mFriendsLists.size() - 1) {
					if ("".equals(mFiendsIds)) {
						mFiendsIds += mFriendsLists.get(i).getId();
					} else {
						mFiendsIds += "," + mFriendsLists.get(i).getId();
					}
				} else {
					if ("".equals(mFiendsIds)) {
						mFiendsIds += mFriendsLists.get(i).getId();
					} else {
						mFiendsIds += "," + mFriendsLists.get(i).getId();
					}
				}
				mIsAll = true;
			}
		}
		Log.e("选中的ID", mFiendsIds + "ha");
		// With nothing chosen no request is sent, only a toast.
		if ("".equals(mFiendsIds)) {
			if (!mIsAll) {
				TipsToast.makeText_2(mContext, mContext.getString(R.string.select_invite), Toast.LENGTH_SHORT).show();
			} else {
				TipsToast.makeText_2(mContext, mContext.getString(R.string.invite_friends_end), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (MyHttpRequest.isNetworkConnected(mContext)) {
				// The ids go unencoded into the fid parameter, giving for example fid=7,9.
				mInviteFriendsUrl = URLConst.ACTIVITY_INVITE + "mid=" + mMid + "&id=" + mActivityId
						+ "&fid=" + mFiendsIds;
				Log.e("邀请好友的URL", mInviteFriendsUrl);
				mLoadingDialog = new LoadingDialog(mContext, mContext.getString(R.string.please_wait));
				mLoadingDialog.show();
				JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, mInviteFriendsUrl, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								System.out.println("response=" + response);
								// The dialog is dismissed and nulled before parsing, so it closes
								// even if the reply cannot be read.
								if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
									mLoadingDialog.dismiss();
									mLoadingDialog = null;
								}
								try {
									Log.e("邀请好友的结果", response.getString("result"));
									// Only result "0" counts as success; that marks
									// ActivitysActivity.mReturnIs and closes this screen, while
									// any other result leaves it open with no message.
									if (response.getString("result").equals("0")) {
										TipsToast.makeText_2(mContext,
												mContext.getResources().getString(R.string.invite_friends_succss),
												Toast.LENGTH_SHORT).show();
										ActivitysActivity.mReturnIs = true;
										finish();
									}
								} catch (Exception exception) {
									// A missing "result" key ends up here and is only logged.
									Log.e("邀请好友异常了", exception.getMessage());
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("sorry", "Error" + error.getMessage());
								if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
									mLoadingDialog.dismiss();
									mLoadingDialog = null;
								}
								TipsToast.makeText_2(mContext, mContext.getResources().getString(R.string.net_timeout),
										Toast.LENGTH_SHORT).show();
							}
						});
				// The tag lets onDestroy cancel this request; Volley does not deliver a response
				// for a cancelled request.
				mJsonObjectRequest.setTag(this);
				MyApplication.requestQueue.add(mJsonObjectRequest);
			} else {
				TipsToast.makeText_2(mContext, mContext.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			}
		}
		// Runs on every path, including no network.
		mFiendsIds = "";
	}

	/**
	 * 加载好友列表
	 */
	private void loadingFriendList() {
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			// The aid parameter is the activity id from the intent, used by the server when
			// building the list.
			mFriendslistUrl = URLConst.FRIENDS_LIST + "mid=" + mMid + "&aid=" + mActivityId;
			mLoadingDialog = new LoadingDialog(mContext, getString(R.string.pull_to_refresh_footer_refreshing_label));
			mLoadingDialog.show();
			Log.e("sss", mFriendslistUrl);
			JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, mFriendslistUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("response=" + response);
							if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
								mLoadingDialog = null;
							}
							try {
								if (response.getString("result").equals("0")) {
									JSONArray mJsonArray = response.getJSONArray("datas");
									// An empty datas array leaves the list empty with no message.
									if (mJsonArray.length() > 0) {
										for (int i = 0; i < mJsonArray.length(); i++) {
											JSONObject object = mJsonArray.getJSONObject(i);
											String mName = object.getString("name");
											String mId = object.getString("id");
											String mLevel = object.getString("level");
											// The face value is a path joined onto
											// URLConst.IMAGE_URI to form the image address.
											String mFaceUri = URLConst.IMAGE_URI + object.getString("face");
											mFriendsInfo = new FriendsInfo(mId, mFaceUri, mName, mLevel);
											// Every friend starts unselected.
											mFriendsInfo.setRid("0");
											mFriendsInfo.setFlag(object.getString("flag"));
											mFriendsLists.add(mFriendsInfo);
										}
										// 根据a-z进行排序源数据
										Collections.sort(mFriendsLists, new PinyinComparator());
										mFriendsListAdapter.notifyDataSetChanged();
									}
								} else {
									TipsToast.makeText_2(mContext,
											mContext.getResources().getString(R.string.geting_error), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception exception) {
								// A missing key or bad JSON shows this toast; friends added before
								// the failure stay in the list, but the adapter is not refreshed.
								TipsToast.makeText_2(mContext, mContext.getString(R.string.request_error), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("sorry", "Error" + error.getMessage());
							if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
								mLoadingDialog = null;
							}
							TipsToast.makeText_2(mContext, mContext.getResources().getString(R.string.geting_error),
									Toast.LENGTH_SHORT).show();
						}
					});
			mJsonObjectRequest.setTag(this);
			MyApplication.requestQueue.add(mJsonObjectRequest);
		} else {
			TipsToast.makeText_2(mContext, mContext.getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels every request tagged with this activity, so no reply handler runs after the
		// screen is gone.
		MyApplication.requestQueue.cancelAll(this);
		super.onDestroy();
	}
}
