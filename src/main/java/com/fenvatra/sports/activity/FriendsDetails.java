/*
 * Shows another user's profile and picks which action buttons appear, first from the Intent action
 * that opened the page and, for some actions, from a relation flag the server returns. Every
 * server call goes on the shared MyApplication request queue. Calls that show a loading dialog
 * keep it in one progressDialog field, which each response and error callback dismisses and sets
 * to null. Accepting, refusing, adding, deleting, messaging and reporting position each end in a
 * toast, and the first four can close the page. Reporting position takes two steps: the report
 * button only raises hasSend, and the next Baidu location fix sends the coordinates.
 * checkFriendLoacl separately fetches the friend's last stored coordinates and uses them to decide
 * whether the check-position button is shown.
 */
package com.fenvatra.sports.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.ImageLoader;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.AddFriendDialog;
import com.fenvatra.sports.view.MyAlertDialog;
import com.fenvatra.sports.view.SendMessageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友信息页面
 */
public class FriendsDetails extends BaseActivity implements BDLocationListener, AddFriendDialog.DialogListener,
		SendMessageDialog.SendMessageListener {

	private Button agreeButton;
	private Button refuseButton;
	private Button reportButton;
	private Button requestaddButton;
	private Button deleteButton;
	private ImageLoader imageLoader;
	private LoadingDialog progressDialog;
	private ImageView headphotoImageView;
	private TextView name;
	private TextView level;
	private TextView detailsTV;
	private TextView verifyInfo;
	private FriendsInfo friendsInfo;
	/**
	 * Base URL for answering a friend request, read from the "url" extra in the friend-request
	 * branch; the agree and refuse handlers append "1" or "0". sendMessage overwrites it with the
	 * message URL.
	 */
	private String URL;
	private LinearLayout backTV;
	private LinearLayout send_deleteLayout;
	private Button sendMessageButton;

	/**
	 * Id of the signed-in user, read from the "userinfo" preferences; it is "" when the key is
	 * absent, and the report button then does nothing.
	 */
	private String mid;
	/**
	 * Id of the user being viewed, taken from FriendsInfo or, in the message branch, from the
	 * "fid" extra; every request URL here sends it as fid or tid.
	 */
	private String rid;
	/**
	 * Row index from the calling list, sent back in the ADD_FRIEND_SUCCEED and
	 * REFUSE_REQUEST_FRIEND_SUCCEED broadcasts; it defaults to 0 when the extra is missing.
	 */
	private int position;
	/**
	 * Relation code from the server, parsed in the first branch; relation() acts on 0, 1 and 2 and
	 * ignores any other value.
	 */
	private int flag;
	private SendMessageDialog messageDialog;
	// 持有声明LocationClient类
	public LocationClient mlLocationClient = null;
	private double latitude;
	private double longitude;
	private Button mCheckLocation;
	private Context mContext;
	/**
	 * Raw strings from the last checkFriendLoacl response, passed unparsed to TargetPotionActivity
	 * when the check-position button is clicked.
	 */
	private String mLat, mLon, mLocationTime;

	/**
	 * One-shot request raised by the report button and cleared by the next location fix, so each
	 * click yields at most one position upload.
	 */
	private boolean hasSend = false;

	public MyLocationConfiguration.LocationMode mCurrentMode;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_details);
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
		mContext = this;
		mid = preferences.getString("mid", "");
		// init must run before the branches below, because they change the visibility of the views
		// it binds. It also starts location updates for the whole life of the page.
		init();
		Intent intent = getIntent();
		// The caller must set an action, because getAction() is compared directly. An action that
		// matches no branch leaves the layout's default visibility and sets neither friendsInfo
		// nor rid.
		if (intent.getAction().equals("ADD_FIRENDS_ACTIVITY") || intent.getAction().equals("NEARBY_FIRENDS_ACTIVITY")
				|| intent.getAction().equals("ALLRANK")) {
			agreeButton.setVisibility(View.GONE);
			refuseButton.setVisibility(View.GONE);
			verifyInfo.setVisibility(View.GONE);
			requestaddButton.setVisibility(View.GONE);
			detailsTV.setText(getResources().getString(R.string.friends_details));

			// The first branch covers lists of people who may not be friends yet, so the buttons
			// stay hidden until the relation query below answers.
			position = intent.getIntExtra("position", 0);
			friendsInfo = (FriendsInfo) intent.getSerializableExtra("friendsInfo");
			name.setText(friendsInfo.getName());
			level.setText(getResources().getString(R.string.friends_level) + friendsInfo.getLevel());
			imageLoader.DisplayImage(friendsInfo.getHeadIcon(), headphotoImageView);
			rid = friendsInfo.getId();
			// The caller supplies the full relation-query URL; this page does not build it.
			String url = intent.getStringExtra("url");
			if (MyHttpRequest.isNetworkConnected(this)) {
				String text = getString(R.string.pull_to_refresh_footer_refreshing_label);
				progressDialog = new LoadingDialog(FriendsDetails.this, text);
				progressDialog.show();

				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								System.out.println("response=" + response);
								if ((progressDialog != null) && progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								try {
									// This branch tests the "return" key, while the other handlers
									// here test "result". Any other value leaves the buttons
									// hidden.
									if (response.getString("return").equals("0")) {

										// A non-numeric flag throws NumberFormatException, which
										// the catch below turns into the request_error toast
										// before any button changes.
										flag = Integer.parseInt(response.getString("flag"));
										relation(flag);
										rid = friendsInfo.getId();
										// Only a confirmed friend (flag 1) gets the
										// stored-location lookup. For example, flag 2 ends in
										// relation(2) and makes no location request.
										if (1 == flag) {
											checkFriendLoacl();
										}
										// On one's own profile every action is hidden, overriding
										// whatever relation() showed.
										if (mid.equals(rid)) {
											agreeButton.setVisibility(View.GONE);
											refuseButton.setVisibility(View.GONE);
											requestaddButton.setVisibility(View.GONE);
											verifyInfo.setVisibility(View.GONE);
											send_deleteLayout.setVisibility(View.GONE);
											reportButton.setVisibility(View.GONE);
										}
									}
								} catch (Exception e) {
									TipsToast.makeText_2(FriendsDetails.this, getString(R.string.request_error),
											Toast.LENGTH_SHORT).show();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								System.out.println("sorry,Error");
								if ((progressDialog != null) && progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								TipsToast.makeText_2(FriendsDetails.this,
										getResources().getString(R.string.geting_error), Toast.LENGTH_SHORT).show();
							}
						});
				MyApplication.requestQueue.add(jsonObjectRequest);
			} else {
				TipsToast.makeText_2(this, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
			}

		} else if (intent.getAction().equals("FRIEND_REQUESR_ACTIVITY")) {
			// Incoming friend request: agree and refuse are shown, and rid is not set here. Both
			// answers use the URL extra instead.
			agreeButton.setVisibility(View.VISIBLE);
			refuseButton.setVisibility(View.VISIBLE);
			verifyInfo.setVisibility(View.VISIBLE);
			reportButton.setVisibility(View.GONE);
			position = intent.getIntExtra("position", 0);
			URL = intent.getStringExtra("url");

			friendsInfo = (FriendsInfo) intent.getSerializableExtra("friendsInfo");
			name.setText(friendsInfo.getName());
			level.setText(getResources().getString(R.string.friends_level) + friendsInfo.getLevel());
			imageLoader.DisplayImage(friendsInfo.getHeadIcon(), headphotoImageView);
			detailsTV.setText(getResources().getString(R.string.request_apply));
			verifyInfo.setVisibility(View.VISIBLE);
			// An empty note hides the verification line, so no bare label prefix is shown.
			if (!friendsInfo.getNote().equals("")) {
				verifyInfo.setText(getResources().getString(R.string.verify_info) + friendsInfo.getNote());
			} else {
				verifyInfo.setVisibility(View.GONE);
			}

		} else if (intent.getAction().equals("MYFIRENDSLIST_ACTIVITY")) {
			// The caller is the friends list, so the relation is known and the message/delete row
			// is shown without asking the server; only the location lookup runs.
			agreeButton.setVisibility(View.GONE);
			refuseButton.setVisibility(View.GONE);
			verifyInfo.setVisibility(View.GONE);
			send_deleteLayout.setVisibility(View.VISIBLE);
			detailsTV.setText(getResources().getString(R.string.friends_details));
			position = intent.getIntExtra("position", 0);

			friendsInfo = (FriendsInfo) intent.getSerializableExtra("friendsInfo");
			name.setText(friendsInfo.getName());
			level.setText(getResources().getString(R.string.friends_level) + friendsInfo.getLevel());
			imageLoader.DisplayImage(friendsInfo.getHeadIcon(), headphotoImageView);
			rid = friendsInfo.getId();
			checkFriendLoacl();
		} else if (intent.getAction().equals("FRIENDSRANK")) {
			agreeButton.setVisibility(View.GONE);
			refuseButton.setVisibility(View.GONE);
			requestaddButton.setVisibility(View.GONE);
			verifyInfo.setVisibility(View.GONE);
			// Same as the friends-list branch, except that the user's own rank entry hides the
			// message/delete row.
			send_deleteLayout.setVisibility(View.VISIBLE);
			detailsTV.setText(getResources().getString(R.string.friends_details));
			position = intent.getIntExtra("position", 0);
			friendsInfo = (FriendsInfo) intent.getSerializableExtra("friendsInfo");
			name.setText(friendsInfo.getName());
			level.setText(getResources().getString(R.string.friends_level) + friendsInfo.getLevel());
			imageLoader.DisplayImage(friendsInfo.getHeadIcon(), headphotoImageView);
			rid = friendsInfo.getId();
			if (mid.equals(rid)) {
				send_deleteLayout.setVisibility(View.GONE);
			}
			checkFriendLoacl();
		}
		else if(intent.getAction().equals("com.message.frienddeail")){
			rid=intent.getStringExtra("fid");
			getPeopleInfo(rid);
			checkFriendLoacl();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The click handler disables this button before it starts TargetPotionActivity, so a
		// double tap cannot open two copies; returning to this page enables it again.
		mCheckLocation.setEnabled(true);
	}
	/**
	 * Fills the profile from the server when no FriendsInfo was passed. The avatar is built by
	 * prefixing the returned "face" value with IMAGE_URI, and the flag drives relation() as in the
	 * first branch.
	 */
	private void getPeopleInfo(String fid) {
		String peopleURL = URLConst.FRIEND_INFO + "mid=" + mid + "&fid=" + fid;
		if (MyHttpRequest.isNetworkConnected(FriendsDetails.this)) {
			String text = getString(R.string.pull_to_refresh_footer_refreshing_label);
			progressDialog = new LoadingDialog(FriendsDetails.this, text);
			progressDialog.show();

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, peopleURL, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							System.out.println("response=" + response);
							if ((progressDialog != null) && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							try {
								if ((response.getString("result")).equals("0")) {
									String flag = response.getString("flag");
									name.setText(response.getString("name"));
									level.setText(getResources().getString(R.string.friends_level) + response.getString("level"));
									imageLoader.DisplayImage(URLConst.IMAGE_URI + response.getString("face"),
											headphotoImageView);

									// A missing key or a non-numeric flag throws before relation()
									// runs; the catch shows request_error and leaves the buttons
									// as they were.
									relation(Integer.parseInt(flag));
									if (mid.equals(rid)) {
										agreeButton.setVisibility(View.GONE);
										refuseButton.setVisibility(View.GONE);
										requestaddButton.setVisibility(View.GONE);
										verifyInfo.setVisibility(View.GONE);
										send_deleteLayout.setVisibility(View.GONE);
										reportButton.setVisibility(View.GONE);
									}
								}
							} catch (Exception e) {
								TipsToast.makeText_2(FriendsDetails.this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error");
							if ((progressDialog != null) && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.geting_error),
									Toast.LENGTH_SHORT).show();
						}
					});
			MyApplication.requestQueue.add(jsonObjectRequest);
		} else {
			TipsToast.makeText_2(FriendsDetails.this, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
		}

	}
	private void init() {
		// 声明LocationClient类
		mlLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		mlLocationClient.registerLocationListener(this);

		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps

		option.setCoorType("bd09ll"); // 设置坐标类型

		// Asks for a fix every 1000 ms, so a report requested with hasSend is sent about one
		// second after the click at most.
		option.setScanSpan(1000);

		mlLocationClient.setLocOption(option);

		mlLocationClient.start();

		agreeButton = (Button) findViewById(R.id.agree_request);
		refuseButton = (Button) findViewById(R.id.refuse_request);
		requestaddButton = (Button) findViewById(R.id.request_add_friends);
		headphotoImageView = (ImageView) findViewById(R.id.request_photo);
		name = (TextView) findViewById(R.id.request_friends_name);
		level = (TextView) findViewById(R.id.request_friends_level);
		detailsTV = (TextView) findViewById(R.id.title_txt);
		verifyInfo = (TextView) findViewById(R.id.friends_verify_info);
		backTV = (LinearLayout) findViewById(R.id.title_back);
		send_deleteLayout = (LinearLayout) findViewById(R.id.friends_list_button_layout);
		sendMessageButton = (Button) findViewById(R.id.friends_list_sendmessage_button);
		reportButton = (Button) findViewById(R.id.report_position);
		deleteButton = (Button) findViewById(R.id.friends_list_delete_butto);
		mCheckLocation = (Button) findViewById(R.id.check_position);

		imageLoader = new ImageLoader(this);

		mCheckLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mLat, mLon and mLocationTime come from the checkFriendLoacl response that made
				// this button visible, and are passed as strings.
				Intent intent = new Intent();
				// type为自定义类型
				intent.putExtra("type", "6");
				intent.putExtra("targetLat", mLat); // 目标lat
				intent.putExtra("targetLon", mLon);
				intent.putExtra("loactiontime", mLocationTime);
				mCheckLocation.setEnabled(false);
				intent.setClass(mContext, TargetPotionActivity.class);
				startActivity(intent);
			}
		});

		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendMessageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is kept in a field so sendMessage's success handler can dismiss it
				// after the server confirms.
				messageDialog = new SendMessageDialog(FriendsDetails.this, FriendsDetails.this);
				messageDialog.show();
			}
		});
		// 加好友按钮
		requestaddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog gets both ids and this activity as its DialogListener; its callback
				// arrives here as applyAdd(url).
				AddFriendDialog addFriendDialog = new AddFriendDialog(FriendsDetails.this, FriendsDetails.this, mid, rid);
				addFriendDialog.show();

			}
		});

		reportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 位置在下一次定位回调中上报
				if (!mid.equals("") && !rid.equals("")) {
					// No request is sent here; onReceiveLocation sees the flag on the next fix,
					// clears it and uploads the coordinates. Several clicks before that fix still
					// produce one upload.
					hasSend = true;
				}
			}
		});
		agreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting appends "1" to the base URL from the intent, and refusing appends "0"
				// to the same URL.
				String requestURL = URL + "1";
				if (MyHttpRequest.isNetworkConnected(FriendsDetails.this)) {
					String text = getString(R.string.pull_to_refresh_footer_refreshing_label);
					progressDialog = new LoadingDialog(FriendsDetails.this, text);
					progressDialog.show();
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, requestURL, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									System.out.println("response=" + response);
									if ((progressDialog != null) && progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									try {
										if ((response.getString("result")).equals("0")) {
											TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.add_succeed),
													Toast.LENGTH_SHORT).show();

											// The position extra lets the receiving list find the
											// row this request came from. The page closes only
											// when result is "0".
											Intent intent = new Intent("ADD_FRIEND_SUCCEED");
											intent.putExtra("position", position);
											getApplicationContext().sendBroadcast(intent);
											finish();
										}
									} catch (Exception e) {
										TipsToast.makeText_2(FriendsDetails.this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
									}

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									System.out.println("sorry,Error");
									if ((progressDialog != null) && progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.geting_error),
											Toast.LENGTH_SHORT).show();
								}
							});
					MyApplication.requestQueue.add(jsonObjectRequest);
				} else {
					TipsToast.makeText_2(FriendsDetails.this, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
				}

			}
		});
		refuseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String requestURL = URL + "0";
				if (MyHttpRequest.isNetworkConnected(FriendsDetails.this)) {
					String text = getString(R.string.pull_to_refresh_footer_refreshing_label);
					progressDialog = new LoadingDialog(FriendsDetails.this, text);
					progressDialog.show();
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, requestURL, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									System.out.println("response=" + response);
									if ((progressDialog != null) && progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									try {
										if ((response.getString("result")).equals("0")) {
											// A successful refuse returns the three badge
											// counters. All three are parsed before commit(), so a
											// non-numeric value jumps to the catch and the stored
											// counters stay unchanged.
											preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
											SharedPreferences.Editor editor = preferences.edit();
											editor.putInt("friend_request", Integer.parseInt(response.getString("friend_request")));
											editor.putInt("activity", Integer.parseInt(response.getString("activity")));
											editor.putInt("message", Integer.parseInt(response.getString("message")));
											editor.commit();
											
											// The counters are read back from preferences with
											// default 0 and broadcast, so listeners get the same
											// values that were just stored.
											Intent stateIntent = new Intent("com.fenvatra.sports.dots_state");
											stateIntent.putExtra("friend_request", preferences.getInt("friend_request", 0));
											stateIntent.putExtra("activity", preferences.getInt("activity", 0));
											stateIntent.putExtra("message", preferences.getInt("message", 0));
											sendBroadcast(stateIntent);
											TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.refuse),
													Toast.LENGTH_SHORT).show();
											// A separate broadcast, also carrying the row
											// position, reports the refusal itself; the toast and
											// the finish come after both broadcasts.
											Intent intent = new Intent("REFUSE_REQUEST_FRIEND_SUCCEED");
											intent.putExtra("position", position);
											getApplicationContext().sendBroadcast(intent);
											finish();
										}
									} catch (Exception e) {
										TipsToast.makeText_2(FriendsDetails.this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
									}

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									System.out.println("sorry,Error");
									if ((progressDialog != null) && progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.geting_error),
											Toast.LENGTH_SHORT).show();
								}
							});
					MyApplication.requestQueue.add(jsonObjectRequest);
				} else {
					TipsToast.makeText_2(FriendsDetails.this, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
				}

			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion needs confirmation: cancel only closes the dialog, and only the OK
				// button builds and sends the delete request.
				final MyAlertDialog myDialog = new MyAlertDialog(FriendsDetails.this);
				myDialog.setTitle(R.string.tips, 16.0F);
				myDialog.setMessage(R.string.is_delete);

				myDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
				myDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String deleteURL = URLConst.DETELETE_FRIENDS + "mid=" + mid + "&fid=" + rid;
						if (MyHttpRequest.isNetworkConnected(FriendsDetails.this)) {
							String text = getString(R.string.pull_to_refresh_footer_refreshing_label);
							progressDialog = new LoadingDialog(FriendsDetails.this, text);
							progressDialog.show();
							JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, deleteURL, null,
									new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(JSONObject response) {
											System.out.println("response=" + response);
											if ((progressDialog != null) && progressDialog.isShowing()) {
												progressDialog.dismiss();
												progressDialog = null;
											}
											try {
												if ((response.getString("result")).equals("0")) {
													// The delete broadcast carries no extras, unlike the
													// accept and refuse broadcasts, which carry the row
													// position.
													Intent intent = new Intent("BROADCAST_DETELETE_FRIEND_ACTION");

													sendBroadcast(intent);
													TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.delete_succeed),
															Toast.LENGTH_LONG).show();
													finish();
												}
											} catch (Exception e) {
												TipsToast.makeText_2(FriendsDetails.this, getString(R.string.request_error), Toast.LENGTH_LONG)
														.show();
											}

										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
											System.out.println("sorry,Error");
											if ((progressDialog != null) && progressDialog.isShowing()) {
												progressDialog.dismiss();
												progressDialog = null;
											}
											TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.geting_error),
													Toast.LENGTH_LONG).show();
										}
									});
							MyApplication.requestQueue.add(jsonObjectRequest);
						} else {
							TipsToast.makeText_2(FriendsDetails.this, getString(R.string.network_errors), Toast.LENGTH_LONG).show();
						}

					}
				});
			}
		});

	}

	@Override
	public void applyAdd(String url) {
		if (MyHttpRequest.isNetworkConnected(this)) {
			String text = getString(R.string.pull_to_refresh_footer_refreshing_label);
			progressDialog = new LoadingDialog(FriendsDetails.this, text);
			progressDialog.show();

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							System.out.println("response=" + response);
							if ((progressDialog != null) && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							try {
								switch (Integer.parseInt(response.getString("result"))) {
									case 0:
										requestaddButton.setClickable(false);
										TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.apply_send),
												Toast.LENGTH_SHORT).show();
										finish();
										break;
									case 3:
										TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.already_friend),
												Toast.LENGTH_SHORT).show();
										break;
									case 4:
										TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.wait_verify),
												Toast.LENGTH_SHORT).show();
										break;

									default:
										break;
								}
							} catch (Exception e) {
								TipsToast.makeText_2(FriendsDetails.this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error");
							if ((progressDialog != null) && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.geting_error), Toast.LENGTH_SHORT).show();
						}
					});
			MyApplication.requestQueue.add(jsonObjectRequest);

		} else {
			TipsToast.makeText_2(this, getString(R.string.network_errors), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the location client and setting it to null makes any later onReceiveLocation
		// call return without action; the open loading dialog is dismissed so it does not outlive
		// the window.
		MyApplication.requestQueue.cancelAll(this);
		if (mlLocationClient != null){
			mlLocationClient.stop();
			mlLocationClient = null;
		}
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	/**
	 * 发信息
	 */
	@Override
	public void sendMessage(final String message) {
		// A null or empty message shows messageisnull and sends nothing. Otherwise the text goes
		// in the POST body as the "msg" form field from getParams, while mid and tid travel in the
		// query string.
		if (message != null && !message.equals("")) {
			URL = URLConst.SEND_MESSAGE + "mid=" + mid + "&tid=" + rid;
			if (MyHttpRequest.isNetworkConnected(this)) {
				progressDialog = new LoadingDialog(FriendsDetails.this, getResources().getString(R.string.sending));
				progressDialog.show();
				StringRequest myReq = new StringRequest(Method.POST, URL, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if ((progressDialog != null) && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						try {
							JSONObject jsonObject=new JSONObject(response);
							// Only result "0" closes the message dialog and confirms; any other
							// result leaves the dialog open with no toast, so the user can retry.
							if ("0".equals(jsonObject.getString("result"))) {
								TipsToast.makeText_2(FriendsDetails.this, getString(R.string.alread_send), 1000).show();
								messageDialog.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							TipsToast.makeText_2(FriendsDetails.this, getString(R.string.send_fail), 1000).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if ((progressDialog != null) && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						TipsToast.makeText_2(FriendsDetails.this, getString(R.string.send_fail), 1000).show();
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("msg", message);
						return params;
					}
				};
				MyApplication.requestQueue.add(myReq);
			}
		} else {
			TipsToast.makeText_2(this, getString(R.string.messageisnull), 1000).show();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Runs on every periodic fix and does nothing unless the client is still live and a report
		// is pending.
		if (mlLocationClient != null) {
			if (hasSend) {
				// The flag is cleared before the upload starts, so the fix a second later cannot
				// send a duplicate while the request is in flight.
				hasSend = false;
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				Log.e("longitude,latitude", longitude + "");
				sendPosition(longitude, latitude);
			}
		}
	}

	private void sendPosition(double longitude, double latitude) {
		// Latitude comes before longitude in the query even though the parameters arrive longitude
		// first; for example, lat 39.9 and lon 116.4 give "...&lat=39.9&lon=116.4&fid=..." with
		// the doubles turned to text by concatenation.
		String positionURL = URLConst.REPORT_POSITION + "mid=" + mid + "&lat=" + latitude + "&lon=" + longitude + "&fid=" + rid;
		Log.e("positionURL", positionURL);
		if (MyHttpRequest.isNetworkConnected(FriendsDetails.this)) {
			String text = getString(R.string.pull_to_refresh_footer_refreshing_label);
			progressDialog = new LoadingDialog(FriendsDetails.this, text);
			progressDialog.show();

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, positionURL, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							System.out.println("response=" + response);
							if ((progressDialog != null) && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							try {
								// A non-"0" result shows no toast; only a missing key or bad JSON
								// shows request_error.
								if ((response.getString("result")).equals("0")) {
									TipsToast.makeText_2(FriendsDetails.this, getString(R.string.report_succeed), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								TipsToast.makeText_2(FriendsDetails.this, getString(R.string.request_error), Toast.LENGTH_SHORT).show();
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error");
							if ((progressDialog != null) && progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							TipsToast.makeText_2(FriendsDetails.this, getResources().getString(R.string.geting_error), Toast.LENGTH_SHORT).show();
						}
					});
			MyApplication.requestQueue.add(jsonObjectRequest);
		} else {
			TipsToast.makeText_2(FriendsDetails.this, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the server relation code to buttons: 0 (not related) shows a clickable add button; 1
	 * (friends) shows the message/delete row; 2 (request pending) shows the add button labelled
	 * wait_verify and unclickable. Any other code leaves every view unchanged.
	 */
	private void relation(int flag) {
		switch (flag) {
			case 0:
				agreeButton.setVisibility(View.GONE);
				refuseButton.setVisibility(View.GONE);
				verifyInfo.setVisibility(View.GONE);
				requestaddButton.setVisibility(View.VISIBLE);
				send_deleteLayout.setVisibility(View.GONE);
				requestaddButton.setClickable(true);
				break;
			case 1:
				agreeButton.setVisibility(View.GONE);
				refuseButton.setVisibility(View.GONE);
				requestaddButton.setVisibility(View.GONE);
				verifyInfo.setVisibility(View.GONE);
				send_deleteLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				agreeButton.setVisibility(View.GONE);
				refuseButton.setVisibility(View.GONE);
				verifyInfo.setVisibility(View.GONE);
				requestaddButton.setVisibility(View.VISIBLE);
				send_deleteLayout.setVisibility(View.GONE);
				requestaddButton.setText(getResources().getString(R.string.wait_verify));
				requestaddButton.setClickable(false);
				break;

			default:
				break;
		}
	}

	/**
	 * Fetches the friend's last stored position without a loading dialog, because it runs next to
	 * other requests that may show their own dialog.
	 */
	private void checkFriendLoacl() {
		if (MyHttpRequest.isNetworkConnected(mContext)) {
			String url = URLConst.FRIEND_INFO + "mid=" + mid + "&fid=" + rid;
			JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						if ("0".equals(response.getString("result"))) {
							mLat = response.getString("clat");
							mLon = response.getString("clon");
							mLocationTime = response.getString("pos_time");
							// The button shows only when both values parse above zero. For
							// example, "31.2" and "121.5" show it, while "0", a negative value or
							// an empty string hides it; a non-numeric value throws
							// NumberFormatException, which also hides it.
							if (Float.valueOf(mLat) > 0 && Float.valueOf(mLon) > 0) {
								mCheckLocation.setVisibility(View.VISIBLE);
							} else {
								mCheckLocation.setVisibility(View.GONE);
							}
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						mCheckLocation.setVisibility(View.GONE);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed lookup shows request_long and does not change the button's
					// visibility.
					TipsToast.makeText_2(mContext, getString(R.string.request_long), Toast.LENGTH_SHORT).show();
					MyApplication.requestQueue.cancelAll(this);
				}
			});
			MyApplication.requestQueue.add(myReq);
		} else {
			TipsToast.makeText_2(mContext, getString(R.string.network_errors), Toast.LENGTH_SHORT).show();
		}
	}
}
