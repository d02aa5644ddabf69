/*
 * Shows the logged-in user's friends, sorted by PinyinComparator, under a header row that links to
 * pending friend requests. loadingFriendList fetches the list with a tagged Volley GET and only
 * appends to the list it shares with FriendsListAdapter, so onCreate and the broadcast receiver
 * both clear the list and notify the adapter before loading. While the activity is started, a
 * background thread polls the request count every ten seconds and hands each result to a
 * main-thread Handler. That Handler stores the JSON in jb and toggles the indicator, and tapping
 * the header later parses jb into request_list. onStop and onDestroy interrupt the poller, and
 * onDestroy also unregisters the receiver and cancels queued requests.
 */
package com.fenvatra.sports.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.adapter.FriendsListAdapter;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.GetPostUtil;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.PinyinComparator;
import com.fenvatra.sports.util.TipsToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class MyFriendsListActivtiy extends BaseActivity {
	private ListView friendsList;// 好友列表
	private ImageView addFriends;// 添加好友
	private SharedPreferences preferences;
	private String mid;
	private LoadingDialog progressDialog;
	private String friendslistURL;
	private TextView headtv;
	private LinearLayout backTV;
	private LinearLayout friendRequest;// 是否有新的好友请求
	// The polling thread writes this straight from the server's count. The header click reads it
	// together with jb to decide whether there is anything to show.
	private int count;// 请求好友的个数

	private ImageView hasRequest;// 显示是否有请求

	private FriendsListAdapter friendsListAdapter;
	private List<FriendsInfo> list = new ArrayList<FriendsInfo>();
	// This is the loop condition of every polling thread. Only onDestroy clears it, so after
	// onStop the thread ends through its interrupt instead.
	private boolean hasfriendsrequest = true;
	private Thread requestThread = null;

	// 返回JsonObject对象
	JSONObject jb;
	private List<FriendsInfo> request_list = new ArrayList<FriendsInfo>();
	public String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_list);
		init();

		friendRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickView) {
				// Both checks are needed, because a fresh poll can make count positive before the
				// Handler has stored jb.
				if (count > 0 && jb != null) {
					try {
						JSONArray ja = new JSONArray(jb.getString("datas"));
						// Requests carry no friend id here. The request's own id is passed last,
						// as rid.
						String id = "";
						request_list.clear();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jsonObject = ja.getJSONObject(i);
							String headIcon = URLConst.IMAGE_URI
									+ jsonObject.getString("face");
							String name = jsonObject.getString("name");
							String rid = jsonObject.getString("id");
							String level = jsonObject.getString("level");
							String note = jsonObject.getString("note");
							FriendsInfo fi = new FriendsInfo(id, headIcon,
									name, level, rid);
							fi.setNote(note);
							request_list.add(fi);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(MyFriendsListActivtiy.this,
							FriendRequestActivity.class);
					// toArray returns an Object[] of FriendsInfo, and arrays are Serializable, so
					// the whole batch travels as one extra.
					intent.putExtra("request_list",
							(Serializable) (request_list.toArray()));
					startActivity(intent);
				} else {
					TipsToast.makeText_2(MyFriendsListActivtiy.this,
							getResources().getString(R.string.no_request), 0)
							.show();

				}
			}
		});
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickView) {
				finish();
			}
		});
		addFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickView) {
				// An empty mid means no login was saved, so adding friends is refused with a tip.
				if (mid.equals("")) {
					TipsToast.makeText_2(MyFriendsListActivtiy.this,
							getResources().getString(R.string.no_login), 1000)
							.show();
				} else {
					Intent intent = new Intent(MyFriendsListActivtiy.this,
							AddFriendsActivity.class);
					startActivity(intent);
				}
			}
		});

		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header view added in init, so every list index is one lower
				// than the row position. For example, tapping row 3 opens list entry 2.
				if (position != 0) {
					Intent intent = new Intent(MyFriendsListActivtiy.this,
							FriendsDetails.class);
					intent.setAction("MYFIRENDSLIST_ACTIVITY");
					intent.putExtra("position", (position - 1));
					intent.putExtra("rid", list.get(position - 1).getId());
					FriendsInfo mfriendsInfo = list.get(position - 1);
					Bundle bundle = new Bundle();
					bundle.putSerializable("friendsInfo", mfriendsInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// The clear must come before the load, because loadingFriendList only appends. Skipping
		// the clear would list every friend twice.
		list.clear();// 清空之前的数据
		friendsListAdapter.notifyDataSetChanged();// 通知数据源改变
		loadingFriendList();// 加载好友列表
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_DETELETE_FRIEND_ACTION");
		intentFilter.addAction("ADD_FRIEND_SUCCEED");
		intentFilter.addAction("REFRESH_SEARCH_PAGE");
		// The receiver is registered here and unregistered in onDestroy, so it stays active for
		// the activity's whole life, even while the activity is stopped.
		registerReceiver(mReceiver, intentFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Deleting a friend and adding a friend both trigger the same full reload.
			if (intent.getAction().equals(
					"BROADCAST_DETELETE_FRIEND_ACTION")) {
				list.clear();// 清空之前的数据
				friendsListAdapter.notifyDataSetChanged();// 通知数据源改变
				loadingFriendList();// 加载好友列表
			} else if (intent.getAction().equals("ADD_FRIEND_SUCCEED")) {
				list.clear();// 清空之前的数据
				friendsListAdapter.notifyDataSetChanged();// 通知数据源改变
				loadingFriendList();// 加载好友列表
			}

		}
	};

	private void init() {
		friendsList = (ListView) findViewById(R.id.friends_list);
		addFriends = (ImageView) findViewById(R.id.create_activity);
		addFriends.setVisibility(View.VISIBLE);
		headtv = (TextView) findViewById(R.id.title_txt);
		headtv.setText(getResources().getString(R.string.myfriend));

		View view = LayoutInflater.from(this).inflate(
				R.layout.friends_list_head, null);
		// The header shifts every item position by one, and the item click listener subtracts that
		// one.
		friendsList.addHeaderView(view);

		friendsListAdapter = new FriendsListAdapter(this, list);
		friendsList.setAdapter(friendsListAdapter);

		preferences = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		mid = preferences.getString("mid", "");
		hasRequest = (ImageView) findViewById(R.id.contactitem_select_cb);
		hasRequest.setVisibility(View.GONE);

		friendRequest = (LinearLayout) findViewById(R.id.contactitem_layout);
		backTV = (LinearLayout) findViewById(R.id.title_back);
	}

	/**
	 * 加载好友列表
	 */
	private void loadingFriendList() {
		if (MyHttpRequest.isNetworkConnected(this)) {
			// The URL is built even when mid is empty. Only the branch below decides whether it is
			// used.
			friendslistURL = URLConst.FRIENDS_LIST + "mid=" + mid;
			if (mid.equals("")) {
				// Without a login there are no requests to show, so the request row is hidden as
				// well.
				friendRequest.setVisibility(View.GONE);
				TipsToast.makeText_2(MyFriendsListActivtiy.this,
						getResources().getString(R.string.no_login), 1000)
						.show();
			} else {
				progressDialog = new LoadingDialog(MyFriendsListActivtiy.this);
				// The dialog is cancelable, so both listeners null-check the field before
				// dismissing it.
				progressDialog.setCancelable(true);
				progressDialog.show();
				final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Request.Method.GET, friendslistURL, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								System.out.println("response=" + response);
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								try {
									if (response.getString("result").equals("0")) {
										JSONArray jsonArray = response
												.getJSONArray("datas");
										int i;
										// An empty datas array leaves the list as it was cleared
										// and shows no message.
										if (jsonArray.length() > 0) {
											for (i = 0; i < jsonArray.length(); i++) {
												JSONObject jsonObject = jsonArray
														.getJSONObject(i);
												String name = jsonObject
														.getString("name"); // 得到name
												String id = jsonObject
														.getString("id"); // 得到id
												String level = jsonObject
														.getString("level");
												String headIcon = URLConst.IMAGE_URI
														+ jsonObject
																.getString("face");
												String frp_flag = jsonObject
														.getString("frp_flag");
												FriendsInfo fi = new FriendsInfo(
														id, headIcon, name,
														level);
												fi.setFrp_flag(frp_flag);
												list.add(fi);
											}
											//按照字母排序
											Collections.sort(list, new PinyinComparator()); 
											friendsListAdapter.notifyDataSetChanged();// 更新数据
										} 
									} else {// 请求错误
										TipsToast
												.makeText_2(
														MyFriendsListActivtiy.this,
														getResources()
																.getString(
																		R.string.geting_error),
														1).show();
									}
								} catch (Exception e) {
									TipsToast
											.makeText_2(
													MyFriendsListActivtiy.this,
													getString(R.string.request_error),
													1).show();
								}
							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								System.out.println("sorry,Error");
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								TipsToast.makeText_2(MyFriendsListActivtiy.this,
										getString(R.string.geting_error), 0)
										.show();
							}
						});
				// The activity tag lets onDestroy cancel this request if the screen closes first.
				jsonObjectRequest.setTag(MyFriendsListActivtiy.this);
				MyApplication.requestQueue.add(jsonObjectRequest);
			}
		} else {
			TipsToast.makeText_2(MyFriendsListActivtiy.this,
					getString(R.string.network_errors), 1).show();
		}
	}

	@Override
	protected void onStart() {
		// 根据好友请求的个数显示或隐藏提示图标
		final Handler requestHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					hasRequest.setVisibility(View.GONE);
					break;
				case 1:
					// A what of 1 carries the reply JSON. A what of 0 only hides the indicator and
					// keeps the previous jb.
					jb = (JSONObject) msg.obj;
					hasRequest.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// 每10秒查询一次好友请求
		requestThread = new Thread(new Runnable() {
			// This URL is built once, when the thread is created, from the mid that init read.
			String friend_request = URLConst.FRIEND_REQUEST + "mid=" + mid;

			@Override
			public void run() {
				String result = "";
				while (hasfriendsrequest) {
					// When the device is offline, result keeps the previous round's reply and that
					// reply is parsed again. In the first round result is still empty, so parsing
					// fails and the exception is caught below.
					if (MyHttpRequest.isNetworkConnected(MyFriendsListActivtiy.this)) {
						result = GetPostUtil.sendGet(friend_request);
					}
					try {
						JSONObject jb = new JSONObject(result);
						// count is parsed from a string field. For example, a count of "3" sends
						// what 1 with the JSON, and a count of "0" sends what 0.
						count = Integer.parseInt(jb.getString("count"));
						if (count > 0) {
							Message message = new Message();
							message.what = 1;
							message.obj = jb;
							requestHandler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 0;
							requestHandler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// This sleep is the ten-second gap between polls. If the interrupt arrives
						// during the GET, the interrupt flag stays set and this sleep throws at
						// once, so the loop still ends within one round.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		// A new thread starts on every onStart, paired with the interrupt in onStop.
		requestThread.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (requestThread != null) {
			// hasfriendsrequest stays true here, so the interrupt alone ends this thread, and the
			// next onStart starts a fresh one.
			requestThread.interrupt();
		}
		requestThread = null;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		// The flag is cleared before the interrupt. The interrupt cuts the sleep short and ends
		// the loop; a request already in progress finishes its round first.
		hasfriendsrequest = false;
		if (requestThread != null) {
			requestThread.interrupt();
		}
		requestThread = null;

		// This drops a pending friend-list GET so that its listeners never run against the
		// destroyed activity.
		MyApplication.requestQueue.cancelAll(this);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
}
