/*
 * Robolectric tests for the group-activity screens: the list and search, creating an activity with
 * a target picked on the map, invites, the leader and member detail screens, member positions, the
 * photo album, choosing a route, the web detail page and the target map. Fixtures are made
 * directly on the test server through get, using user, act, route and share. The screens are then
 * opened with open or launch and driven with click and type. Screens started for a result are read
 * with next or getNextStartedActivityForResult, and their replies are delivered with
 * receiveResult. Map state is checked through the overlays, target and listener fields of the map
 * object, and loads are awaited with waitFor and idle.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fenvatra.sports.activity.ActivityImages;
import com.fenvatra.sports.activity.ActivityPeopleDetailActivity;
import com.fenvatra.sports.activity.ActivitysActivity;
import com.fenvatra.sports.activity.ActivitysDetailsActivity;
import com.fenvatra.sports.activity.ActivitysDetailsWebActivity;
import com.fenvatra.sports.activity.BNavigatorActivity;
import com.fenvatra.sports.activity.CreateActivityActivity;
import com.fenvatra.sports.activity.InviteFriendsActivity;
import com.fenvatra.sports.activity.LoginActivity;
import com.fenvatra.sports.activity.LookActivityImages;
import com.fenvatra.sports.activity.LookLocationActivity;
import com.fenvatra.sports.activity.MainActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.ReferenceWayActivity;
import com.fenvatra.sports.activity.SelectLocationMapActivity;
import com.fenvatra.sports.activity.TargetPotionActivity;
import com.fenvatra.sports.adapter.ActivityPeopleAdapt;
import com.fenvatra.sports.adapter.ActivitysActivityAdpt;
import com.fenvatra.sports.entity.UserBean;
import com.fenvatra.sports.util.MyCountDown;
import com.fenvatra.sports.util.Tools;
import com.fenvatra.sports.view.HorizontalListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/** The activities list, create, map picker, invites, detail, members, locations, photos, route, web page, target map. */
public class ActivitiesTest extends AppTest {

	@Test
	public void listCountsDownAndSearchFindsOthers() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		// the app sends the keyword without its spaces
		String tag = "T " + System.nanoTime();
		// Four of the user's own activities cover each state: starting in 3 hours, starting in 2
		// days, running now and already ended. A fifth belongs to another user and turns up only
		// in a search.
		act(mid, "Next" + tag, at(3 * 60), at(4 * 60), "");
		act(mid, "Soon" + tag, at(2 * 24 * 60), at(3 * 24 * 60), "");
		act(mid, "Live" + tag, at(-60), at(60), "");
		String past = act(mid, "Past" + tag, at(-120), at(-60), "");
		String other = act(user(), "Other" + tag, at(60), at(120), "");

		Activity main = open(MainActivity.class).get();
		click(main, R.id.rank_img);
		idle();
		click(main, R.id.go_find);
		Activity list = launch(next(main, ActivitysActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.activitys_list);
		// Only the four own activities are listed, with the ended one first.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		ListAdapter rows = lv.getAdapter();
		assertEquals("Past" + tag, text(row(rows, 0), R.id.activity_name));
		assertEquals(str(R.string.has_end), text(row(rows, 0), R.id.activity_counttime));
		assertEquals(str(R.string.has_starting), text(row(rows, 1), R.id.activity_counttime));
		// Row 2 starts about 48 hours away, so its count-down has a day field reading 01 or 02
		// depending on timing. Row 3 is about 3 hours away and shows 02 or 03 hours.
		waitFor(() -> text(row(rows, 2), R.id.activity_counttime).matches("0[12]:\\d\\d:\\d\\d:\\d\\d"));
		waitFor(() -> text(row(rows, 3), R.id.activity_counttime).matches("0[23]:\\d\\d:\\d\\d"));
		click(row(rows, 0), R.id.activity_details);
		Intent detail = next(list, ActivitysDetailsActivity.class);
		assertEquals(past, detail.getStringExtra("activityId"));
		// Opening an ended activity passes its id with hasend 1.
		assertEquals("1", detail.getStringExtra("hasend"));

		// the running count-downs tick on while a search shows one of their events
		type(list, R.id.et_add_friends, "Soon" + tag);
		click(list, R.id.seach_activity);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// Waiting 2.5 s lets the running timers fire while the search result is shown; the list
		// must still hold only the one match.
		long ticks = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > ticks);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Soon" + tag, text(row(lv.getAdapter(), 0), R.id.activity_name));

		// The keyword is the tag alone, which matches all five activities. The other user's
		// activity comes first, has no count-down and opens the web detail instead of the member
		// detail.
		type(list, R.id.et_add_friends, " " + tag);
		click(list, R.id.seach_activity);
		waitFor(() -> lv.getAdapter().getCount() == 5);
		assertEquals("Other" + tag, text(row(lv.getAdapter(), 0), R.id.activity_name));
		assertEquals(View.GONE, vis(row(lv.getAdapter(), 0), R.id.activity_counttime));
		click(row(lv.getAdapter(), 0), R.id.activity_details);
		assertEquals(other, next(list, ActivitysDetailsWebActivity.class).getStringExtra("activityId"));
	}

	@Test
	public void listWhenLoggedOutOrEmpty() throws Exception {
		// With cleared preferences the list shows the login tip, whose button starts the login
		// screen.
		userinfo().edit().clear().commit();
		Activity list = open(ActivitysActivity.class).get();
		assertEquals(View.VISIBLE, vis(list, R.id.activity_no_logintip));
		click(list, R.id.activity_login);
		next(list, LoginActivity.class);

		String mid = signIn(newEmail(), "secret1");
		Activity empty = open(ActivitysActivity.class).get();
		waitFor(() -> str(R.string.no_activity).equals(text(empty, R.id.activity_data_tip)));
		assertEquals(View.GONE, vis(empty, R.id.activity_login));
		type(empty, R.id.et_add_friends, "Nothing" + System.nanoTime());
		click(empty, R.id.seach_activity);
		waitFor(() -> str(R.string.no_seach_activity).equals(text(empty, R.id.activity_data_tip)));

		// a footer pull made offline leaves the second page for the next pull
		for (int i = 0; i < 11; i++) {
			act(mid, "Run" + i, at(-120), at(-60), "");
		}
		// Eleven ended activities are one more than the first page of ten, so the eleventh row can
		// only come from a footer pull.
		ActivitysActivity full = (ActivitysActivity) open(ActivitysActivity.class).get();
		ListView lv = (ListView) full.findViewById(R.id.activitys_list);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after the offline pull.
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// onFooterRefresh is called directly with a null view. The offline call must not advance
		// the page, so the online call that follows still loads row 11.
		full.onFooterRefresh(null);
		toasted(R.string.network_errors);
		shadowOf(cm).setActiveNetworkInfo(on);
		full.onFooterRefresh(null);
		waitFor(() -> lv.getAdapter().getCount() == 11);
	}

	@Test
	public void countdownBorrowsADay() throws Exception {
		ArrayList<UserBean> beans = new ArrayList<UserBean>();
		beans.add(new UserBean());
		// The count-down text is written into the bean's score field. A span of exactly 24 h (86
		// 400 000 ms) must come out as 23:59:59, with no day field.
		new MyCountDown().showTime(24 * 3600 * 1000L, new ActivitysActivityAdpt(beans, app()), beans, 0);
		waitFor(() -> beans.get(0).getScore() != null);
		assertEquals("23:59:59", beans.get(0).getScore());
	}

	@Test
	public void createActivityWithTargetFromMap() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		Activity list = open(ActivitysActivity.class).get();
		click(list, R.id.create_activity);
		Activity create = launch(next(list, CreateActivityActivity.class));
		// Tomorrow at 09:05 checks that the field shows month, day and hour without padding. The
		// server later stores the padded form with seconds 00.
		LocalDateTime start = LocalDateTime.now().plusDays(1).withHour(9).withMinute(5);
		type(create, R.id.activity_name, "Lake walk");
		pick(create, R.id.activity_start_time, start);
		pick(create, R.id.activity_end_time, start.plusHours(3));
		assertEquals(start.format(DateTimeFormatter.ofPattern("yyyy-M-d H:mm")), text(create, R.id.activity_start_time));

		// The picker's first marker must stand at this simulated fix.
		gps(31.2, 121.5);
		click(create, R.id.target_location);
		Intent toMap = shadowOf(create).getNextStartedActivityForResult().intent;
		Activity map = Robolectric.buildActivity(SelectLocationMapActivity.class, toMap).setup().get();
		idle();
		assertEquals("31.2,121.5", pos(map(map), 0));
		// The map's click listener is called directly. A tap shows its coordinates in a toast and
		// becomes the target that comes back when the picker is left.
		map(map).onMapClickListener.onMapClick(new LatLng(31.25, 121.48));
		idle();
		assertEquals("31.25,121.48", toast());
		click(map, R.id.title_back);
		// Delivers the picker's result code and intent to the create screen, which writes
		// 31.25,121.48 into the target field.
		shadowOf(create).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("31.25,121.48", text(create, R.id.target_location));

		type(create, R.id.activity_call, "13812345678");
		type(create, R.id.activity_introduce, "Round the lake");
		// This choice is stored as type 1, which the final server check reads.
		click(create, R.id.activity_climb);
		click(create, R.id.activity_creating);
		waitFor(create::isFinishing);
		toasted(R.string.activity_iscreate_succss);
		String id = next(create, InviteFriendsActivity.class).getStringExtra("activityId");
		// The newest activity on the server must carry the id passed to the invite screen, the
		// form's texts, type 1, the padded start time and the picked target.
		JSONObject a = new JSONObject(get("export/activity.php?mid=" + mid + "&page=1")).getJSONArray("datas").getJSONObject(0);
		assertEquals(id + "|Lake walk|Round the lake|1|" + start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00"))
				+ "|31.25|121.48", a.getString("id") + "|" + a.getString("name") + "|" + a.getString("cont") + "|"
				+ a.getString("type") + "|" + a.getString("binit") + "|" + a.getString("end_lat") + "|" + a.getString("end_lon"));
	}

	@Test
	public void createActivityChecksTheForm() throws Exception {
		signIn(newEmail(), "secret1");
		Activity create = open(CreateActivityActivity.class).get();
		// An end time cannot be picked before a start time exists.
		click(create, R.id.activity_end_time);
		toasted(R.string.please_set_starttime);
		// a date dialog closed with Back leaves the time fields working
		click(create, R.id.activity_start_time);
		ShadowAlertDialog.getLatestDialog().cancel();
		idle();
		click(create, R.id.activity_start_time);
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		ShadowAlertDialog.getLatestDialog().cancel();
		idle();
		// A start of now is refused as too early. An end before the start is refused and leaves
		// the end field empty.
		pick(create, R.id.activity_start_time, LocalDateTime.now());
		toasted(R.string.start_time_nosmll);
		LocalDateTime start = LocalDateTime.now().plusDays(2);
		pick(create, R.id.activity_start_time, start);
		pick(create, R.id.activity_end_time, start.minusHours(1));
		toasted(R.string.end_time_nosmll);
		assertEquals("", text(create, R.id.activity_end_time));
		pick(create, R.id.activity_end_time, start.plusHours(1));
		type(create, R.id.activity_name, "Hill run");
		type(create, R.id.target_location, "Hill");
		type(create, R.id.activity_introduce, "Up the hill");
		// With every field but the phone filled, the form is refused as incomplete. Next, the
		// 11-digit number 12345678901 is refused, while 13812345678 passed in the previous test.
		click(create, R.id.activity_creating);
		toasted(R.string.all_not_null);
		type(create, R.id.activity_call, "12345678901");
		click(create, R.id.activity_creating);
		toasted(R.string.phone_not_legal);
		assertFalse(create.isFinishing());
	}

	@Test
	public void mapPickerStartsAtTheGivenPointAndMovesOnTaps() throws Exception {
		// where 2 with reviseLat and reviseLon opens the picker on an existing point, both for the
		// marker and for the camera.
		Activity map = open(SelectLocationMapActivity.class, "where", 2, "reviseLat", "30.5", "reviseLon", "114.3").get();
		idle();
		assertEquals("30.5,114.3", pos(map(map), 0));
		assertEquals("30.5,114.3", ll(map(map).target));
		// Long press and double tap each move the single marker. The last one, 30.7,114.1, is what
		// is returned.
		map(map).onMapLongClickListener.onMapLongClick(new LatLng(30.6, 114.2));
		map(map).onMapDoubleClickListener.onMapDoubleClick(new LatLng(30.7, 114.1));
		idle();
		assertEquals(1, map(map).overlays.size());
		// Back returns result code 8 in this mode, with lat, lon and an addr made of the two
		// numbers. Mode 1, left through the title back button, returns code 6 with the GPS fix.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		assertEquals(8, shadowOf(map).getResultCode());
		Intent r = shadowOf(map).getResultIntent();
		assertEquals("30.7|114.1|30.7,114.1", r.getStringExtra("lat") + "|" + r.getStringExtra("lon") + "|"
				+ r.getStringExtra("addr"));

		gps(22.5, 114.05);
		Activity place = open(SelectLocationMapActivity.class, "where", 1).get();
		idle();
		click(place, R.id.title_back);
		assertEquals(6, shadowOf(place).getResultCode());
		assertEquals("22.5", shadowOf(place).getResultIntent().getStringExtra("lat"));
	}

	@Test
	public void inviteFriendsToAnActivity() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		String in = user(), f1 = user(), f2 = user();
		// Each of the three users is set to accept requests (flag 1) and is added as a friend. The
		// first of them is also already invited to the activity.
		for (String f : new String[] { in, f1, f2 }) {
			get("export/friend_request_set.php?mid=" + f + "&flag=1");
			get("export/friend_add.php?mid=" + mid + "&fid=" + f);
		}
		String id = act(mid, "Bay ride", at(60), at(120), in);
		Activity invite = invite(id);
		// Confirming with nobody ticked, or after select-all then cancel, gives the select_invite
		// tip. Select-all followed by confirm sends the invites.
		click(invite, R.id.ok_invite);
		toasted(R.string.select_invite);
		click(invite, R.id.all_invite);
		click(invite, R.id.cancel_invite);
		click(invite, R.id.ok_invite);
		toasted(R.string.select_invite);
		click(invite, R.id.all_invite);
		click(invite, R.id.ok_invite);
		waitFor(invite::isFinishing);
		toasted(R.string.invite_friends_succss);
		// Four members: the leader and the three friends, with the friend who was already invited
		// counted once.
		assertEquals(4, members(mid, id).length());
		// A new invite screen on which every friend is already a member reports
		// invite_friends_end.
		click(invite(id), R.id.ok_invite);
		toasted(R.string.invite_friends_end);
	}

	@Test
	public void webDetailShowsTheActivityPage() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		String id = act(user(), "Dune trek", at(60), at(120), "");
		Activity web = open(ActivitysDetailsWebActivity.class, "activityId", id).get();
		String base = server.baseUrl();
		String url = shadowOf((WebView) web.findViewById(R.id.about)).getLastLoadedUrl();
		// The page is loaded from the server with the viewer's mid and the activity id. Fetching
		// that same URL must return the activity name as its heading.
		assertEquals(base + "export/activity_dtl.php?mid=" + mid + "&id=" + id, url);
		assertTrue(get(url.substring(base.length())).contains("<h1>Dune trek</h1>"));
	}

	@Test
	public void leaderDetailMenuCoverAndDismiss() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		String id = act(mid, "Moor walk", at(60), at(120), user());
		// Opens the screen as a list row would, with wayline 0.
		ActivityController<ActivitysDetailsActivity> c = detail(id, "0");
		Activity d = c.get();
		ListView lv = (ListView) d.findViewById(R.id.activitydetail_list);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Opening the detail stores admin 1 for the leader, together with the activity id, in
		// userinfo.
		assertEquals("1|" + id, userinfo().getString("admin", "") + "|" + userinfo().getString("activityId", ""));
		assertEquals(View.VISIBLE, vis(row(lv.getAdapter(), 0), R.id.is_header));
		click(d, R.id.activity_target);
		assertEquals("31.2", next(d, TargetPotionActivity.class).getStringExtra("targetLat"));
		click(d, R.id.activity_member_local);
		assertEquals(id, next(d, LookLocationActivity.class).getStringExtra("activityid"));
		click(d, R.id.activity_imagehead);
		assertEquals(id, next(d, ActivityImages.class).getStringExtra("activityid"));

		// The leader's menu has no exit entry.
		assertEquals(View.GONE, vis(menu(d), R.id.exit_activity));
		click(menu(d), R.id.activity_detail_very);
		assertEquals(id, next(d, ActivitysDetailsWebActivity.class).getStringExtra("activityId"));
		click(menu(d), R.id.invite_friends);
		assertEquals(id, next(d, InviteFriendsActivity.class).getStringExtra("activityId"));
		get("export/activity_invite.php?mid=" + mid + "&id=" + id + "&fid=" + user());
		// After a third member is invited on the server, pausing and resuming the screen reloads
		// the list to three rows.
		c.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 3);

		click(menu(d), R.id.set_activity_cover);
		// The first dialog item asks for a gallery picture. Its result leads to a crop request,
		// whose bitmap result is uploaded as the cover.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_dialog_item1).performClick();
		Intent gallery = shadowOf(d).getNextStartedActivityForResult().intent;
		shadowOf(d).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
		Intent crop = shadowOf(d).getNextStartedActivityForResult().intent;
		Bitmap cover = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(d).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cover));
		waitToast(R.string.TeamSetActivity_text5);
		JSONObject row = new JSONObject(get("export/activity.php?mid=" + mid + "&page=1")).getJSONArray("datas").getJSONObject(0);
		// The activity's cover must no longer be the server's default image.
		assertFalse("__default.png".equals(row.getString("cover")));

		click(menu(d), R.id.dismiss_activity);
		confirm();
		waitFor(d::isFinishing);
		toasted(R.string.dismiss_succss);
		assertEquals(0, new JSONObject(get("export/activity.php?mid=" + mid + "&page=1")).getJSONArray("datas").length());
		// A dismissed activity shows activity_no_have when reopened. Resetting the toasts proves
		// that the target button shows that tip again on its own.
		Activity gone = detail(id, "0").get();
		waitToast(R.string.activity_no_have);
		ShadowToast.reset();
		click(gone, R.id.activity_target);
		toasted(R.string.activity_no_have);
	}

	@Test
	public void memberDetailExits() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		// Here the signed-in user is the invited member and another user leads.
		String leader = user(), id = act(leader, "Fen cycle", at(60), at(120), mid);
		Activity d = detail(id, "0").get();
		waitFor(() -> ((ListView) d.findViewById(R.id.activitydetail_list)).getAdapter().getCount() == 2);
		click(d, R.id.activity_way);
		// With wayline 0, the route entry answers this member with no_this_way.
		toasted(R.string.no_this_way);
		View menu = menu(d);
		assertEquals(View.GONE, vis(menu, R.id.dismiss_activity));
		assertEquals(View.GONE, vis(menu, R.id.set_activity_cover));
		click(menu, R.id.exit_activity);
		confirm();
		waitFor(d::isFinishing);
		toasted(R.string.exit_succss);
		// After the exit only the leader remains.
		assertEquals(1, members(leader, id).length());

		// members not loaded (offline): the route entry still answers
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Opened offline, the screen has no members loaded, yet the route entry still gives the
		// same tip.
		click(detail(id, "0").get(), R.id.activity_way);
		toasted(R.string.no_this_way);
	}

	@Test
	public void memberActionsExpelTransferAndShare() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		String m1 = user(), m2 = user();
		String id = act(mid, "Ridge run", at(60), at(120), m1 + "," + m2);
		// Only m1 shares a position, so only its detail screen reads as open.
		share(m1, id);
		ActivityController<ActivitysDetailsActivity> c = detail(id, "0");
		ListView lv = (ListView) c.get().findViewById(R.id.activitydetail_list);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals(View.GONE, vis(menu(c.get()), R.id.exit_activity));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

		// The member in row 2 shares nothing and has no follow button. Expelling that member
		// leaves two.
		Activity p2 = person(c.get(), lv, 2);
		assertEquals(View.GONE, vis(p2, R.id.follow_friend));
		click(p2, R.id.refuse_delete);
		confirm();
		waitFor(p2::isFinishing);
		toasted(R.string.expel_succss);
		assertEquals(2, members(mid, id).length());

		Activity p1 = person(c.get(), lv, 1);
		assertEquals(str(R.string.local_open_position), text(p1, R.id.activity_friends_loacl));
		click(p1, R.id.follow_friend);
		Intent follow = next(p1, TargetPotionActivity.class);
		// Follow opens the target map with type 1, the member's mid and the activity id.
		assertEquals("1|" + m1 + "|" + id, follow.getStringExtra("type") + "|" + follow.getStringExtra("id") + "|"
				+ follow.getStringExtra("activityid"));
		click(p1, R.id.agree_transfer);
		confirm();
		waitFor(p1::isFinishing);
		toasted(R.string.assign_succss);
		// After the transfer, the second member on the server carries flag 1. On reload the former
		// leader's admin turns 0, which brings back the exit entry.
		assertEquals("1", members(mid, id).getJSONObject(1).getString("flag"));

		c.pause().resume();
		waitFor(() -> "0".equals(userinfo().getString("admin", "")));
		idle();
		assertEquals(View.VISIBLE, vis(menu(c.get()), R.id.exit_activity));
		View mine = row(lv.getAdapter(), 0);
		// The user's own row offers the location switch. Confirming it sets open to 1 on the
		// server.
		assertEquals(View.VISIBLE, vis(mine, R.id.is_opend_location));
		click(mine, R.id.is_opend_location);
		confirm();
		waitToast(R.string.open_position);
		assertEquals("1", members(mid, id).getJSONObject(0).getString("open"));
	}

	@Test
	public void membersLocationsOnTheMap() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		String a = user(), b = user(), c = user();
		// Of the three members, a and b share and c does not. Positions are reported for a and c,
		// so only a can be drawn, while b appears among the heads with no data.
		String id = act(mid, "Park run", at(60), at(120), a + "," + b + "," + c);
		share(a, id);
		share(b, id);
		get("export/sys_position.php?mid=" + a + "&lat=30.1&lon=120.2");
		get("export/sys_position.php?mid=" + c + "&lat=30.5&lon=120.5");
		Activity look = look(id);
		HorizontalListView heads = (HorizontalListView) look.findViewById(R.id.mbember_head_list);
		// Two heads appear, one for each member who shares: a and b.
		waitFor(() -> heads.getAdapter() != null && heads.getAdapter().getCount() == 2);
		idle();
		BaiduMap map = map(look);
		// Two overlays: a's marker at 30.1,120.2 and a text label carrying the nick of the first
		// head row. The camera centres on the marker.
		assertEquals(2, map.overlays.size());
		assertEquals("30.1,120.2", pos(map, 0));
		assertEquals(text(row(heads.getAdapter(), 0), R.id.mbember_nick), ((TextOptions) map.overlays.get(1).options).text);
		assertEquals("30.1,120.2", ll(map.target));
		// A tap on b's head gives no_rember_loac_data. After the camera is moved to 1,1, a tap on
		// a's head brings it back to a.
		heads.performItemClick(null, 1, 1);
		toasted(R.string.no_rember_loac_data);
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(1, 1)));
		heads.performItemClick(null, 0, 0);
		idle();
		assertEquals("30.1,120.2", ll(map.target));
		// a screen closed before the places arrive takes no answer afterwards
		Robolectric.buildActivity(LookLocationActivity.class, new Intent(app(), LookLocationActivity.class)
				.putExtra("activityid", id)).create().destroy();
		// One second of real time gives a late reply the chance to reach the destroyed screen
		// while the test is still running.
		long later = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > later);

		// An activity whose only member shares nothing reports no_rember_loac. One whose sharer
		// has no position reports no_loac_data.
		look(act(mid, "Quiet run", at(60), at(120), a));
		waitToast(R.string.no_rember_loac);
		String nowhere = act(mid, "Blind run", at(60), at(120), b);
		share(b, nowhere);
		look(nowhere);
		waitToast(R.string.no_loac_data);
	}

	@Test
	public void photoAlbumUploadsAndShowsPhotos() throws Exception {
		// Storage is reported as mounted for the upload and for the cached copy. Later it is
		// reported as removed to check that the second dialog item is refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String mid = signIn(newEmail(), "secret1");
		String id = act(mid, "Sea swim", at(60), at(120), "");
		Activity album = open(ActivityImages.class, "activityid", id).get();
		waitFor(() -> vis(album, R.id.no_activity_image) == View.VISIBLE);
		click(album, R.id.create_activity);
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.my_dialog_item1);
		Intent gallery = shadowOf(album).getNextStartedActivityForResult().intent;
		Uri pic = Uri.parse("content://pics/album1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 1600×1200 JPEG is served for the picked content URI, so the screen has real image
		// bytes to read and upload.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(app().getContentResolver()).registerInputStream(pic, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(pic));
		waitToast(R.string.TeamSetActivity_text5);
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.activity_images_grid);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.GONE, vis(album, R.id.no_activity_image));
		// The server's name for the photo locates the copy that the pager caches under
		// Tools.FILEPATH.
		String name = new JSONObject(get("export/activity_photos.php?mid=" + mid + "&aid=" + id + "&page=1"))
				.getJSONArray("datas").getJSONObject(0).getString("image");

		grid.performItemClick(null, 0, 0);
		Activity pager = launch(next(album, LookActivityImages.class));
		File cached = new File(Tools.FILEPATH + "activityimage/" + name);
		ViewGroup pages = (ViewGroup) pager.findViewById(R.id.lookimage_pager);
		// Waits until the cached file has content and the first page shows a drawable.
		waitFor(() -> cached.length() > 0 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(album, R.id.create_activity);
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.my_dialog_item2);
		toasted(R.string.TeamSetActivity_text3);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(album, R.id.create_activity);
		toasted(R.string.network_errors);
	}

	@Test
	public void leaderChoosesARouteAndViewsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String mid = signIn(newEmail(), "secret1");
		// The route uploaded here is 5000 m in 1800 s with cal 300000, which the route view must
		// show as 00:30:00, 5.0, 300.0 and a speed of 10.0 (5 km in half an hour).
		String rid = route(mid, "Loop");
		String id = act(mid, "Canal run", at(60), at(120), "");
		Activity d = detail(id, "0").get();
		// The leader's admin flag is awaited first; with it, the route entry opens the route
		// chooser for a result.
		waitFor(() -> "1".equals(userinfo().getString("admin", "")));
		click(d, R.id.activity_way);
		Intent choose = shadowOf(d).getNextStartedActivityForResult().intent;
		Activity ws = launch(choose);
		AdapterView<?> list = (AdapterView<?>) ws.findViewById(R.id.wayseach_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Confirming the row returns code 6 with the route id and its map image. Passed back to
		// the detail screen, they are saved on the activity as line and line_map.
		click(row((ListAdapter) list.getAdapter(), 0), R.id.way_details);
		confirm();
		waitFor(ws::isFinishing);
		Intent chosen = shadowOf(ws).getResultIntent();
		assertEquals(6, shadowOf(ws).getResultCode());
		assertEquals(rid, chosen.getStringExtra("wayid"));
		shadowOf(d).receiveResult(choose, 6, chosen);
		JSONObject a = new JSONObject(get("export/activity.php?mid=" + mid + "&page=1")).getJSONArray("datas").getJSONObject(0);
		assertEquals(rid + "|" + chosen.getStringExtra("mapimage"), a.getString("line") + "|" + a.getString("line_map"));

		// With a route now set, the same entry opens the route view instead.
		gps(31.0, 121.0);
		click(d, R.id.activity_way);
		Intent ref = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(ReferenceWayActivity.class.getName(), ref.getComponent().getClassName());
		Activity rw = launch(ref);
		BaiduMap map = map(rw, R.id.reference_bmapView);
		// Three overlays appear once the track is loaded. The first is the line through the three
		// GPX points, and the third is a marker on the track's last point.
		waitFor(() -> map.overlays.size() == 3);
		assertEquals("00:30:00|5.0|300.0|10.0", text(rw, R.id.reference_time) + "|" + text(rw, R.id.reference_lc) + "|"
				+ text(rw, R.id.reference_kll) + "|" + text(rw, R.id.reference_speed));
		assertEquals(3, ((PolylineOptions) map.overlays.get(0).options).points.size());
		assertEquals("31.21,121.52", pos(map, 2));
		idle();
		// The camera starts on the track's first point and moves to the GPS fix 31.0,121.0 when
		// my_location is tapped.
		assertEquals("31.2,121.5", ll(map.target));
		click(rw, R.id.my_location);
		idle();
		assertEquals("31.0,121.0", ll(map.target));

		// Choosing again from the route view starts the chooser with activity 1. Its result, route
		// 77, is passed on when the view is left with code 6.
		click(rw, R.id.create_activity);
		Intent again = shadowOf(rw).getNextStartedActivityForResult().intent;
		assertEquals(1, again.getIntExtra("activity", 0));
		shadowOf(rw).receiveResult(again, 6, new Intent().putExtra("wayid", "77").putExtra("mapimage", "77.png"));
		click(rw, R.id.title_back);
		assertEquals(6, shadowOf(rw).getResultCode());
		assertEquals("77", shadowOf(rw).getResultIntent().getStringExtra("wayid"));
	}

	@Test
	public void targetMapDrawsTheLineAndNavigates() throws Exception {
		signIn(newEmail(), "secret1");
		gps(31.0, 121.0);
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor is registered so the screen has a compass to listen to.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(compass);
		Activity t = open(TargetPotionActivity.class, "targetLat", "31.2", "targetLon", "121.5").get();
		idle();
		// a slow turn, half a degree an event, still turns the heading
		waitFor(() -> !shadowOf(sm).getListeners().isEmpty());
		// Six events from 0.5 to 3.0 in steps of 0.5. The heading, read through the field
		// direction, must end at 3.0.
		for (float x = 0.5f; x <= 3.0f; x += 0.5f) {
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] { x, 0, 0 }).build());
		}
		assertEquals(3.0f, OrphansTest.field(t, "direction"));
		BaiduMap map = map(t, R.id.mappotion_mapView);
		assertEquals(2, map.overlays.size());
		assertEquals("31.2,121.5", pos(map, 0));
		double km = DistanceUtil.getDistance(new LatLng(31.2, 121.5), new LatLng(31.0, 121.0)) / 1000;
		// The distance is the library's figure in metres divided by 1000, printed with two
		// decimals and km.
		assertEquals(String.format("%.2fkm", km), text(t, R.id.straight_line_distance));
		// The target, 31.2,121.5, lies north and east of the fix 31.0,121.0, so the bearing reads
		// northeast.
		assertEquals(str(R.string.northeast), text(t, R.id.compass_bearing));
		click(t, R.id.turn_by_turn);
		launch(next(t, BNavigatorActivity.class));
		while (shadowOf(t).getNextStartedActivity() != null) {
			// the earlier starts
		}
		// After the queue has been drained, a second tap must start nothing.
		click(t, R.id.turn_by_turn);
		assertNull(shadowOf(t).getNextStartedActivity());

		// type 6 with loactiontime shows that time on the screen.
		Activity home = open(TargetPotionActivity.class, "type", "6", "targetLat", "31.2", "targetLon", "121.5",
				"loactiontime", "2015-06-01 08:00:00").get();
		assertEquals(View.VISIBLE, vis(home, R.id.loaction_time));
		assertEquals("2015-06-01 08:00:00", text(home, R.id.loaction_time));
	}

	@Test
	public void followAMemberUsesTheirSharedPosition() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		String f = user(), id = act(mid, "Trail run", at(60), at(120), f);
		gps(31.0, 121.0);
		// The member has not shared yet, so the screen reports no data. straight_line_navigation
		// then answers with the get_loacltion tip.
		ActivityController<TargetPotionActivity> hidden = follow(f, id);
		waitToast(R.string.no_rember_loac_data);
		click(hidden.get(), R.id.straight_line_navigation);
		toasted(R.string.get_loacltion);
		// The first screen is taken through its full shutdown before the second one is opened.
		hidden.pause().stop().destroy();

		share(f, id);
		get("export/sys_position.php?mid=" + f + "&lat=31.1&lon=121.1");
		Activity t = follow(f, id).get();
		BaiduMap map = map(t, R.id.mappotion_mapView);
		// Both the overlay count and a non-null marker position are awaited, since the position is
		// checked next.
		waitFor(() -> map.overlays.size() == 2 && pos(map, 0) != null);
		assertEquals("31.1,121.1", pos(map, 0));
		assertTrue(text(t, R.id.title_txt).startsWith(str(R.string.follow_friend) + " : "));
	}

	/**
	 * Turns position sharing on (state 1) for the member in that activity.
	 */
	static void share(String mid, String id) {
		get("export/activity_members_open.php?mid=" + mid + "&aid=" + id + "&state=1");
	}

	static Activity look(String id) {
		return open(LookLocationActivity.class, "activityid", id).get();
	}

	static ActivityController<TargetPotionActivity> follow(String fid, String id) {
		// type 1 opens the target map on a member of the activity.
		return open(TargetPotionActivity.class, "type", "1", "id", fid, "activityid", id);
	}

	/** A 5 km, 30 min run of mid with a three-point GPX track, named; its id. */
	static String route(String mid, String name) throws Exception {
		String rid = new JSONObject(get("export/run_upload.php?mid=" + mid + "&bin_time=" + enc(at(-600))
				+ "&step=6000&cal=300000&mile=5000&type=0&times=1800")).getString("rid");
		// Tools.start supplies the head of the GPX file. The three points run from 31.2,121.5 to
		// 31.21,121.52.
		String gpx = Tools.start + "<trkseg><trkpt lat=\"31.2\" lon=\"121.5\"></trkpt><trkpt lat=\"31.205\" lon=\"121.51\">"
				+ "</trkpt><trkpt lat=\"31.21\" lon=\"121.52\"></trkpt></trkseg></trk></gpx>";
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()
				+ "export/run_upload_gpx1.php?mid=" + mid + "&rid=" + rid).openConnection();
		c.setDoOutput(true);
		// The boundary in this header must match the one written in the body below.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
		try (OutputStream o = c.getOutputStream()) {
			o.write(("--b0undary\r\nContent-Disposition: form-data; name=\"Gpx_File\"; filename=\"r.gpx\"\r\n\r\n" + gpx
					+ "\r\n--b0undary--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection sends a buffered request body only once the response is asked for, so
		// reading it here completes the upload.
		c.getInputStream().readAllBytes();
		get("export/run_gpx_modify.php?mid=" + mid + "&rid=" + rid + "&name=" + name + "&type=0");
		return rid;
	}


	/** An account made on the server only; its mid. */
	static String user() throws Exception {
		// The password is the literal x rather than a hash; these accounts are never signed in.
		return new JSONObject(get("export/reg_email.php?email=" + enc(newEmail()) + "&pwd=x")).getString("mid");
	}

	/** An activity made on the server by mid (target 31.2,121.5), with the members invited; its id. */
	static String act(String mid, String name, String bin, String end, String invite) throws Exception {
		// Name and times are URL-encoded because they contain spaces and colons.
		String id = new JSONObject(get("export/activity_add.php?mid=" + mid + "&name=" + enc(name) + "&cont=c&type=0&bin_time="
				+ enc(bin) + "&end_time=" + enc(end) + "&end_lat=31.2&end_lon=121.5&contact=13800000000")).getString("id");
		get("export/activity_invite.php?mid=" + mid + "&id=" + id + "&fid=" + invite);
		return id;
	}

	static JSONArray members(String mid, String id) throws Exception {
		return new JSONObject(get("export/activity_members.php?mid=" + mid + "&id=" + id + "&page=1")).getJSONArray("datas");
	}

	static String at(int minutes) {
		// Minutes from now, negative for the past, in the server's date format; at(-60) is one
		// hour ago.
		return LocalDateTime.now().plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	static void gps(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the fix is simulated, so listeners on that provider
		// receive it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
	}

	static BaiduMap map(Activity a) {
		return map(a, R.id.activity_mapView);
	}

	static BaiduMap map(Activity a, int id) {
		return ((MapView) a.findViewById(id)).getMap();
	}

	/** Where overlay i, a marker, stands. */
	static String pos(BaiduMap map, int i) {
		Marker m = (Marker) map.overlays.get(i);
		// Null while the marker has no position yet.
		return m.position == null ? null : ll(m.position);
	}

	static String ll(LatLng p) {
		return p.latitude + "," + p.longitude;
	}

	/** Picks date and time in the field's dialog and confirms. */
	static void pick(Activity a, int field, LocalDateTime t) {
		click(a, field);
		// DatePicker months are zero-based, so June is passed as 5.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.select_data)).updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
		((TimePicker) d.findViewById(R.id.select_time)).setCurrentHour(t.getHour());
		((TimePicker) d.findViewById(R.id.select_time)).setCurrentMinute(t.getMinute());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's result reach the field before the caller reads it.
		idle();
	}

	/** The invite screen of activity id, its friends loaded and drawn. */
	static Activity invite(String id) {
		Activity a = open(InviteFriendsActivity.class, "activityId", id).get();
		// Waits for the three friends that the invite test adds.
		waitFor(() -> ((ListView) find(a, R.id.invite_friends_list)).getAdapter().getCount() == 3);
		idle();
		return a;
	}

	/** The detail screen as a row of the list opens it. */
	static ActivityController<ActivitysDetailsActivity> detail(String id, String line) {
		// Sets the member adapter's static first flag back to true before each screen; a static
		// field keeps its value across screens and tests.
		ActivityPeopleAdapt.first = true;
		return open(ActivitysDetailsActivity.class, "activityId", id, "wayline", line, "waylinemap", "", "targetLat", "31.2",
				"targetLon", "121.5");
	}

	static View menu(Activity detail) {
		click(detail, R.id.create_activity);
		// The menu is a popup window, so its views are found in the latest popup's content view.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The member screen that a tap on row i's name opens. */
	static Activity person(Activity detail, ListView lv, int i) throws Exception {
		click(row(lv.getAdapter(), i), R.id.activity_people_name);
		return launch(next(detail, ActivityPeopleDetailActivity.class));
	}

	/** Confirms the latest MyAlertDialog. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_yes).performClick();
	}

	static View row(ListAdapter rows, int i) {
		// Builds a fresh row view from the adapter, with no recycled view and no parent.
		return rows.getView(i, null, null);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Intent intent) throws Exception {
		// Builds whatever class the intent names, using that intent.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** The latest start of that type (the others started since are passed over). */
	static Intent next(Activity a, Class<?> type) {
		// Starts are queued in order. Those of other classes are consumed and dropped until the
		// first match, which is returned.
		for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
			if (type.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + type.getName());
	}

	/** The view id in an activity or a view. */
	static View find(Object in, int id) {
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	static void click(Object in, int id) {
		find(in, id).performClick();
	}

	static int vis(Object in, int id) {
		return find(in, id).getVisibility();
	}

	static void type(Object in, int id, String s) {
		((EditText) find(in, id)).setText(s);
	}

	static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	static String str(int id) {
		return app().getString(id);
	}

	static void toasted(int id) {
		assertEquals(str(id), toast());
	}

	static void waitToast(int id) {
		waitFor(() -> str(id).equals(toast()));
	}

	/** Starts the screen with string or int extras (key, value, ...). */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Object... extras) {
		Intent i = new Intent(app(), type);
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof Integer) {
				// Integer values go in as int extras; every other value is cast to String, so any
				// other type ends in a ClassCastException.
				i.putExtra((String) extras[k], (int) (Integer) extras[k + 1]);
			} else {
				i.putExtra((String) extras[k], (String) extras[k + 1]);
			}
		}
		return Robolectric.buildActivity(type, i).setup();
	}

	static String toast() {
		// Reads the tips_msg text of the latest toast, or returns null when none has been shown.
		return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.tips_msg);
	}

	static void idle() {
		// Runs the main looper's tasks that fall due within the next 100 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
