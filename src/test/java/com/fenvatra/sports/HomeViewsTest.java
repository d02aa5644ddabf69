/*
 * Drives the Home screen's step, sleep, heart, sit and weight views, the record detail screen and
 * the heart screen against the test server under Robolectric. Each test signs in through user(),
 * then stores records on the server with upload() or in the local database. It then builds
 * MainActivity with main() and reads the views that shown() or health() return. Views load their
 * data in the background, so checks on them go through waitFor. A tap that starts an activity at
 * once is read back straight away with getNextStartedActivity. The helpers share the signed-in
 * account in the userinfo preferences and the DAY date.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatra.sports.activity.AddWeight;
import com.fenvatra.sports.activity.HeartActivity;
import com.fenvatra.sports.activity.MainActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.ShareDetailActivity;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.entity.LatLngBean;
import com.fenvatra.sports.util.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** The Home data views, the record detail screen, the heart screen and the "data updated" reload. */
public class HomeViewsTest extends AppTest {
	/**
	 * Today's date in the yyyy-MM-dd form used for record times and as both bounds of the first()
	 * query; computed once when the class loads.
	 */
	static final String DAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** Signs in with a complete profile and a daily goal of 2000 steps; drops the screens the sign-in opened. */
	static String user() {
		String mid = signIn(newEmail(), "home01");
		// Sign-in stores the account in the background; waiting for the stored password keeps the
		// profile edits below from interleaving with it.
		waitFor(() -> !userinfo().getString("pwd", "").isEmpty());
		// Drains every activity the sign-in started, so a test's later getNextStartedActivity
		// returns only what that test starts.
		while (shadowOf((android.app.Application) app()).getNextStartedActivity() != null) {
		}
		// The daily goal tian_mb=2000 is what the Home ring's percentage is measured against: 1500
		// steps give 75%.
		userinfo().edit().putString("weight", "60").putString("height", "170").putString("feet_walk", "66")
				.putString("feet_run", "80").putString("tian_mb", "2000").putString("zhou_mb", "14000")
				.putString("yue_mb", "60000").commit();
		return mid;
	}

	/** Stores a record on the server as the band sync or a run uploads it. */
	static void upload(String name, String mid, String params) {
		get("export/" + name + ".php?mid=" + mid + "&style=0&" + params);
	}

	/**
	 * URL-encodes "day time" for a bin_time or datetime parameter, e.g. at(DAY, "08:00:00") for a
	 * record stamped at eight in the morning.
	 */
	static String at(String day, String time) {
		return enc(day + " " + time);
	}

	/**
	 * Fetches the user's records of kind name for today only and returns the first entry of datas;
	 * tests read its id to address the record they just uploaded.
	 */
	static JSONObject first(String name, String mid) throws Exception {
		return new JSONObject(get("export/" + name + ".php?mid=" + mid + "&bin_time=" + DAY + "&end_time=" + DAY))
				.getJSONArray("datas").getJSONObject(0);
	}

	/**
	 * Builds MainActivity through create, start and resume with an empty intent, so the Home
	 * fragment starts loading the signed-in user's data.
	 */
	static Activity main() {
		return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
	}

	/** The view of the Home fragment that main shows. */
	static View shown(Activity main) {
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.content_frame);
		// Only the visible child counts, so a test reads the view the user would see.
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return frame.getChildAt(i);
			}
		}
		throw new AssertionError("no view shown");
	}

	/** Opens a health view from the bottom bar's popup and waits for it. */
	static View health(Activity main, int entry, int marker) {
		main.findViewById(R.id.home_add_layout).performClick();
		// The popup is the latest one the application shows; entry picks the item inside it.
		shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		// The swap to the chosen view is not immediate, so it is found by a marker id that only
		// that view holds.
		waitFor(() -> shown(main).findViewById(marker) != null);
		return shown(main);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int rows(View root, int list) {
		return ((ListView) root.findViewById(list)).getAdapter().getCount();
	}

	/**
	 * Taps the first row; the detail activity starts synchronously, so its intent is read at once.
	 */
	static Intent tapRow(Activity main, View root, int list) {
		((ListView) root.findViewById(list)).performItemClick(null, 0, 0);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * The date offset days from today in the given pattern, e.g. day(-1, "yyyy/M/d") for yesterday
	 * as the Home title shows it.
	 */
	static String day(int offset, String fmt) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat(fmt).format(c.getTime());
	}

	@Test
	public void stepsDashboard() {
		String mid = user();
		// A walk of 1500 steps, 60000 calories as sent (shown as 60.0), 1200 m (shown as 1.2) and
		// 900 s.
		upload("run_upload", mid, "step=1500&cal=60000&mile=1200&times=900&type=8&bin_time=" + at(DAY, "08:00:00"));
		Activity main = main();
		View run = shown(main);
		// The count and the list load separately, so both are awaited together.
		waitFor(() -> text(run, R.id.yundong_bushu).equals("1500") && rows(run, R.id.home_rundata_list) == 1);
		assertEquals("60.0", text(run, R.id.yundong_kaluli));
		assertEquals("1.2", text(run, R.id.yundong_licheng));
		// The day's step total is also saved in the sportsinfo preferences under bushu.
		assertEquals("1500", app().getSharedPreferences("sportsinfo", Context.MODE_PRIVATE).getString("bushu", ""));
		// 1500 of the 2000-step daily goal set by user() gives 75%.
		waitFor(() -> text(run, R.id.bfb_number).equals("75%"));
		// the ring's panels: the third tells the calories in bowls of rice (115 kcal each)
		run.findViewById(R.id.circleProgressBar).performClick();
		// The second click reaches the third panel: 60 kcal / 115 = 0.5217..., which the text
		// shows with 0.52.
		run.findViewById(R.id.circleProgressBar).performClick();
		assertTrue(text(run, R.id.xh_number).contains("0.52"));
		// the weather where the phone is
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		// A simulated GPS fix near latitude 39.9, longitude 116.4; idling the main looper ten
		// seconds lets the location callback and the weather request run.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> text(run, R.id.weather).endsWith("\u2103"));
		// The weather text shown is also stored in userinfo.
		assertEquals(text(run, R.id.weather), userinfo().getString("weather", ""));
		// a record opens its detail
		Intent detail = tapRow(main, run, R.id.home_rundata_list);
		assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
		// 900 s is 00:15:00, and 1.2 km in a quarter hour gives a speed of 4.8.
		assertEquals("1500|00:15:00|4.8", detail.getStringExtra("step") + "|" + detail.getStringExtra("time") + "|"
				+ detail.getStringExtra("shudu"));
	}

	@Test
	public void runWithRouteOpensItsTrack() throws Exception {
		String mid = user();
		// The run is uploaded first so its server id can tie the GPX file to it.
		upload("run_upload", mid, "step=900&mile=1200&times=900&type=1&bin_time=" + at(DAY, "07:00:00"));
		String rid = first("run", mid).getString("id");
		// Posts the route as a multipart form with one Gpx_File part holding two track points; the
		// body is written by hand with boundary b0.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()
				+ "export/run_upload_gpx1.php?mid=" + mid + "&rid=" + rid).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		c.getOutputStream().write(("--b0\r\nContent-Disposition: form-data; name=\"Gpx_File\"; filename=\"r.gpx\"\r\n\r\n"
				+ Tools.start + "<trkseg><trkpt lat=\"39.9\" lon=\"116.4\"></trkpt><trkpt lat=\"39.91\" lon=\"116.41\">"
				+ "</trkpt></trkseg></trk></gpx>\r\n--b0--\r\n").getBytes("UTF-8"));
		// Reading the response completes the request.
		c.getInputStream().close();
		// External storage is reported as mounted before the Home screen opens the detail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity main = main();
		View run = shown(main);
		waitFor(() -> rows(run, R.id.home_rundata_list) == 1);
		((ListView) run.findViewById(R.id.home_rundata_list)).performItemClick(null, 0, 0);
		Intent[] detail = new Intent[1];
		// Here the detail starts only after a delay, so the intent is polled; the one-slot array
		// lets the lambda hand it out.
		waitFor(() -> (detail[0] = shadowOf(main).getNextStartedActivity()) != null);
		ArrayList<?> track = (ArrayList<?>) detail[0].getSerializableExtra("points_Transfer");
		// Both track points arrive in order, the second at latitude 39.91.
		assertEquals(2, track.size());
		assertEquals(39.91, ((LatLngBean) track.get(1)).lat, 1e-9);
	}

	@Test
	public void homeDateRanges() {
		String mid = user();
		String yesterday = day(-1, "yyyy-MM-dd");
		// One record a second before midnight and one at midnight check that neighbouring days
		// split exactly at midnight.
		upload("run_upload", mid, "step=300&type=8&bin_time=" + at(yesterday, "23:59:59"));
		upload("run_upload", mid, "step=500&type=8&bin_time=" + at(DAY, "00:00:00"));
		Activity main = main();
		View run = shown(main);
		waitFor(() -> text(run, R.id.yundong_bushu).equals("500"));
		run.findViewById(R.id.calendar_left).performClick();
		// The title shows yesterday as yyyy/M/d, while today's title is the yundong_text1 string.
		assertEquals(day(-1, "yyyy/M/d"), text(run, R.id.Top_Date));
		waitFor(() -> text(run, R.id.yundong_bushu).equals("300"));
		run.findViewById(R.id.calendar_right).performClick();
		assertEquals(app().getString(R.string.yundong_text1), text(run, R.id.Top_Date));
		waitFor(() -> text(run, R.id.yundong_bushu).equals("500"));
		// no day after today
		run.findViewById(R.id.calendar_right).performClick();
		// Moving past today is refused with the no_Tomorrow toast.
		assertEquals(BandSyncTest.str(R.string.no_Tomorrow), BandSyncTest.toast());
		// the week runs from Monday to today; the one before from Monday to Sunday
		boolean monday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
		run.findViewById(R.id.public_zhou).performClick();
		// On a Monday yesterday's 300 falls in the previous week, so this week holds 500; on any
		// other day both records add up to 800.
		waitFor(() -> text(run, R.id.yundong_bushu).equals(monday ? "500" : "800"));
		run.findViewById(R.id.calendar_left).performClick();
		// Days back to the previous week's Monday, with DAY_OF_WEEK from Sunday=1 to Saturday=7:
		// Wednesday (4) gives (4+5)%7+7 = 9, Monday (2) gives 7, Sunday (1) gives 13; that week
		// ends back-6 days ago.
		int back = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 7;
		assertEquals(day(-back, "yyyy/M/d") + "-" + day(6 - back, "yyyy/M/d"), text(run, R.id.Top_Date));
		// The previous week holds yesterday's 300 only when today is Monday.
		waitFor(() -> text(run, R.id.yundong_bushu).equals(monday ? "300" : "0"));
	}

	@Test
	public void homeLoggedOut() {
		View run = shown(main());
		// With no account the Home screen toasts no_login at once.
		assertEquals(BandSyncTest.str(R.string.no_login), BandSyncTest.toast());
		run.findViewById(R.id.calendar_left).performClick();
		// Several toasts are shown and this one's text sits in the tips_msg view of a custom
		// layout, so every shown toast is searched.
		assertTrue(shadowOf((android.app.Application) app()).getShownToasts().stream().anyMatch(t -> BandSyncTest
				.str(R.string.no_login_no_userdata).equals(((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString())));
	}

	@Test
	public void sleepView() {
		String mid = user();
		// 27000 s of sleep starting at 01:00, with a value of 40.
		upload("sleep_upload", mid, "times=27000&value=40&datetime=" + at(DAY, "01:00:00"));
		Activity main = main();
		View sleep = health(main, R.id.popup_sleep, R.id.total_h);
		// 27000 s = 7 h 30 min, split over total_h and total_m.
		waitFor(() -> text(sleep, R.id.total_h).equals("7") && rows(sleep, R.id.home_sportdata_list) == 1);
		// The one record counts as good, none as normal or bad.
		assertEquals("30|1|0|0", text(sleep, R.id.total_m) + "|" + text(sleep, R.id.good) + "|"
				+ text(sleep, R.id.normal) + "|" + text(sleep, R.id.bad));
		Intent detail = tapRow(main, sleep, R.id.home_sportdata_list);
		// Sleep details carry type 3 and the duration as 07:30:00.
		assertEquals("3|07:30:00|0", detail.getStringExtra("type") + "|" + detail.getStringExtra("time") + "|"
				+ detail.getStringExtra("sleepflag"));
	}

	@Test
	public void heartView() throws Exception {
		String mid = user();
		upload("heart_upload", mid, "avg=72&flag=0&type=1&datetime=" + at(DAY, "09:00:00"));
		// Two readings: 72 with flag 0 and 45 with flag 2.
		upload("heart_upload", mid, "avg=45&flag=2&type=1&datetime=" + at(DAY, "10:00:00"));
		Activity main = main();
		View heart = health(main, R.id.popup_hared, R.id.home_heartdata_list);
		waitFor(() -> text(heart, R.id.total).equals("2") && rows(heart, R.id.home_heartdata_list) == 2);
		// Of the two readings none is counted good, one normal and one bad.
		assertEquals("0|1|1", text(heart, R.id.good) + "|" + text(heart, R.id.normal) + "|" + text(heart, R.id.bad));
		Intent detail = tapRow(main, heart, R.id.home_heartdata_list);
		// The first row is the 45 reading, the same record the server lists first, so its id is
		// the hid passed on.
		assertEquals("2|45|" + first("heart", mid).getString("id"), detail.getStringExtra("type") + "|"
				+ detail.getStringExtra("date") + "|" + detail.getStringExtra("hid"));
	}

	@Test
	public void sitView() {
		String mid = user();
		// One hour of sitting; the sit view reuses the heart list id and the total counter.
		upload("sit_upload", mid, "times=3600&value=5&datetime=" + at(DAY, "14:00:00"));
		Activity main = main();
		View sit = health(main, R.id.popup_sit, R.id.home_heartdata_list);
		waitFor(() -> text(sit, R.id.total).equals("1") && rows(sit, R.id.home_heartdata_list) == 1);
	}

	@Test
	public void weightView() {
		String mid = user();
		upload("weight_upload", mid, "weight=70");
		Activity main = main();
		// c_weight exists only in the weight view, so it marks that view as shown.
		View weight = health(main, R.id.popup_wighte, R.id.c_weight);
		waitFor(() -> text(weight, R.id.c_weight).equals("70") && rows(weight, R.id.home_heartdata_list) == 1);
		assertEquals("1", text(weight, R.id.total));
		// The add button opens AddWeight.
		weight.findViewById(R.id.start_write_data).performClick();
		assertEquals(AddWeight.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordDetailDeleteAndShare() throws Exception {
		String mid = user();
		upload("run_upload", mid, "step=900&cal=60000&mile=1200&times=900&type=8&bin_time=" + at(DAY, "07:00:00"));
		String rid = first("run", mid).getString("id");
		ArrayList<LatLngBean> track = new ArrayList<LatLngBean>();
		track.add(new LatLngBean(39.90, 116.40));
		track.add(new LatLngBean(39.91, 116.41));
		// Builds the detail screen directly with the extras the Home list passes: type "1" with
		// run fields and a two-point track.
		Intent i = new Intent(app(), ShareDetailActivity.class).putExtra("type", "1").putExtra("rid", rid)
				.putExtra("step", "900").putExtra("lc", "1200").putExtra("kll", "60000").putExtra("time", "00:15:00")
				.putExtra("shudu", "4.8").putExtra("datetime", DAY + " 07:00:00").putExtra("points_Transfer", track);
		Activity sport = Robolectric.buildActivity(ShareDetailActivity.class, i).setup().get();
		// lc 1200 and kll 60000 are shown as 1.2 and 60.0.
		assertEquals("900|1.2|60.0", text(sport.getWindow().getDecorView(), R.id.step) + "|"
				+ text(sport.getWindow().getDecorView(), R.id.lc) + "|" + text(sport.getWindow().getDecorView(), R.id.kll));
		sport.findViewById(R.id.share).performClick();
		// Sharing starts a chooser; the intent it wraps carries the text, which holds the step
		// count.
		Intent shared = shadowOf(sport).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("900"));
		sport.findViewById(R.id.del).performClick();
		// Confirming the delete removes the record on the server and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(sport::isFinishing);
		waitFor(() -> !get("export/run.php?mid=" + mid).contains("\"id\":\"" + rid + "\""));

		// a heart reading: shared as text, then deleted
		upload("heart_upload", mid, "avg=72&flag=0&type=1&datetime=" + at(DAY, "09:00:00"));
		String hid = first("heart", mid).getString("id");
		// A heart detail takes type "2", the reading in date and the record id in hid.
		Activity heart = Robolectric.buildActivity(ShareDetailActivity.class, new Intent(app(), ShareDetailActivity.class)
				.putExtra("type", "2").putExtra("hid", hid).putExtra("date", "72").putExtra("datetime", DAY + " 09:00:00"))
				.setup().get();
		heart.findViewById(R.id.share).performClick();
		Intent send = shadowOf(heart).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("72"));
		heart.findViewById(R.id.del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Heart deletion is confirmed by the clear_success toast before the server is checked.
		waitFor(() -> BandSyncTest.toast().equals(BandSyncTest.str(R.string.clear_success)));
		waitFor(() -> !get("export/heart.php?mid=" + mid).contains("\"id\":\"" + hid + "\""));
	}

	@Test
	public void heartScreen() {
		String mid = user();
		// Heart readings are written straight into the local heart table for the signed-in mid,
		// not to the server.
		DBTool db = new DBTool(app()).open();
		for (String[] r : new String[][] { { DAY + " 09:00:00", "72" }, { DAY + " 10:00:00", "80" } }) {
			ContentValues v = new ContentValues();
			v.put("mid", mid);
			v.put("dateTime", r[0]);
			v.put("avg", r[1]);
			db.insert("heart", v);
		}
		db.close();
		Activity main = main();
		// The show button's popup holds the entry that starts HeartActivity.
		shown(main).findViewById(R.id.show).performClick();
		shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_heart).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HeartActivity.class.getName(), next.getComponent().getClassName());
		Activity heart = Robolectric.buildActivity(HeartActivity.class, next).setup().get();
		String shown = ((TextView) heart.findViewById(R.id.help)).getText().toString();
		// 80 is both the higher and the later reading and 76 is the mean of 72 and 80; the assert
		// message shows the whole text on failure.
		assertTrue(shown, shown.contains(": 80") && shown.contains(": 76"));
	}

	@Test
	public void dataUpdatedReloadsHomeViews() {
		String mid = user();
		Activity main = main();
		View run = shown(main);
		// With no records the step view starts at 0 with an empty list.
		waitFor(() -> text(run, R.id.yundong_bushu).equals("0") && rows(run, R.id.home_rundata_list) == 0);
		View sleep = health(main, R.id.popup_sleep, R.id.total_h);
		waitFor(() -> text(sleep, R.id.total_h).equals("0"));
		upload("run_upload", mid, "step=800&type=8&bin_time=" + at(DAY, "06:00:00"));
		// 7200 s of sleep shows as 2 hours.
		upload("sleep_upload", mid, "times=7200&value=40&datetime=" + at(DAY, "02:00:00"));
		// Neither screen is reopened, so only the update broadcast can refresh both views.
		app().sendBroadcast(new Intent("com.fenvatra.sports.update"));
		waitFor(() -> text(run, R.id.yundong_bushu).equals("800") && text(sleep, R.id.total_h).equals("2"));
	}
}
