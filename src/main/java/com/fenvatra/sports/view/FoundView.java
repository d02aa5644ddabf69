/*
 * Shows the discovery screen, where each tappable entry opens its own activity and two red-dot
 * badges show whether there are unread friend requests or activity notices. Two paths drive the
 * same two badge TextViews: onResume reads the stored counts from the "userinfo" preferences, and
 * a receiver registered on the application context during view creation updates them from
 * broadcasts. A logout broadcast hides both badges. onCreateView must run first, since it assigns
 * the preferences and badge views both paths use, and onDestroy unregisters the receiver.
 */
package com.fenvatra.sports.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatra.sports.activity.ActivitysActivity;
import com.fenvatra.sports.activity.MyFriendsListActivtiy;
import com.fenvatra.sports.activity.MyTeamActivity;
import com.fenvatra.sports.activity.NearbyFriendActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SportRankActivity;
import com.fenvatra.sports.activity.WaySeachActivity;
import com.fenvatra.sports.app.MyApplication;

/**
 * 发现界面
 */
public class FoundView extends Fragment implements View.OnClickListener {
	/**
	 * Opened in onCreateView and read by onResume, so it is null until the view has been created.
	 */
	public SharedPreferences preferences;
	/**
	 * Badges are shown when the matching count is above zero and set to GONE otherwise, so a
	 * hidden badge takes no layout space.
	 */
	TextView friend_dots, activity_dots;
	/**
	 * Counts read from preferences in onResume; the receiver uses the counts carried in its intent
	 * and does not update these fields.
	 */
	int friend_request, activity;
	/**
	 * Created once and reused if init runs again; it is registered with the application context
	 * rather than the activity, so onDestroy must unregister it.
	 */
	private DotsStateReceiver bluetoothReceiver = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.foundview_layout, null);
		preferences = getActivity().getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		init(view);
		return view;
	}

	private void init(View view) {
		activity_dots = (TextView) view.findViewById(R.id.activity_dots);
		friend_dots = (TextView) view.findViewById(R.id.friend_dots);
		view.findViewById(R.id.go_find).setOnClickListener(this);
		view.findViewById(R.id.moving_line).setOnClickListener(this);
		view.findViewById(R.id.myfriends).setOnClickListener(this);
		view.findViewById(R.id.sports_team).setOnClickListener(this);
		view.findViewById(R.id.foundview_friends_rank).setOnClickListener(this);
		view.findViewById(R.id.foundview_nearby_people).setOnClickListener(
				this); // 附近的人

		if (bluetoothReceiver == null) {
			bluetoothReceiver = new DotsStateReceiver();
		}
		// 动态注册广播
		IntentFilter dotsfilter = new IntentFilter();
		// 定义action
		dotsfilter.addAction("com.fenvatra.sports.found.dots_state");

		// Both actions go to the one receiver, which tells them apart by the action string.
		dotsfilter.addAction("com.fenvatra.sports.found.loginout");

		// 注册receiver
		MyApplication.getInstance().registerReceiver(bluetoothReceiver,
				dotsfilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 发现 未读数量
		friend_request = preferences.getInt("friend_request", 0);
		activity = preferences.getInt("activity", 0);

		// Any count above zero shows its dot, and zero or a missing key (default 0) hides it; for
		// example friend_request = 3 shows friend_dots while activity = 0 hides activity_dots.
		if (friend_request > 0) {
			friend_dots.setVisibility(View.VISIBLE);
		} else {
			friend_dots.setVisibility(View.GONE);
		}
		if (activity > 0) {
			activity_dots.setVisibility(View.VISIBLE);
		} else {
			activity_dots.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each entry id opens one activity from the host activity; clicks on other ids do nothing.
		switch (v.getId()) {
		case R.id.foundview_nearby_people:
			// 附近的人
			startActivity(
					new Intent(getActivity(), NearbyFriendActivity.class));

			break;
		case R.id.myfriends:
			// 我的好友列表
			startActivity(
					new Intent(getActivity(), MyFriendsListActivtiy.class));
			break;
		case R.id.foundview_friends_rank:
			// 好友排行
			startActivity(
					new Intent(getActivity(), SportRankActivity.class));
			break;
		case R.id.go_find:
			// 去发现
			// 活动频道
			startActivity(
					new Intent(getActivity(), ActivitysActivity.class));
			break;
		case R.id.moving_line:
			// 运动路线
			startActivity(
					new Intent(getActivity(), WaySeachActivity.class));
			break;
		case R.id.sports_team:
			// 运动团队
			startActivity(
					new Intent(getActivity(), MyTeamActivity.class));
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init, since a receiver on the application context stays
		// registered until removed.
		MyApplication.getInstance().unregisterReceiver(bluetoothReceiver);
	}

	/**
	 * 发现页红点状态的广播接收
	 */
	private class DotsStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only the two actions handled below.
			switch (intent.getAction()) {
			case "com.fenvatra.sports.found.dots_state":
				// A missing extra counts as 0 and hides the badge, the same rule onResume applies
				// to preferences.
				int friendrequest = intent.getIntExtra("friend_request", 0);

				int acti = intent.getIntExtra("activity", 0);

				if (friendrequest > 0) {
					friend_dots.setVisibility(View.VISIBLE);
				} else {
					friend_dots.setVisibility(View.GONE);
				}
				if (acti > 0) {
					activity_dots.setVisibility(View.VISIBLE);
				} else {
					activity_dots.setVisibility(View.GONE);
				}
				break;
			case "com.fenvatra.sports.found.loginout":

				// Logout hides both badges without touching the stored counts, so the next
				// onResume shows them again if the preferences still hold counts above zero.
				friend_dots.setVisibility(View.GONE);

				activity_dots.setVisibility(View.GONE);
				break;
			}
		}

	}

}
