/*
 * Shows the signed-in user's message list as a fragment, loading it page by page from the server.
 * onResume reads the stored "mid": without one it shows a login prompt, and with one it builds the
 * page URL and reloads whenever the static mIsRefresh flag is set. Pull-down and pull-up gestures,
 * and a "dots_state" broadcast, all go through getmoremessages, which runs a GET on an AsyncTask
 * and appends the parsed rows to mUserdatas, the list the adapter displays. Tapping a row opens a
 * dialog whose options open a friend's details, a map target or the message text, or clear the
 * message on the server through Volley. isNotify marks a fetch in flight, so onResume and the
 * receiver skip starting a second one.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.MyMessagesAdapt;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.MyAlertDialog;
import com.fenvatra.sports.view.PullToRefreshView;
import com.fenvatra.sports.view.PullToRefreshView.OnFooterRefreshListener;
import com.fenvatra.sports.view.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息
 * 
 */
@SuppressLint("InflateParams")
public class MyMessageActivity extends Fragment implements
		OnHeaderRefreshListener, OnFooterRefreshListener {
	private TextView mMessageDataTip;
	private LinearLayout mNoLoginLayout;
	private Button mMessageLogin;
	/**
	 * Raw response body written by doInBackground and parsed on the UI thread in onPostExecute.
	 */
	private String results;
	/**
	 * Message URL prefix ending in "&page=", built by init; getmoremessages appends the page
	 * number and "&flag=0".
	 */
	private String mGetMessageUrl;
	/**
	 * User id re-read from the "userinfo" preferences on every resume; an empty string means
	 * nobody is logged in.
	 */
	private String mMid;
	/**
	 * Static, so it is shared across instances. It is set on view creation and by a successful
	 * mark-as-read, and onResume reloads and clears it.
	 */
	public static boolean mIsRefresh;
	/**
	 * Created only for the first fetch of a load (when mFirst is set), then dismissed and nulled
	 * in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private ListView mUserMessage;
	/**
	 * Backing list shared with messagesAdapt; every change must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<UserBean> mUserdatas;
	/** 0--- 当不是通过下拉刷新来刷新页面的时候 1-----下拉刷新 2-----上拉刷新 */
	private int Refresh = 0;
	private SharedPreferences msPreferences;
	private PullToRefreshView mPullToRefreshView;
	private UserBean mMessageBean;
	private MyMessagesAdapt messagesAdapt;
	/** 清除消息，刷新用 **/
	private int indx = 0;
	/**
	 * One-based page number: the footer gesture increments it, while the header gesture, onResume
	 * and the receiver reset it to 1.
	 */
	private int page = 1;
	/**
	 * True when the next fetch should show the blocking progress dialog; the receiver clears it so
	 * background reloads stay silent.
	 */
	private boolean mFirst;
	/**
	 * Registered on the application context in onCreateView and unregistered with the same context
	 * in onDestroy.
	 */
	private NewMessageReceiver newMessageReceiver = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_mymessage, null);
		mContext = getActivity();
		if (newMessageReceiver == null) {
			newMessageReceiver = new NewMessageReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenvatra.sports.dots_state");
		MyApplication.getInstance().registerReceiver(newMessageReceiver, filter);
		// Forces the first onResume to load the list.
		mIsRefresh = true;
		mFirst = true;
		initView(view);
		return view;
	}

	/**
	 * Builds the URL only for a non-empty mid; onResume calls this only after checking that.
	 */
	private void init() {
		if (!mMid.equals("")) {
			mGetMessageUrl = URLConst.GET_MESSAGES + "&mid=" + mMid + "&page=";
		}
	}

	private void initView(View view) {
		msPreferences = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.mymessages_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mNoLoginLayout = (LinearLayout) view
				.findViewById(R.id.messgge_no_logintip);
		mMessageDataTip = (TextView) view.findViewById(R.id.messgge_data_tip);
		mMessageLogin = (Button) view.findViewById(R.id.messgge_login_btn);
		mMessageLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After login, returning here triggers onResume, which re-reads the mid.
				startActivity(new Intent(mContext, LoginActivity.class));
			}
		});
		mUserdatas = new ArrayList<UserBean>();
		mUserMessage = (ListView) view.findViewById(R.id.my_messages_lists);
		messagesAdapt = new MyMessagesAdapt(mUserdatas, mContext);
		mUserMessage.setAdapter(messagesAdapt);
		mUserMessage.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The message type picks the dialog variant: "4" gives what=1 (friend detail), "5"
				// gives what=2 (navigate), and any other type gives what=3 (view the message).
				if (MyHttpRequest.isNetworkConnected(mContext)) {
					if ("4".equals(mUserdatas.get(position).getType())) {
						checkData(getString(R.string.check_teampeople_data), 1,
								position);
					} else if ("5".equals(mUserdatas.get(position).getType())) {
						checkData(getString(R.string.go_this), 2, position);
					} else {
						checkData(getString(R.string.check_teampeople_data), 3,
								position);
					}
				} else {
					TipsToast.makeText_2(mContext, getString(R.string.no_net),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds a custom dialog with two options and a cancel row; what decides the labels, icons and
	 * actions. For example, what=3 labels the second option "look message" and hides both icons,
	 * while 1 and 2 label it "clear message".
	 */
	private void checkData(String opea, final int what, final int position) {
		final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext, AlertDialog.THEME_HOLO_LIGHT);
		LinearLayout dialogLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.dialog_item, null);
		TextView opeaView = (TextView) dialogLayout
				.findViewById(R.id.my_dialog_context1);
		opeaView.setText(opea);
		TextView clearMessageView = (TextView) dialogLayout
				.findViewById(R.id.my_dialog_context2);
		if (3 == what) {
			clearMessageView.setText(R.string.look_message);
		} else {
			clearMessageView.setText(R.string.clear_message);
		}
		LinearLayout dialogItem3 = (LinearLayout) dialogLayout
				.findViewById(R.id.my_dialog_item3);
		dialogItem3.setVisibility(View.GONE);
		dialogLayout.findViewById(R.id.my_dialog_view3).setVisibility(
				View.GONE);
		ImageView dialogImage1 = (ImageView) dialogLayout
				.findViewById(R.id.my_dialog_image1);
		ImageView dialogImage2 = (ImageView) dialogLayout
				.findViewById(R.id.my_dialog_image2);
		if (1 == what) {
			dialogImage1.setImageResource(R.drawable.icon_friend_detail);
		} else if (3 == what) {
			dialogImage1.setVisibility(View.GONE);
			dialogImage2.setVisibility(View.GONE);
		} else {
			dialogImage1.setImageResource(R.drawable.icon_activity_navigate);
		}
		dialogImage2.setImageResource(R.drawable.icon_activity_dismiss);
		builder.setView(dialogLayout);
		builder.create();
		// The shown dialog is captured so that each option dismisses it before acting.
		final AlertDialog canale = builder.show();
		dialogLayout.findViewById(R.id.my_dialog_item1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (canale.isShowing()) {
							canale.dismiss();
						}
						Intent intent = new Intent();
						// The message context is '#'-delimited; for what=1 the field at index 1 is
						// sent as the friend id, while for what=3 the row's mid is used instead.
						if (1 == what) {
							intent.putExtra("fid", mUserdatas.get(position)
									.getContext().split("#")[1]);
							intent.setAction("com.message.frienddeail");
							intent.setClass(mContext, FriendsDetails.class);
							startActivity(intent);
						} else if (3 == what) {
							intent.putExtra("fid", mUserdatas.get(position)
									.getMid());
							intent.setAction("com.message.frienddeail");
							intent.setClass(mContext, FriendsDetails.class);
							startActivity(intent);
						} else {
							String context = mUserdatas.get(position)
									.getContext();
							// For navigation, fields 1 to 3 are latitude, longitude and location
							// time: "a#1#2#3" gives targetLat "1", targetLon "2" and loactiontime
							// "3".
							String[] textString = context.split("#");
							Log.e("ddddd", context + "");
							intent.putExtra("targetLat", textString[1]);
							intent.putExtra("targetLon", textString[2]);
							intent.putExtra("loactiontime", textString[3]);
							intent.putExtra("type", "6");
							intent.setClass(mContext,
									TargetPotionActivity.class);
							startActivity(intent);
						}
					}
				});
		dialogLayout.findViewById(R.id.my_dialog_item2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (canale.isShowing()) {
							canale.dismiss();
						}
						if (3 == what) {
							// Hands the list and position to MessageContextActivity's static
							// method before the activity starts.
							MessageContextActivity.getMessageDatas(mUserdatas,
									position);
							Intent intent = new Intent();
							intent.setClass(mContext,
									MessageContextActivity.class);
							// An unread row (flag "0") gets a background mark-as-read request, and
							// its local flag is flipped to "1" at once so the row redraws as read
							// without waiting for the server.
							if ("0".equals(mUserdatas.get(position).getFlag())) {
								isread(position);
							}
							if ("0".equals(mUserdatas.get(position).getFlag())) {
								mUserdatas.get(position).setFlag("1");
								messagesAdapt.notifyDataSetChanged();
							}
							startActivity(intent);
						} else {
							// The clear action asks for confirmation before any request is sent.
							final MyAlertDialog myAlertDialog = new MyAlertDialog(
									mContext);
							myAlertDialog.setTitle(R.string.tips, 0.0F);
							myAlertDialog.setMessage(R.string.is_delete);
							myAlertDialog.setNegativeButton(R.string.cancel,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											myAlertDialog.dismiss();
										}
									});
							myAlertDialog.setPositiveButton(R.string.ok,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											myAlertDialog.dismiss();
											final LoadingDialog dialog = new LoadingDialog(
													mContext,
													getString(R.string.clearing));
											dialog.show();
											// Removal later uses this object rather than the
											// index, so positions shifting while the request is
											// pending do not change which row goes.
											final UserBean clearBean = mUserdatas.get(position);
											// The request carries the user's mid and the message
											// id as sid.
											String clearMsgUrl = URLConst.CLEAR_MESSAGES
													+ "mid="
													+ mMid
													+ "&sid="
													+ mUserdatas.get(position)
															.getId();
											JsonObjectRequest myReq = new JsonObjectRequest(
													Method.GET,
													clearMsgUrl,
													null,
													new Listener<JSONObject>() {

														@Override
														public void onResponse(
																JSONObject response) {
															try {
																if ("0".equals(response
																		.getString("result"))) {
																	TipsToast
																			.makeText_2(
																					mContext,
																					getString(R.string.clear_success),
																					Toast.LENGTH_SHORT)
																			.show();
																	// The row captured when the request was sent is
																	// removed only when the server returns result "0".
																	mUserdatas
																			.remove(clearBean);
																	messagesAdapt
																			.notifyDataSetChanged();
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
															// The loading dialog closes after both success and a
															// parse failure.
															if (dialog != null) {
																dialog.dismiss();
															}
														}
													},
													new ErrorListener() {

														@Override
														public void onErrorResponse(
																VolleyError error) {
															if (dialog != null) {
																dialog.dismiss();
															}
															TipsToast
																	.makeText_2(
																			mContext,
																			getString(R.string.net_timeout),
																			Toast.LENGTH_SHORT)
																	.show();
															MyApplication.requestQueue
																	.cancelAll(this);
														}
													});
											// Tagging with the fragment lets onDestroy's
											// cancelAll(this) drop a clear request that is still
											// pending.
											myReq.setTag(MyMessageActivity.this);
											MyApplication.requestQueue
													.add(myReq);
										}
									});
						}
					}
				});
		dialogLayout.findViewById(R.id.my_dialog_canale).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (canale.isShowing()) {
							canale.dismiss();
						}
					}
				});
	}

	/**
	 * Runs a blocking GET on a plain thread; a result of "0" sets mIsRefresh so the next onResume
	 * reloads the list. Callers have already updated the local flag.
	 */
	private void isread(int potion) {
		final String isReadUrl = URLConst.IS_READ_MESSAGE + "&mid=" + mMid
				+ "&sid=" + mUserdatas.get(potion).getId();
		new Thread() {
			public void run() {
				super.run();
				String re = MyHttpRequest.sendGet(isReadUrl);
				try {
					JSONObject jsonObject = new JSONObject(re);
					if ("0".equals(jsonObject.getString("result"))) {
						mIsRefresh = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Refresh=2 makes onPostExecute finish the footer animation; page moves from, for example,
		// 1 to 2, and that page's rows are appended.
		Refresh = 2;
		page++;
		getmoremessages(page);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// indx=1 makes the next non-empty page 1 replace the list, so old rows stay visible until
		// the response arrives.
		Refresh = 1;
		indx = 1;
		page = 1;
		getmoremessages(page);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading on each resume picks up a login or logout done on another screen.
		mMid = msPreferences.getString("mid", "");
		if ("".equals(mMid)) {
			mPullToRefreshView.setVisibility(View.GONE);
			mNoLoginLayout.setVisibility(View.VISIBLE);
			mMessageLogin.setVisibility(View.VISIBLE);
			mMessageDataTip.setText(R.string.want_to_lookmessage);
		} else {
			init();
			// Reloads only on request and when no fetch is running: the list is cleared at once,
			// paging is reset, and the progress dialog is shown.
			if (mIsRefresh && !isNotify) {
				mUserdatas.clear();
				messagesAdapt.notifyDataSetChanged();
				indx = 1;
				page = 1;
				mFirst = true;
				getmoremessages(page);
				mIsRefresh = false;
			}
		}
	}

	private void getmoremessages(int papge) {
		// For page 2 this yields the prefix followed by "2&flag=0".
		final String GetMessageUrl = mGetMessageUrl + papge
				+ "&flag=0";
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					if (mFirst) {
						mProgressDialog = ProgressDialog.show(mContext, "",
								getString(R.string.geting_text), true, true);
						mFirst = false;
					}
					// Set on the UI thread before the background work starts, and cleared in
					// onPostExecute.
					isNotify = true;
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					results = MyHttpRequest.sendGet(GetMessageUrl);
					Log.e("结果", results.toString());
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					isNotify = false;
					try {
						JSONObject jsonObject = new JSONObject(results);
						if (jsonObject.getString("result").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("datas");
							// A non-empty page shows the list; with indx at 1 the old rows are
							// cleared first, then the new ones are appended.
							if (jsonArray.length() > 0) {
								mPullToRefreshView.setVisibility(View.VISIBLE);
								mNoLoginLayout.setVisibility(View.GONE);
								if (1 == indx) {
									mUserdatas.clear();
									messagesAdapt.notifyDataSetChanged();
									indx = 0;
								}
								// Each JSON item becomes a UserBean; a missing key makes getString
								// throw, which ends the loop in the catch below with a
								// request_error toast.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject dataObject = jsonArray
											.getJSONObject(i);
									mMessageBean = new UserBean();
									mMessageBean.setType(dataObject
											.getString("type"));
									mMessageBean.setId(dataObject
											.getString("id"));
									mMessageBean.setMid(dataObject
											.getString("mid"));
									mMessageBean.setFace(dataObject
											.getString("face"));
									mMessageBean.setContext(dataObject
											.getString("context"));
									mMessageBean.setDatetime(dataObject
											.getString("datetime"));
									mMessageBean.setFlag(dataObject
											.getString("flag"));
									mUserdatas.add(mMessageBean);
								}
								messagesAdapt.notifyDataSetChanged();
							} else {
								// An empty first page means there are no messages at all, so the
								// no-login layout is reused as an "all loaded" tip with the login
								// button hidden. An empty later page only shows a toast.
								if (1 == page) {
									mPullToRefreshView
											.setVisibility(View.GONE);
									mNoLoginLayout.setVisibility(View.VISIBLE);
									mMessageDataTip
											.setText(R.string.has_get_all);
									mMessageLogin.setVisibility(View.GONE);
									TipsToast.makeText_2(
											mContext,
											getResources().getString(
													R.string.now_is_null),
											Toast.LENGTH_SHORT).show();
								} else {
									TipsToast.makeText_2(
											mContext,
											getResources().getString(
													R.string.is_get_all),
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							TipsToast.makeText_2(
									mContext,
									getResources().getString(
											R.string.geting_error),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						TipsToast.makeText_2(mContext,
								getString(R.string.request_error),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

					// Refresh decides which pull animation to end.
					if (1 == Refresh) {
						mPullToRefreshView.onHeaderRefreshComplete();
					}
					if (2 == Refresh) {
						mPullToRefreshView.onFooterRefreshComplete();
					}
					// Nulling the dialog lets the next first load create a fresh one.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}.execute();
		} else {
			TipsToast.makeText_2(mContext, getString(R.string.network_errors),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * True while a fetch is running; read by onResume and by the receiver.
	 */
	boolean isNotify = false;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the Volley requests tagged with this fragment.
		MyApplication.requestQueue.cancelAll(this);
		MyApplication.getInstance().unregisterReceiver(newMessageReceiver);
	}

	/**
	 * Relays the unread counts to a second broadcast and, when there are new messages and no fetch
	 * is running, quietly reloads page 1.
	 */
	class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				switch (intent.getAction()) {
				case "com.fenvatra.sports.dots_state":
					// Missing extras default to 0, so a count is never absent.
					int message = intent.getIntExtra("message", 0);
					int friend_request = intent.getIntExtra("friend_request", 0);
					int activity = intent.getIntExtra("activity", 0);
					// Re-sends all three counts under the "com.fenvatra.sports.main.dots_state"
					// action.
					Intent intent1 = new Intent("com.fenvatra.sports.main.dots_state");
					intent1.putExtra("friend_request", friend_request);
					intent1.putExtra("activity", activity);
					intent1.putExtra("message", message);
					MyApplication.getInstance().sendBroadcast(intent1);
					if (!isNotify && message > 0) {
						indx = 1;
						page = 1;
						// With mFirst false the reload shows no progress dialog, and indx=1 makes
						// the result replace the list.
						mFirst = false;
						getmoremessages(page);
					}
					break;
				}
			}
		}
	}
}
