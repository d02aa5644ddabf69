/*
 * Drives the friend screens (friends list, search, request list, profile and nearby list) against
 * the stub server, with each test signing in fresh accounts and setting server state through GET
 * calls. befriend turns the target's auto-approve flag on around a friend_add call, and signInAs
 * switches the signed-in user within one test. Results are read from the list adapters, the
 * intents the screens start, the latest TipsToast and the server's JSON answers. Each
 * FriendsDetails is built from the intent its list started, so it gets the same action and extras
 * that the real navigation passes.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatra.sports.activity.AddFriendsActivity;
import com.fenvatra.sports.activity.FriendRequestActivity;
import com.fenvatra.sports.activity.FriendsDetails;
import com.fenvatra.sports.activity.MyFriendsListActivtiy;
import com.fenvatra.sports.activity.NearbyFriendActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.TargetPotionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class FriendsTest extends AppTest {

	/** B's friends, a row opens the profile; deleting the friend there reloads the list. */
	@Test
	public void myFriendsList() throws Exception {
		// B signs in last, so the list shows B's friends.
		String a = newEmail(), midA = signInAs(a);
		// The "z" prefix puts Z's address after A's, which the row index below relies on.
		String midZ = signInAs("z" + newEmail());
		String midB = signInAs(newEmail());
		befriend(midA, midB);
		befriend(midZ, midB);
		ActivityController<MyFriendsListActivtiy> c = Robolectric.buildActivity(MyFriendsListActivtiy.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.friends_list);
		// Three rows for two friends, with A at row 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// a return to the list: the reload after a delete still lists each friend once
		c.pause().resume();
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(a, text(row, R.id.friends_name));
		// The list starts FriendsDetails with the MYFIRENDSLIST_ACTIVITY action, under which the
		// friend buttons show and the add button is hidden.
		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("MYFIRENDSLIST_ACTIVITY", next.getAction());
		Activity details = Robolectric.buildActivity(FriendsDetails.class, next).setup().get();
		assertEquals(View.VISIBLE, details.findViewById(R.id.friends_list_button_layout).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.request_add_friends).getVisibility());
		details.findViewById(R.id.friends_list_delete_butto).performClick();
		// The delete is confirmed in a dialog first.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		waitFor(() -> details.isFinishing());
		assertEquals(str(R.string.delete_succeed), toast());
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Waiting one more second and counting again catches a late reload that would change the
		// count.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(2, list.getAdapter().getCount());
		// On the server, B keeps only Z.
		assertEquals(1, new JSONObject(get("export/friend.php?mid=" + midB)).getJSONArray("datas").length());
		c.destroy();
	}

	/** A finds B by name and asks to be friends with a note; B then holds the request. */
	@Test
	public void findAndAddFriend() throws Exception {
		String b = newEmail(), midB = signInAs(b);
		signInAs(newEmail());
		Activity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		ListView list = (ListView) add.findViewById(R.id.listView);
		// The list already has rows before any search, so the later count of 1 comes from the
		// search.
		waitFor(() -> list.getAdapter().getCount() > 0);
		((EditText) add.findViewById(R.id.et_add_friends)).setText(b);
		add.findViewById(R.id.search_add_friends).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(b, text(row, R.id.search_friends_name));
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals("ADD_FIRENDS_ACTIVITY", next.getAction());
		Activity details = Robolectric.buildActivity(FriendsDetails.class, next).setup().get();
		Button addButton = (Button) details.findViewById(R.id.request_add_friends);
		// The add button appears only after the profile has loaded the relation from the server.
		waitFor(() -> addButton.getVisibility() == View.VISIBLE);
		addButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_friend_note)).setText("Run with me");
		dialog.findViewById(R.id.addFriendBtn).performClick();
		waitFor(() -> details.isFinishing());
		assertEquals(str(R.string.apply_send), toast());
		JSONObject requests = new JSONObject(get("export/friend_request.php?mid=" + midB));
		assertEquals("1", requests.getString("count"));
		assertEquals("Run with me", requests.getJSONArray("datas").getJSONObject(0).getString("note"));

		((EditText) add.findViewById(R.id.et_add_friends)).setText("nobody" + b);
		add.findViewById(R.id.search_add_friends).performClick();
		// A search without a hit shows the no_search_friend view and empties the list.
		waitFor(() -> add.findViewById(R.id.no_search_friend).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** B opens A's request from the friends list's header and accepts it; both lists follow. */
	@Test
	public void acceptFriendRequest() throws Exception {
		// The request with its note is made on the server directly, and B is the one signed in.
		String a = newEmail(), midA = signInAs(a);
		String midB = signInAs(newEmail());
		get("export/friend_add.php?mid=" + midA + "&fid=" + midB + "&note=" + enc("Run with me"));
		ActivityController<MyFriendsListActivtiy> c = Robolectric.buildActivity(MyFriendsListActivtiy.class).setup();
		Activity friends = c.get();
		// The header checkbox turns visible once the list has found the pending request.
		waitFor(() -> friends.findViewById(R.id.contactitem_select_cb).getVisibility() == View.VISIBLE);
		friends.findViewById(R.id.contactitem_layout).performClick();
		Activity requests = Robolectric.buildActivity(FriendRequestActivity.class, shadowOf(friends).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) requests.findViewById(R.id.request_friend_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(a, text(row, R.id.friends_request_name));
		list.performItemClick(row, 0, 0);
		Activity details = Robolectric.buildActivity(FriendsDetails.class, shadowOf(requests).getNextStartedActivity())
				.setup().get();
		// The note is shown after the verify_info prefix.
		assertEquals(str(R.string.verify_info) + "Run with me", text(details.findViewById(android.R.id.content), R.id.friends_verify_info));
		details.findViewById(R.id.agree_request).performClick();
		waitFor(() -> details.isFinishing());
		assertEquals(str(R.string.add_succeed), toast());
		// After the accept, the request list empties and the friends list reaches two rows for its
		// one friend.
		waitFor(() -> list.getAdapter().getCount() == 0);
		ListView mine = (ListView) friends.findViewById(R.id.friends_list);
		waitFor(() -> mine.getAdapter().getCount() == 2);
		assertTrue(get("export/friend.php?mid=" + midB).contains("\"id\":\"" + midA + "\""));
		c.destroy();
	}

	/** A's first position fix lists the people near by, nearest first; a row opens that person's profile. */
	@Test
	public void nearbyPeople() {
		String b = newEmail(), midB = signInAs(b);
		get("export/friend_pos_open.php?mid=" + midB + "&flag=1");
		get("export/friend_map_search.php?mid=" + midB + "&lat=45.11&lon=120.7");
		signInAs(newEmail());
		// A's fix lies 0.01 degrees of latitude from B's, about 1112 m, the range the row shows.
		locate(45.1, 120.7);
		Activity nearby = Robolectric.buildActivity(NearbyFriendActivity.class).setup().get();
		ListView list = (ListView) nearby.findViewById(R.id.show_nearby_friends_list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(b, text(row, R.id.nearby_friends_name));
		assertEquals("1112", text(row, R.id.nearby_firends_range));
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(nearby).getNextStartedActivity();
		assertEquals("NEARBY_FIRENDS_ACTIVITY", next.getAction());
		// The profile is loaded from the url extra, which ends with the person's mid.
		assertTrue(next.getStringExtra("url").endsWith("&fid=" + midB));
		Activity details = Robolectric.buildActivity(FriendsDetails.class, next).setup().get();
		assertEquals(str(R.string.friends_level) + "1", text(details.findViewById(android.R.id.content), R.id.request_friends_level));
	}

	/** A sends B its position; B sees it on A's profile and opens it on the map. */
	@Test
	public void sharePosition() throws Exception {
		// A signs in second, so profileFromList opens B's profile from A's list.
		String b = newEmail(), midB = signInAs(b);
		String midA = signInAs(newEmail());
		befriend(midA, midB);
		get("export/friend_pos_open.php?mid=" + midA + "&flag=1");
		locate(22.5, 113.9);
		Activity details = profileFromList();
		details.findViewById(R.id.report_position).performClick();
		// Advances the main looper's clock by a second before the wait, so work posted with a
		// delay of up to a second has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> str(R.string.report_succeed).equals(toast()));
		// The position reaches B as a message whose text carries latitude and longitude between #
		// marks.
		assertTrue(get("export/user_msg.php?mid=" + midB).contains("#22.5#113.9#"));

		// Now signed in as B, so profileFromList opens A's profile.
		signInAs(b);
		Activity other = profileFromList();
		Button check = (Button) other.findViewById(R.id.check_position);
		waitFor(() -> check.getVisibility() == View.VISIBLE);
		check.performClick();
		Intent map = shadowOf(other).getNextStartedActivity();
		assertEquals(TargetPotionActivity.class.getName(), map.getComponent().getClassName());
		// The map screen gets type "6" and the coordinates from A's message as strings.
		assertEquals("6", map.getStringExtra("type"));
		assertEquals("22.5", map.getStringExtra("targetLat"));
		assertEquals("113.9", map.getStringExtra("targetLon"));
	}

	/** A writes to B from B's profile (an empty text is refused); the message reaches B's inbox. */
	@Test
	public void sendPrivateMessage() throws Exception {
		String midB = signInAs(newEmail());
		String midA = signInAs(newEmail());
		befriend(midA, midB);
		Activity details = profileFromList();
		details.findViewById(R.id.friends_list_sendmessage_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.sendmessageButton).performClick();
		// The empty text is refused before any request, so the toast is there right after the
		// click and the dialog stays open for the second try.
		assertEquals(str(R.string.messageisnull), toast());
		((EditText) dialog.findViewById(R.id.message_info)).setText("See you at seven");
		dialog.findViewById(R.id.sendmessageButton).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals(str(R.string.alread_send), toast());
		JSONObject msg = new JSONObject(get("export/user_msg.php?mid=" + midB)).getJSONArray("datas").getJSONObject(0);
		assertEquals("See you at seven", msg.getString("context"));
		// The message's mid field holds the sender.
		assertEquals(midA, msg.getString("mid"));
	}

	/** Logged out, no requests, the last page, a note over 30, a relation changed meanwhile, a request pending. */
	@Test
	public void friendsRules() {
		// With mid cleared the app is logged out: the list shows no_login, hides the request
		// header, and its create button starts nothing.
		userinfo().edit().putString("mid", "").commit();
		ActivityController<MyFriendsListActivtiy> c = Robolectric.buildActivity(MyFriendsListActivtiy.class).setup();
		assertEquals(str(R.string.no_login), toast());
		assertEquals(View.GONE, c.get().findViewById(R.id.contactitem_layout).getVisibility());
		// The reset makes sure the second no_login comes from the click and not from the first
		// load.
		ShadowToast.reset();
		c.get().findViewById(R.id.create_activity).performClick();
		assertEquals(str(R.string.no_login), toast());
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
		c.destroy();

		String b = newEmail(), midB = signInAs(b);
		c = Robolectric.buildActivity(MyFriendsListActivtiy.class).setup();
		// With no pending request, the header click gives no_request instead of opening the list.
		c.get().findViewById(R.id.contactitem_layout).performClick();
		assertEquals(str(R.string.no_request), toast());
		c.destroy();

		String midA = signInAs(newEmail());
		Activity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
		ListView list = (ListView) add.findViewById(R.id.listView);
		((EditText) add.findViewById(R.id.et_add_friends)).setText(b);
		add.findViewById(R.id.search_add_friends).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		((AddFriendsActivity) add).onFooterRefresh(null);
		waitFor(() -> str(R.string.is_get_all).equals(toast()));
		assertEquals(1, list.getAdapter().getCount());
		// A null view is passed, so the click works from the position alone.
		list.performItemClick(null, 0, 0);
		Intent profile = shadowOf(add).getNextStartedActivity();
		Activity details = Robolectric.buildActivity(FriendsDetails.class, profile).setup().get();
		Button addButton = (Button) details.findViewById(R.id.request_add_friends);
		waitFor(() -> addButton.getVisibility() == View.VISIBLE);
		// The two become friends after the profile has shown the add button, so the request meets
		// a changed relation: the answer gives already_friend and the profile stays open.
		befriend(midA, midB);
		addButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText note = (EditText) dialog.findViewById(R.id.add_friend_note);
		// 30 characters fill the note; a 31st is dropped, and tv_num shows 0 left.
		note.setText("123456789012345678901234567890");
		note.setSelection(30);
		note.getText().insert(30, "x");
		assertEquals(30, note.length());
		assertEquals("0", ((TextView) dialog.findViewById(R.id.tv_num)).getText().toString());
		dialog.findViewById(R.id.addFriendBtn).performClick();
		waitFor(() -> str(R.string.already_friend).equals(toast()));
		assertTrue(!details.isFinishing());

		get("export/friend_del.php?mid=" + midA + "&fid=" + midB);
		get("export/friend_add.php?mid=" + midA + "&fid=" + midB);
		// With the relation deleted and A's request sent again, a new profile shows wait_verify on
		// an add button that cannot be clicked.
		Button pending = (Button) Robolectric.buildActivity(FriendsDetails.class, profile).setup().get()
				.findViewById(R.id.request_add_friends);
		waitFor(() -> str(R.string.wait_verify).equals(pending.getText().toString()));
		assertTrue(!pending.isClickable());
	}

	/** Opens the first friend's profile from the signed-in user's friends list. */
	static Activity profileFromList() {
		ActivityController<MyFriendsListActivtiy> c = Robolectric.buildActivity(MyFriendsListActivtiy.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.friends_list);
		// At least two rows are needed, since the first friend is at row 1; the list is destroyed
		// once its intent is taken.
		waitFor(() -> list.getAdapter().getCount() > 1);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		c.destroy();
		return Robolectric.buildActivity(FriendsDetails.class, next).setup().get();
	}

	/** The phone's next GPS fix. */
	static void locate(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Signs in (again): AppTest.signIn waits for a mid, so the one already stored is cleared first. */
	static String signInAs(String email) {
		userinfo().edit().putString("mid", "").commit();
		return signIn(email, "secret1");
	}

	/** Makes the two friends: b approves requests automatically while a asks. */
	static void befriend(String a, String b) {
		get("export/friend_request_set.php?mid=" + b + "&flag=1");
		get("export/friend_add.php?mid=" + a + "&fid=" + b);
		get("export/friend_request_set.php?mid=" + b + "&flag=0");
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the last TipsToast shown. */
	static String toast() {
		// Gives null when no toast has been shown, so the callers compare with
		// str(...).equals(toast()).
		return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.tips_msg);
	}

	static String str(int id) {
		return app().getString(id);
	}
}
