/*
 * Shows the signed-in user's friend ranking and opens a friend's detail screen when a row is
 * tapped. When the activity is created it reads the user id "mid" from the "userinfo" preferences,
 * and with an empty id it does nothing more. Otherwise it binds RankAdapter to a shared list,
 * sends one Volley GET for the ranking and, on success, refills that same list and notifies the
 * adapter. A loading dialog covers the request, and onDestroy cancels requests tagged with this
 * fragment and dismisses the dialog.
 */
package com.fenvatra.sports.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvatra.sports.activity.FriendsDetails;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.adapter.RankAdapter;
import com.fenvatra.sports.app.MyApplication;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.util.FriendsInfo;
import com.fenvatra.sports.util.LoadingDialog;
import com.fenvatra.sports.util.MyHttpRequest;
import com.fenvatra.sports.util.TipsToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 好友排行
 */
public class FriendsRankFragment extends Fragment {

	private SharedPreferences preferences;
	private Context context;
	private String mid;
	private ListView listview;
	private RankAdapter rankAdapter;
	/**
	 * Shared with RankAdapter and read by the click handler; it is cleared and refilled in place,
	 * never replaced, so ListView positions match indexes here.
	 */
	private List<FriendsInfo> list = new ArrayList<FriendsInfo>();
	/**
	 * Non-null only while a request is pending; each path that ends the request dismisses it and
	 * sets it back to null.
	 */
	private LoadingDialog progressDialog;
	private String friendsrankURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.view_friends_rank,
				container, false);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		preferences = context.getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		mid = preferences.getString("mid", "");
		// An empty id, meaning no saved user, skips the view setup, the request and the click
		// handler.
		if (!mid.equals("")) {
			// init must run before loadingList, because the response handler calls
			// notifyDataSetChanged on the adapter that init creates.
			init();// 布控
			// 请求数据
			loadingList();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(context, FriendsDetails.class);
					// The action and position tell FriendsDetails the tap came from the ranking;
					// the chosen FriendsInfo travels as a Serializable extra.
					intent.setAction("FRIENDSRANK");
					intent.putExtra("position", position);
					FriendsInfo info = list.get(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("friendsInfo", info);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
	}

	private void loadingList() {
		// Without a connection it shows a toast and sends no request, leaving the list as it is.
		if (MyHttpRequest.isNetworkConnected(context)) {// 有网
			// The id is appended straight after URLConst.FRIENDS_RANL, with no separator added
			// here.
			friendsrankURL = URLConst.FRIENDS_RANL + "mid=" + mid;
			progressDialog = new LoadingDialog(
					context,
					context.getString(R.string.pull_to_refresh_footer_refreshing_label));
			progressDialog.show();
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, friendsrankURL, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							System.out.println("response=" + response);

							// Dismissed before parsing, so it closes even when parsing fails.
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}

							try {
								String result = response.getString("result");
								// A result of "0" means success; any other value shows the
								// fetch-error toast and keeps the old list.
								if (result.equals("0")) {
									JSONArray array = response
											.getJSONArray("datas");
									// An empty datas array keeps the previous entries, because the
									// list is cleared only when at least one row arrived.
									if (array.length() > 0) {
										list.clear();
										for (int k = 0; k < array.length(); k++) {

											JSONObject datajson = array
													.getJSONObject(k);

											String name = datajson
													.getString("name");
											String id = datajson.getString("id");
											String level = datajson
													.getString("level");
											// The face value is joined to IMAGE_URI to form the
											// avatar URL.
											String picurl = URLConst.IMAGE_URI
													+ datajson.getString("face");
											String rank = datajson
													.getString("rank");
											FriendsInfo fi = new FriendsInfo(
													id, picurl, name, level);
											// rank is kept as the server's string and set after
											// construction, since the constructor takes only id,
											// picture, name and level.
											fi.setRank(rank);
											list.add(fi);
										}
										rankAdapter.notifyDataSetChanged();
									}
								} else {
									TipsToast
											.makeText_2(
													context,
													context.getResources()
															.getString(
																	R.string.geting_error),
													1)
											.show();
								}
							} catch (Exception e) {
								// A missing key or malformed JSON anywhere in the response ends up
								// here and shows the request-error toast.
								TipsToast.makeText_2(
										context,
										context.getString(R.string.request_error),
										1).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error");
							// Network or HTTP failures close the dialog and show the same
							// fetch-error toast as a non-zero result.
							if (progressDialog != null
									&& progressDialog.isShowing()) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							TipsToast.makeText_2(
									context,
									context.getResources().getString(
											R.string.geting_error),
									1).show();
						}
					});
			// 标记请求, 以便在 onDestroy 中取消
			jsonObjectRequest.setTag(this);
			// 请求队列
			MyApplication.requestQueue.add(jsonObjectRequest);
		} else {
			// 无网
			TipsToast.makeText_2(context,
					context.getString(R.string.network_errors),
					1).show();
		}
	}

	private void init() {
		// Uses getView(), so it can run only after onCreateView has returned the view.
		listview = (ListView) getView().findViewById(R.id.friends_rank_listview);
		rankAdapter = new RankAdapter(context, list);
		listview.setAdapter(rankAdapter);
	}

	/**
	 * The arguments bundle is empty; everything the fragment needs comes from preferences.
	 */
	public static FriendsRankFragment newInstance() {
		FriendsRankFragment fragment = new FriendsRankFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending ranking request tagged in loadingList, so its callbacks do not run
		// after the fragment is gone.
		MyApplication.requestQueue.cancelAll(this);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
