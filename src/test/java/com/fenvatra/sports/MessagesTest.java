/*
 * Checks the Messages tab of MainActivity and the screens it opens against the test server:
 * listing, opening, answering and deleting messages and friend requests, paging, and the badge
 * dots. Each test signs in accounts through FriendsTest.signInAs, the last of which stays the
 * app's current user, and creates server data with send or plain export calls. messagesTab builds
 * MainActivity on that tab, choose taps a row and one entry of the dialog it opens, and inboxOf
 * reads the server's copy to confirm what the app changed. UI results are awaited with waitFor or
 * read from the latest toast and dialog.
 */
package com.fenvatra.sports;

import static com.fenvatra.sports.FriendsTest.signInAs;
import static com.fenvatra.sports.FriendsTest.str;
import static com.fenvatra.sports.FriendsTest.text;
import static com.fenvatra.sports.FriendsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvatra.sports.activity.FriendRequestActivity;
import com.fenvatra.sports.activity.FriendsDetails;
import com.fenvatra.sports.activity.LoginActivity;
import com.fenvatra.sports.activity.MainActivity;
import com.fenvatra.sports.activity.MessageContextActivity;
import com.fenvatra.sports.activity.MyFriendsListActivtiy;
import com.fenvatra.sports.activity.MyMessageActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.TargetPotionActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MessagesTest extends AppTest {

	/** B's Messages tab lists what A sent; a message opens and is marked read; a request opens A or goes. */
	@Test
	public void inbox() throws Exception {
		String a = newEmail(), midA = signInAs(a);
		// B signs in last, so the app shows B's inbox.
		String midB = signInAs(newEmail());
		// A sends B a message, then a friend request with a note, which also lands in B's inbox.
		send(midA, midB, "Hello");
		get("export/friend_add.php?mid=" + midA + "&fid=" + midB + "&note=" + enc("Run with me"));
		ActivityController<MainActivity> main = messagesTab();
		ListView list = (ListView) main.get().findViewById(R.id.my_messages_lists);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Newest first: row 0 is the request, titled by its note.
		assertEquals("Run with me", text(list.getAdapter().getView(0, null, list), R.id.message_title));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Hello", text(row, R.id.message_title));
		// The unread dot shows for the unopened message.
		assertEquals(View.VISIBLE, row.findViewById(R.id.isread_message).getVisibility());

		// On a message, the dialog's second entry opens it.
		choose(list, 1, R.id.my_dialog_item2);
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(MessageContextActivity.class.getName(), open.getComponent().getClassName());
		// The dot hides at once; the server's flag for that entry turns to "1" afterwards.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.isread_message).getVisibility());
		waitFor(() -> "1".equals(inboxOf(midB).optJSONObject(1).optString("flag")));

		// On a request the first entry opens its sender's profile through the frienddeail action,
		// with A's mid as fid.
		choose(list, 0, R.id.my_dialog_item1);
		Intent person = shadowOf(main.get()).getNextStartedActivity();
		assertEquals("com.message.frienddeail", person.getAction());
		assertEquals(midA, person.getStringExtra("fid"));
		Activity profile = Robolectric.buildActivity(FriendsDetails.class, person).setup().get();
		waitFor(() -> a.equals(text(profile.findViewById(android.R.id.content), R.id.request_friends_name)));
		// On a request the second entry asks to delete it; confirming leaves one row here and one
		// entry on the server.
		choose(list, 0, R.id.my_dialog_item2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(str(R.string.clear_success), toast());
		assertEquals(1, inboxOf(midB).length());
	}

	/** The opened message shows its kind and text, is answered to its sender, and is deleted. */
	@Test
	public void readReplyDelete() throws Exception {
		String midA = signInAs(newEmail());
		String midB = signInAs(newEmail());
		send(midA, midB, "Hello");
		ActivityController<MainActivity> main = messagesTab();
		ListView list = (ListView) main.get().findViewById(R.id.my_messages_lists);
		waitFor(() -> list.getAdapter().getCount() == 1);
		choose(list, 0, R.id.my_dialog_item2);
		Activity msg = Robolectric.buildActivity(MessageContextActivity.class, shadowOf(main.get()).getNextStartedActivity())
				.setup().get();
		View content = msg.findViewById(android.R.id.content);
		// A message between users is labelled private_message.
		assertEquals(str(R.string.private_message), text(content, R.id.message_type));
		assertEquals("Hello", text(content, R.id.message_context));

		// This button opens the reply dialog.
		msg.findViewById(R.id.seach_activity).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		// An empty reply is refused with messageisnull and the dialog stays open.
		reply.findViewById(R.id.sendmessageButton).performClick();
		assertEquals(str(R.string.messageisnull), toast());
		((EditText) reply.findViewById(R.id.message_info)).setText("Hi back");
		reply.findViewById(R.id.sendmessageButton).performClick();
		waitFor(() -> !reply.isShowing());
		assertEquals(str(R.string.alread_send), toast());
		// The reply reaches A's inbox with B as its mid, i.e. it goes back to the sender.
		assertEquals("Hi back", inboxOf(midA).getJSONObject(0).getString("context"));
		assertEquals(midB, inboxOf(midA).getJSONObject(0).getString("mid"));

		// This button deletes the opened message after confirmation.
		msg.findViewById(R.id.create_activity).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		waitFor(() -> msg.isFinishing());
		assertEquals(str(R.string.clear_success), toast());
		assertEquals(0, inboxOf(midB).length());
		// Pausing and resuming reloads the tab, which now finds nothing and toasts now_is_null.
		main.pause().resume();
		waitFor(() -> str(R.string.now_is_null).equals(toast()));
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Logged out, an empty inbox, paging, a shared position, offline. */
	@Test
	public void inboxRules() throws Exception {
		// An empty mid counts as logged out.
		userinfo().edit().putString("mid", "").commit();
		ActivityController<MainActivity> main = messagesTab();
		// Logged out, the tab shows a tip and a login button instead of the list.
		assertEquals(str(R.string.want_to_lookmessage), text(main.get().findViewById(R.id.messgge_no_logintip), R.id.messgge_data_tip));
		main.get().findViewById(R.id.messgge_login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

		String midA = signInAs(newEmail());
		main = messagesTab();
		// An empty inbox toasts now_is_null, the tip reads has_get_all and the login button is
		// hidden.
		waitFor(() -> str(R.string.now_is_null).equals(toast()));
		assertEquals(str(R.string.has_get_all), text(main.get().findViewById(R.id.messgge_no_logintip), R.id.messgge_data_tip));
		assertEquals(View.GONE, main.get().findViewById(R.id.messgge_login_btn).getVisibility());

		String midB = signInAs(newEmail());
		// Ten messages plus the shared position below make eleven entries, one more than the first
		// page of 10 shows.
		for (int i = 0; i < 10; i++) {
			send(midA, midB, "No " + i);
		}
		get("export/friend_position_send.php?mid=" + midA + "&fid=" + midB + "&lat=31.2&lon=121.5");
		main = messagesTab();
		ListView list = (ListView) main.get().findViewById(R.id.my_messages_lists);
		waitFor(() -> list.getAdapter().getCount() == 10);
		MyMessageActivity tab = (MyMessageActivity) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// A footer refresh fetches the next page: first the eleventh entry, then nothing more,
		// which toasts is_get_all and leaves 11 rows.
		tab.onFooterRefresh(null);
		waitFor(() -> list.getAdapter().getCount() == 11);
		tab.onFooterRefresh(null);
		waitFor(() -> str(R.string.is_get_all).equals(toast()));
		assertEquals(11, list.getAdapter().getCount());

		// Row 0 is the shared position, sent last and so the newest; its first dialog entry opens
		// the map.
		choose(list, 0, R.id.my_dialog_item1);
		Intent map = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(TargetPotionActivity.class.getName(), map.getComponent().getClassName());
		// The map screen gets type "6" and the sent coordinates as strings.
		assertEquals("6", map.getStringExtra("type"));
		assertEquals("31.2", map.getStringExtra("targetLat"));
		assertEquals("121.5", map.getStringExtra("targetLon"));

		// With no active network a row tap only toasts no_net.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.performItemClick(null, 1, 1);
		assertEquals(str(R.string.no_net), toast());
	}

	/** Refusing a request tells the Messages tab, which reloads and passes the counts to the tab bar and Discover. */
	@Test
	public void badgeDots() throws Exception {
		String midA = signInAs(newEmail()), midC = signInAs(newEmail());
		// A and C each send B a request; B signs in last and is the current user.
		String midB = signInAs(newEmail());
		get("export/friend_add.php?mid=" + midA + "&fid=" + midB);
		get("export/friend_add.php?mid=" + midC + "&fid=" + midB);
		ActivityController<MainActivity> main = messagesTab();
		main.get().findViewById(R.id.rank_img).performClick();
		ListView list = (ListView) main.get().findViewById(R.id.my_messages_lists);
		waitFor(() -> list.getAdapter().getCount() == 2);
		get("export/user_msg_read.php?mid=" + midB + "&sid=" + inboxOf(midB).getJSONObject(0).getString("id"));

		// With one inbox entry already marked read on the server, the friends list is ready once
		// contactitem_select_cb shows, and its row opens the request list.
		ActivityController<MyFriendsListActivtiy> c = Robolectric.buildActivity(MyFriendsListActivtiy.class).setup();
		waitFor(() -> c.get().findViewById(R.id.contactitem_select_cb).getVisibility() == View.VISIBLE);
		c.get().findViewById(R.id.contactitem_layout).performClick();
		Activity requests = Robolectric.buildActivity(FriendRequestActivity.class, shadowOf(c.get()).getNextStartedActivity())
				.setup().get();
		c.destroy();
		ListView rows = (ListView) requests.findViewById(R.id.request_friend_list);
		rows.performItemClick(null, 0, 0);
		Activity details = Robolectric.buildActivity(FriendsDetails.class, shadowOf(requests).getNextStartedActivity())
				.setup().get();
		details.findViewById(R.id.refuse_request).performClick();
		waitFor(() -> details.isFinishing());
		assertEquals(str(R.string.refuse), toast());
		// After the refusal one request and one unread message remain, and both counts are saved
		// in userinfo.
		assertEquals(1, userinfo().getInt("friend_request", -1));
		assertEquals(1, userinfo().getInt("message", -1));
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// The Messages tab reloads on its own and its counts light the dots on the tab bar,
		// Discover and friends.
		waitFor(() -> main.get().findViewById(R.id.message_dots).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.find_dots).getVisibility());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.friend_dots).getVisibility());
		// Refusing adds no friendship: B's friend list on the server stays empty.
		assertEquals("[]", new JSONObject(get("export/friend.php?mid=" + midB)).getJSONArray("datas").toString());
	}

	/** A message sent from A to B on the server. */
	static void send(String from, String to, String msg) {
		get("export/user_msg_send.php?mid=" + from + "&tid=" + to + "&msg=" + enc(msg));
	}

	/** The messages sent to mid, newest first, as the server holds them. */
	static JSONArray inboxOf(String mid) {
		// JSONException is wrapped so callers, lambdas among them, need no throws clause.
		try {
			return new JSONObject(get("export/user_msg.php?mid=" + mid)).getJSONArray("datas");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** MainActivity with its Messages tab (group_img) chosen. */
	static ActivityController<MainActivity> messagesTab() {
		// Built with no intent; the current account comes from userinfo.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.group_img).performClick();
		// The list exists only once the tab's view is in place, which is awaited.
		waitFor(() -> main.get().findViewById(R.id.my_messages_lists) != null);
		return main;
	}

	/** Taps row i of the inbox and then the given entry of the dialog that opens. */
	static void choose(ListView list, int i, int entry) {
		// The row's view is built from the adapter and passed with position and id i, as a real
		// tap would.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}
}
