/*
 * Shows a list of nearby users found from the device's location, and opens a detail screen for a
 * tapped entry. onCreate sets up the list and starts the Baidu location client, which reports
 * every second. onReceiveLocation takes the first GPS, network or offline fix and calls
 * loadingNearbyFriends. That method sends a Volley GET with the stored mid and the coordinates,
 * then appends the parsed entries to the list the adapter shows. applyAdd sends a friend request
 * to a URL it is given and reports the result code by toast. Both requests are tagged with this
 * activity, so onDestroy can cancel them when it stops the location client.
 */
package com.fenvatra.sports.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.fenvatra.sports.R;
import com.fenvatra.sports.adapter.ShowNearbyFriendAdapter;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;
import com.fenvatra.sports.view.AddFriendDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 附近好友页
 * 
 */
public class NearbyFriendActivity extends BaseActivity implements
		BDLocationListener, AddFriendDialog.DialogListener {

	// 附近朋友列表
	private ListView nearby_friend_list;
	// 附近朋友列表Adapter
	private ShowNearbyFriendAdapter showNearbyFriendAdapter;
	// 信息列表
	private List<FriendsInfo> list = new ArrayList<FriendsInfo>();

	private TextView titleTV;
	private LinearLayout backTV;

	// mid
	private String mid;

	// 请求信息
	private String URL;

	/**
	 * Holds the "userinfo" store; only the "mid" key is read here.
	 */
	private SharedPreferences preferences;

	// 百度地图定位
	private double longitude;
	/**
	 * Set together with longitude from the first accepted fix, and sent as the lat and lon query
	 * parameters.
	 */
	private double latitude;

	public MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * Shared by both requests. Each response and error path dismisses it and sets it to null, and
	 * onDestroy dismisses it if it is still showing.
	 */
	private LoadingDialog progressDialog;
	public LocationClient mlLocationClient = null;
	/**
	 * True until the first accepted fix, so each activity instance runs only one nearby lookup
	 * even though the client keeps reporting.
	 */
	private boolean isFriest = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_friends_list);

		init();
	}

	// 初始化
	private void init() {

		nearby_friend_list = (ListView) findViewById(R.id.show_nearby_friends_list);
		titleTV = (TextView) findViewById(R.id.title_txt);
		backTV = (LinearLayout) findViewById(R.id.title_back);

		titleTV.setText(this.getResources().getString(R.string.nearby_friends));

		// A missing "mid" reads as "", which the item click treats as not logged in.
		preferences = getSharedPreferences("userinfo", MODE_PRIVATE);

		// 得到mid
		mid = preferences.getString("mid", "");
		// 初始化Adapter
		showNearbyFriendAdapter = new ShowNearbyFriendAdapter(
				NearbyFriendActivity.this, list);
		// The adapter keeps this same list instance, so the response handler fills `list` in place
		// and then calls notifyDataSetChanged.
		nearby_friend_list.setAdapter(showNearbyFriendAdapter);

		mlLocationClient = new LocationClient(getApplicationContext());
		// 注册位置监听器
		mlLocationClient.registerLocationListener(this);
		// 位置设置
		LocationClientOption option = new LocationClientOption();
		// GPS is enabled, coordinates come as bd09ll, and a 1000 ms scan span makes the client
		// report repeatedly rather than once.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");// 设置百度定位格式
		option.setScanSpan(1000);
		mlLocationClient.setLocOption(option);
		// 开始定位
		mlLocationClient.start();

		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NearbyFriendActivity.this.finish();
			}
		});

		nearby_friend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a stored mid, the details screen is not opened and a not-logged-in toast
				// is shown.
				if (mid.equals("")) {
					TipsToast
							.makeText_2(
									NearbyFriendActivity.this,
									NearbyFriendActivity.this.getResources()
											.getString(R.string.no_login),
									1000).show();
				} else {
					Intent intent = new Intent(NearbyFriendActivity.this,
							FriendsDetails.class);
					// The action, the position, the serialized FriendsInfo and a detail URL all
					// travel to FriendsDetails. For mid "12" and id "34", the URL is FRIEND_INFO
					// followed by "mid=12&fid=34".
					intent.setAction("NEARBY_FIRENDS_ACTIVITY");
					intent.putExtra("position", position);
					FriendsInfo friendsinfo = list.get(position);
					String url = URLConst.FRIEND_INFO + "mid=" + mid + "&fid="
							+ list.get(position).getId();
					intent.putExtra("url", url);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("friendsInfo", friendsinfo);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Cancels every queued request tagged with this activity, so neither response handler runs
		// after the screen is gone.
		MyApplication.requestQueue.cancelAll(this);
		// Stops the one-second location updates started in init.
		mlLocationClient.stop();
		// 回收ProgressDialog
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	// 百度地图定位方法
	@Override
	public void onReceiveLocation(BDLocation location) {
		// The first valid fix clears the flag before loading, so a fix that arrives while the request is
		// pending does not start a second one.
		if (mlLocationClient != null && isFriest && location != null
				&& (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation
						|| location.getLocType() == BDLocation.TypeOffLineLocation)) {
			isFriest = false;
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			loadingNearbyFriends();
		}
	}

	// 请求附近好友信息方法
	private void loadingNearbyFriends() {
		// 判断网络
		if (MyHttpRequest.isNetworkConnected(this)) {
			// The doubles are concatenated as Java text. For mid "12", latitude 30.5 and longitude
			// 114.3, this gives NEARBY_FRIENDS followed by "mid=12&lat=30.5&lon=114.3".
			URL = URLConst.NEARBY_FRIENDS + "mid=" + mid + "&lat=" + latitude
					+ "&lon=" + longitude;
			progressDialog = new LoadingDialog(NearbyFriendActivity.this,
					getString(R.string.pull_to_refresh_footer_refreshing_label));
			// 显示加载框
			if (progressDialog != null) {
				progressDialog.show();
			}
			// 请求信息
			JsonObjectRequest jsonrequest = new JsonObjectRequest(Request.Method.GET,
					URL, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// The loading dialog is closed before parsing, so it disappears
							// whichever branch runs below.
							System.out.println("response=" + response);
							// 消除加载框
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							try {
								// 解析数据
								if (response.getString("result").equals("0")) {
									JSONArray jsonArray = response
											.getJSONArray("datas");
									// An empty "datas" array leaves the list and adapter as they
									// were.
									if (jsonArray.length() > 0) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject object = jsonArray
													.getJSONObject(i);
											String FriendName = object
													.getString("name");
											String FriendId = object
													.getString("id");
											// "face" is joined onto IMAGE_URI to build the icon
											// URL, and "dest" is stored as the entry's range.
											String FriendIconUrl = URLConst.IMAGE_URI
													+ object.getString("face");
											String FriendRange = object
													.getString("dest");
											// The "level" field is passed in the level slot of
											// FriendsInfo, and the fifth (sex) is always empty.
											String sex = object
													.getString("level");
											FriendsInfo fi = new FriendsInfo(
													FriendId, FriendIconUrl,
													FriendName, sex, "",
													FriendRange);
											list.add(fi);
										}
										// The adapter is notified once, after all entries from
										// this response are added.
										showNearbyFriendAdapter
												.notifyDataSetChanged();
									}
								} else {
									TipsToast
											.makeText_2(
													NearbyFriendActivity.this,
													NearbyFriendActivity.this
															.getResources()
															.getString(
																	R.string.geting_error),
													1).show();
								}
							} catch (Exception e) {
								// Catches any failure while reading the response, including
								// missing keys and non-array "datas".
								TipsToast.makeText_2(NearbyFriendActivity.this,
										getString(R.string.request_error), 1)
										.show();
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
							TipsToast.makeText_2(NearbyFriendActivity.this,
									NearbyFriendActivity.this.getResources()
											.getString(R.string.geting_error),
									1).show();
						}

					});
			// The tag lets onDestroy's cancelAll(this) find this request.
			jsonrequest.setTag(this);
			MyApplication.requestQueue.add(jsonrequest);
		} else {
			TipsToast.makeText_2(this, getString(R.string.network_errors), 1)
					.show();
		}
	}

	@Override
	public void applyAdd(String url) {
		// 判断网络
		if (MyHttpRequest.isNetworkConnected(this)) {
			// Replaces the shared dialog field; the handlers below dismiss whatever dialog the
			// field holds when they run.
			progressDialog = new LoadingDialog(this,
					getString(R.string.pull_to_refresh_footer_refreshing_label));
			progressDialog.show();
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, null,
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
								// "result" is parsed as an int. Non-numeric text throws
								// NumberFormatException, and the catch below shows request_error.
								// Only 3 shows already_friend; 0 and every other number show
								// apply_send, so "5" gives apply_send.
								switch (Integer.parseInt(response
										.getString("result"))) {
								case 0:
									TipsToast.makeText_2(
											NearbyFriendActivity.this,
											getResources().getString(
													R.string.apply_send), 1)
											.show();
									break;
								case 3:
									TipsToast
											.makeText_2(
													NearbyFriendActivity.this,
													getResources()
															.getString(
																	R.string.already_friend),
													1).show();
									break;
								default:
									TipsToast.makeText_2(
											NearbyFriendActivity.this,
											getResources().getString(
													R.string.apply_send), 1)
											.show();
									break;
								}
							} catch (Exception e) {
								TipsToast.makeText_2(NearbyFriendActivity.this,
										getString(R.string.request_error), 0)
										.show();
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
							TipsToast.makeText_2(NearbyFriendActivity.this,
									NearbyFriendActivity.this.getResources()
											.getString(R.string.geting_error),
									1).show();
						}
					});
			// Tagged like the nearby request, so onDestroy cancels it too.
			jsonObjectRequest.setTag(this);
			MyApplication.requestQueue.add(jsonObjectRequest);
		} else {
			TipsToast.makeText_2(this, getString(R.string.network_errors), 1)
					.show();
		}
	}

}
