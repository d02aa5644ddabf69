/*
 * Robolectric tests that drive the splash screen, the main shell and its four tabs, the sync that
 * runs when Main resumes, and the Discover and Me tabs, using accounts and data made on the
 * replacement server. The static helpers share state across a test: profile writes the userinfo
 * preferences that decide whether MainActivity first starts SexActivity, and next and toast read
 * Robolectric's queues of started activities and toasts. Server work finishes asynchronously, so
 * assertions on it go through waitFor, while pure UI steps only drain the main looper with idle.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatra.sports.activity.AboutActivity;
import com.fenvatra.sports.activity.ActivitysActivity;
import com.fenvatra.sports.activity.AppStart;
import com.fenvatra.sports.activity.FirstOpenActivity;
import com.fenvatra.sports.activity.LoginActivity;
import com.fenvatra.sports.activity.MainActivity;
import com.fenvatra.sports.activity.MyFriendsListActivtiy;
import com.fenvatra.sports.activity.MyTeamActivity;
import com.fenvatra.sports.activity.NearbyFriendActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SexActivity;
import com.fenvatra.sports.activity.SportRankActivity;
import com.fenvatra.sports.activity.WaySeachActivity;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.service.ReportAddressService;
import com.fenvatra.sports.util.MD5;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The splash, the main shell and its tabs, the sync on resume, Discover and Me. */
public class StartAndTabsTest extends AppTest {

	/** Registers an account on the server only; its mid. */
	static String register(String email, String pwd) {
		// Builds the reg_email query with the email URL-encoded by enc and the password hashed by
		// MD5.getMd5Value, then returns the "mid" field of the JSON reply. Any failure, such as a
		// transport error or a reply without "mid", is rethrown unchecked, so callers need no
		// throws clause.
		try {
			return new JSONObject(get("export/reg_email.php?email=" + enc(email) + "&pwd=" + MD5.getMd5Value(pwd))).getString("mid");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The body data and goals that MainActivity asks for. */
	static void profile(String weight, String height) {
		// commit writes synchronously, so a MainActivity built right after this call already sees
		// the values. With them stored, Main starts nothing on setup; without them, it starts
		// SexActivity, as mainAsksForTheProfile... shows.
		userinfo().edit().putString("weight", weight).putString("height", height).putString("feet_walk", "60")
				.putString("feet_run", "90").putString("zhou_mb", "70000").putString("yue_mb", "300000")
				.putString("tian_mb", "10000").commit();
	}

	static String toast() {
		// Reads the text of the tips_msg view inside the latest toast's custom view. If no toast
		// has been shown, getLatestToast returns null and this throws.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	static String next(Activity a) {
		// Each call takes one entry off the shadow's queue of started intents, so two asserts on
		// the same start would see the second one as null.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	static void idle() {
		// Runs only the tasks already due on the main looper and leaves the clock alone, so
		// delayed posts such as the splash handover stay pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static MainActivity main() {
		// setup runs create, start, postCreate, resume and visible with no intent, so what Main
		// starts depends only on stored preferences.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void splashShowsTheVersionCountsTheLaunchAndOpensFirstRunThenMain() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The package manager's launch intent resolves to the manifest's launcher, which the test
		// builds as AppStart.
		AppStart start = Robolectric.buildActivity(AppStart.class, launch).setup().get();
		assertEquals("V1.0", text(start, R.id.ver));
		// The clock must move forward: the handover is posted with a delay, so idle() alone would
		// leave next(start) null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(FirstOpenActivity.class.getName(), next(start));
		assertTrue(start.isFinishing());
		// "1count" counts launches: the value 1 here leads to FirstOpenActivity, and on the second
		// launch 2 leads to MainActivity.
		assertEquals(1, userinfo().getInt("1count", 0));
		// later launches open Main
		AppStart again = Robolectric.buildActivity(AppStart.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), next(again));
		assertEquals(2, userinfo().getInt("1count", 0));
	}

	@Test
	public void mainAsksForTheProfileSwitchesTabsAndWarnsBeforeQuitting() {
		MainActivity m = main();
		// No profile has been stored in this test, so Main's first action is to start SexActivity.
		assertEquals(SexActivity.class.getName(), next(m));
		// Each pair is a tab button and a view found only on that tab's screen. After one tab is
		// clicked, exactly its own marker is shown; a marker that is not yet inflated is null and
		// counts as hidden.
		int[][] tabs = { { R.id.rank_img, R.id.go_find }, { R.id.group_img, R.id.messgge_no_logintip },
				{ R.id.more_img, R.id.about_fundo }, { R.id.home_img, R.id.select_time } };
		for (int[] tab : tabs) {
			m.findViewById(tab[0]).performClick();
			idle();
			for (int[] other : tabs) {
				View v = m.findViewById(other[1]);
				// The reference comparison other == tab is true only for the row that was just
				// clicked.
				assertEquals(other == tab, v != null && v.isShown());
			}
		}
		// a login replaces the tab screens: the old ones do not stay under the new ones
		app().sendBroadcast(new Intent(MainActivity.RECEIVERACITON_LONGINOK));
		idle();
		m.findViewById(R.id.rank_img).performClick();
		idle();
		assertTrue(m.findViewById(R.id.go_find).isShown());
		assertFalse(m.findViewById(R.id.select_time).isShown());
		// Only one back press is sent: the first press shows the quit tip and leaves the activity
		// running.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(m.getString(R.string.public_mian_quit), toast());
		assertFalse(m.isFinishing());
		// other keys, such as the volume keys, are left to the system
		assertFalse(m.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		profile("70", "175");
		ActivityController<MainActivity> complete = Robolectric.buildActivity(MainActivity.class).setup();
		// With the profile complete, setup starts no activity. Destroying this instance then stops
		// ReportAddressService.
		assertNull(next(complete.get()));
		complete.destroy();
		assertEquals(ReportAddressService.class.getName(),
				shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
		// the app's list of screens keeps no destroyed one
		main();
		// mList is read through OrphansTest.field. After one Main is destroyed and another is
		// created, every entry left in it must still be alive.
		for (Object a : (List<?>) OrphansTest.field(app(), "mList")) {
			assertFalse(((Activity) a).isDestroyed());
		}
	}

	@Test
	public void resumeUploadsLocalRecordsAndShowsTheServersCounts() {
		// The other account sends mid a friend request, and mid turns position sharing on with
		// flag=1. The resume sync must then report friend_request 1, and the test expects pos_time
		// 60.
		String email = newEmail();
		String mid = register(email, "secret1");
		String other = register(newEmail(), "secret2");
		get("export/friend_add.php?mid=" + other + "&fid=" + mid);
		get("export/friend_pos_open.php?mid=" + mid + "&flag=1");
		signIn(email, "secret1");
		profile("70", "175");
		// The rows are inserted before Main is built, so the resume sync finds them unsent. They
		// set no upload_ok, and the sync must flip it to 1.
		DBTool db = new DBTool(app()).open();
		ContentValues run = new ContentValues();
		run.put("mid", mid);
		run.put("dateTime", "2015-03-02 08:30:00");
		run.put("step", 4321);
		db.insert("sport", run);
		// There are two one-hour sleep rows, 3600 s each, on HomeViewsTest.DAY. Home's sleep view
		// must add them to "2" hours and list two rows.
		for (String hour : new String[] { "01", "03" }) {
			ContentValues sleep = new ContentValues();
			sleep.put("mid", mid);
			sleep.put("dateTime", HomeViewsTest.DAY + " " + hour + ":00:00");
			sleep.put("times", 3600);
			sleep.put("shock", 20);
			db.insert("sleep", sleep);
		}

		MainActivity m = main();
		waitFor(() -> m.findViewById(R.id.find_dots).getVisibility() == View.VISIBLE
				&& m.findViewById(R.id.message_dots).getVisibility() == View.VISIBLE);
		assertEquals(1, userinfo().getInt("friend_request", 0));
		assertEquals(60, userinfo().getInt("pos_time", 0));
		assertEquals(ReportAddressService.class.getName(), shadowOf((Application) app()).getNextStartedService().getComponent().getClassName());
		waitFor(() -> {
			// The cursor is closed on every poll, because waitFor may run this lambda many times.
			Cursor c = db.get("select upload_ok from sport");
			c.moveToFirst();
			boolean done = c.getInt(0) == 1;
			c.close();
			return done;
		});
		// The server returns step as a JSON string, so the match is on "4321" in quotes.
		assertTrue(get("export/run.php?mid=" + mid).contains("\"step\":\"4321\""));
		// the unsent sleep rows reach the server and show in Home's sleep view for their day
		waitFor(() -> BandSyncTest.rows("select upload_ok from sleep").equals("1;1;"));
		View sleep = HomeViewsTest.health(m, R.id.popup_sleep, R.id.total_h);
		waitFor(() -> HomeViewsTest.text(sleep, R.id.total_h).equals("2") && HomeViewsTest.rows(sleep, R.id.home_sportdata_list) == 2);
	}

	@Test
	public void discoverOpensEachEntryAndShowsItsDots() {
		profile("70", "175");
		// A stored request count of 2 is enough to light friend_dots without any server call.
		userinfo().edit().putInt("friend_request", 2).commit();
		MainActivity m = main();
		m.findViewById(R.id.rank_img).performClick();
		idle();
		assertEquals(View.VISIBLE, m.findViewById(R.id.friend_dots).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.activity_dots).getVisibility());
		// Each pair is an entry view and the activity it must start. next(m) consumes every start,
		// so each click is checked on its own.
		Object[][] entries = { { R.id.foundview_nearby_people, NearbyFriendActivity.class },
				{ R.id.myfriends, MyFriendsListActivtiy.class }, { R.id.foundview_friends_rank, SportRankActivity.class },
				{ R.id.go_find, ActivitysActivity.class }, { R.id.moving_line, WaySeachActivity.class },
				{ R.id.sports_team, MyTeamActivity.class } };
		for (Object[] e : entries) {
			m.findViewById((Integer) e[0]).performClick();
			assertEquals(((Class<?>) e[1]).getName(), next(m));
		}
		// After this broadcast with activity=1, the activity and find dots show and the friend dot
		// is hidden.
		app().sendBroadcast(new Intent(MainActivity.UPDATE_DOTS_STATE_MAIN).putExtra("activity", 1));
		idle();
		assertEquals(View.GONE, m.findViewById(R.id.friend_dots).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.activity_dots).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.find_dots).getVisibility());
		app().sendBroadcast(new Intent(MainActivity.RECEIVERACITON_LONGINOUT));
		idle();
		assertEquals(View.GONE, m.findViewById(R.id.activity_dots).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.find_dots).getVisibility());
	}

	@Test
	public void meTabAsksToLogInThenShowsTheAccount() {
		profile("70", "175");
		MainActivity m = main();
		m.findViewById(R.id.more_img).performClick();
		idle();
		assertTrue(m.findViewById(R.id.no_login_name).isShown());
		// While logged out, all three entries lead to LoginActivity.
		for (int id : new int[] { R.id.login_in, R.id.person_set, R.id.change_user_weight }) {
			m.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), next(m));
		}
		m.findViewById(R.id.about_fundo).performClick();
		assertEquals(AboutActivity.class.getName(), next(m));

		String email = newEmail();
		String mid = register(email, "secret1");
		signIn(email, "secret1");
		profile("80", "175");
		get("export/run_upload.php?mid=" + mid + "&bin_time=2015-03-02%2008:00:00&step=25000&cal=1&mile=1&type=0&times=1");
		MainActivity m2 = main();
		m2.findViewById(R.id.more_img).performClick();
		idle();
		assertFalse(m2.findViewById(R.id.no_login_name).isShown());
		// The test expects the shown UID to be mid plus 12593.
		assertEquals("UID:" + (Integer.parseInt(mid) + 12593), text(m2, R.id.show_user_uid));
		assertEquals(email, text(m2, R.id.user_name));
		// BMI is 80 kg / (1.75 m)² = 80 / 3.0625 = 26.122…, shown to two decimals as "26.12".
		assertEquals("26.12", text(m2, R.id.user_bmi));
		assertEquals(m2.getString(R.string.slight_chubby), text(m2, R.id.show_user_bminature));
		// The score comes back from the server after the 25000-step upload above, and the test
		// expects "250".
		waitFor(() -> "250".equals(userinfo().getString("score", "")));
		m2.findViewById(R.id.login_in).performClick();
		assertEquals(com.fenvatra.sports.activity.PersonalDetailsActivity.class.getName(), next(m2));

		// no height stored yet: the page shows, without a BMI
		userinfo().edit().remove("height").commit();
		// With height removed, the Me page still loads the name, and the BMI field stays empty.
		ActivityController<MainActivity> c3 = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m3 = c3.get();
		m3.findViewById(R.id.more_img).performClick();
		idle();
		assertEquals(email, text(m3, R.id.user_name));
		assertEquals("", text(m3, R.id.user_bmi));

		// a rename whose answer comes after the page has gone is still kept
		m3.findViewById(R.id.change_user_name).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("Runner");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Object page = OrphansTest.field(m3, "mySelfView");
		// Tasks run one at a time until the page's progressDialog field is set, so the rename
		// request has started but its answer has not arrived. The activity is then destroyed
		// before that answer.
		while (OrphansTest.field(page, "progressDialog") == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		c3.pause().stop().destroy();
		// The new name must still reach the username preference, and the success toast must still
		// show after the page is gone.
		waitFor(() -> "Runner".equals(userinfo().getString("username", "")));
		assertEquals(m3.getString(R.string.change_succeed), toast());
	}
}
