/*
 * Lists the pending friend requests received as a serialized array and opens FriendsDetails for a
 * tapped row with a url that ends in the agree parameter. When FriendsDetails broadcasts that the
 * request was accepted or refused, the row is removed. The row's index goes out as the "position"
 * extra and comes back in the broadcast. The receiver is registered in onCreate and unregistered
 * in onDestroy, so rows are removed only while this screen exists.
 */
package com.fenvatra.sports.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatra.sports.adapter.MyRequestListAdapter;
import com.fenvatra.sports.util.FriendsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending friend requests passed in by MyFriendsListActivtiy. A row opens FriendsDetails in
 * request mode, whose accept/refuse appends "1"/"0" to the url given here; the row goes when
 * either succeeds.
 */
public class FriendRequestActivity extends BaseActivity {
	private List<FriendsInfo> request_list = new ArrayList<FriendsInfo>();
	private MyRequestListAdapter adapter;

	/**
	 * The index defaults to -1 when absent, and any index outside the list is ignored. For
	 * example, with three rows, position 2 removes the last row and position 3 does nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("position", -1);
			if (position >= 0 && position < request_list.size()) {
				request_list.remove(position);
				// After the row leaves request_list, notifyDataSetChanged makes the ListView
				// redraw without it.
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_friends);
		((TextView) findViewById(R.id.request_title)).setText(R.string.friends_request);
		findViewById(R.id.request_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The extra is an Object[] of FriendsInfo, so each entry is cast on its own.
		for (Object request : (Object[]) getIntent().getSerializableExtra("request_list")) {
			request_list.add((FriendsInfo) request);
		}
		adapter = new MyRequestListAdapter(this, request_list);
		ListView listView = (ListView) findViewById(R.id.request_friend_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendsInfo info = request_list.get(position);
				Intent intent = new Intent(FriendRequestActivity.this, FriendsDetails.class);
				intent.setAction("FRIEND_REQUESR_ACTIVITY");
				intent.putExtra("position", position);
				// Ends with the decision parameter: FriendsDetails appends "1" (accept) or "0".
				intent.putExtra("url", adapter.friendsChecked + "mid=" + adapter.mid + "&id=" + info.getRid() + "&agree=");
				Bundle bundle = new Bundle();
				bundle.putSerializable("friendsInfo", info);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// One receiver handles both outcomes, so accepting and refusing remove the row in the same
		// way.
		IntentFilter filter = new IntentFilter("ADD_FRIEND_SUCCEED");
		filter.addAction("REFUSE_REQUEST_FRIEND_SUCCEED");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
