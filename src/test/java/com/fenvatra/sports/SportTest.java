/*
 * Drives the GPS sports flow end to end under Robolectric, using the sign-in, server-fetch,
 * waiting and preference helpers inherited from AppTest. The Sky shadow replaces LocationManager:
 * it reports a GNSS status with `Sky.used` satellites and records the last location read off the
 * main looper. fix() injects a location, blocks until a service's polling thread has read it, then
 * advances the main looper. service() records every service a test starts in RUNNING, so the
 * @After hook can broadcast a stop, destroy each one and wait for its thread. Tests check screens,
 * dialogs and toasts, local rows through query(), and server records through run().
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
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.ShareDetailActivity;
import com.fenvatra.sports.activity.SportsActivity;
import com.fenvatra.sports.activity.SportsTheCountdownActivity;
import com.fenvatra.sports.activity.SportsTypeSelectionActivity;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.service.ReportAddressService;
import com.fenvatra.sports.service.SportsService;
import com.fenvatra.sports.util.FileCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** A GPS run from start to upload, the countdown, the tracking service, labelling, cross-restart. */
@Config(shadows = SportTest.Sky.class)
public class SportTest extends AppTest {
	/**
	 * The phone's GNSS as an app targeting API 22 sees it on a device (Robolectric refuses GpsStatus above API 30):
	 * the legacy GpsStatus listener is accepted and the status holds `used` satellites used in the fix. It notes the
	 * last fix that a service's polling thread read.
	 */
	@Implements(LocationManager.class)
	public static class Sky extends ShadowLocationManager {
		/**
		 * Read by getGpsStatus on every call and by the service's polling thread, hence volatile;
		 * sky() resets it to 6 before each test, and a test sets 0 to report no satellite.
		 */
		public static volatile int used;
		/**
		 * Set only by off-main-looper reads, so fix() can tell that a service thread, not an
		 * activity, has seen a given location; fix() matches it by time.
		 */
		static volatile Location polled;

		@Implementation
		protected Location getLastKnownLocation(String provider) {
			Location l = super.getLastKnownLocation(provider);
			// Reads on the main looper, such as the screen's own, leave polled unchanged.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				polled = l;
			}
			return l;
		}

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Reports success so that registering a legacy listener does not fail.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			GnssStatus.Builder b = new GnssStatus.Builder();
			// Satellite ids run 1..used, each flagged as used in the fix; with used 0 the status
			// is empty.
			for (int i = 1; i <= used; i++) {
				b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 40, 45, 90, true, true, true, false, 0, false, 0);
			}
			return GpsStatus.create(b.build(), 0);
		}
	}

	/** Services a test started, destroyed after it so that their threads and receivers stop. */
	static final List<ServiceController<?>> RUNNING = new ArrayList<ServiceController<?>>();
	/**
	 * Counter added to each fix's time, so two fixes made in the same millisecond still get
	 * distinct times and fix() can recognise its own location in Sky.polled.
	 */
	private static final AtomicLong FIXES = new AtomicLong();

	@Before
	public void sky() {
		Sky.used = 6;
	}

	@After
	public void stopServices() throws InterruptedException {
		// Broadcast and idle first, so receivers handle it while the services still exist.
		app().sendBroadcast(new Intent("com.fenvatra.sports.service.LBSService").putExtra("cmd", 0));
		shadowOf(Looper.getMainLooper()).idle();
		for (ServiceController<?> s : RUNNING) {
			// A test may already have destroyed a service; the exception is swallowed so the rest
			// are still destroyed.
			try {
				s.destroy();
			} catch (RuntimeException alreadyDestroyed) {
			}
		}
		if (!RUNNING.isEmpty()) {
			Thread.sleep(1100); // their polling threads see the stop before the GNSS stand-in goes
		}
		// RUNNING is static and would otherwise carry controllers into the next test.
		RUNNING.clear();
	}

	/** The server's record of run rid of this user. */
	static JSONObject run(String mid, String rid) throws JSONException {
		// The wide date range takes in every run of this user; throws AssertionError if rid is
		// absent.
		JSONArray runs = new JSONObject(get("export/run.php?mid=" + mid + "&start=2000-01-01&end=2100-01-01")).getJSONArray("datas");
		for (int i = 0; i < runs.length(); i++) {
			if (rid.equals(runs.getJSONObject(i).getString("id"))) {
				return runs.getJSONObject(i);
			}
		}
		throw new AssertionError("no run " + rid);
	}

	static <T extends Service> ServiceController<T> service(Class<T> type, Intent intent) {
		// Creates the service, then delivers one start command with flags 0 and start id 1; intent
		// may be null, as several tests pass.
		ServiceController<T> s = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		RUNNING.add(s);
		return s;
	}

	static LocationManager lm() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix (speed in m/s): once a service's polling thread has read it, a second of the main looper runs. */
	static void fix(double lat, double lon, float speed) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setSpeed(speed);
		// Distinct times let the wait below match this exact location.
		l.setTime(System.currentTimeMillis() + FIXES.incrementAndGet());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm()).simulateLocation(l);
		long end = System.currentTimeMillis() + 10000;
		try {
			// Waits up to 10 s; if no thread reads the fix in time, the method goes on without
			// failing.
			while ((Sky.polled == null || Sky.polled.getTime() != l.getTime()) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			// Extra time for the service to process the point after reading it.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Runs 1.1 s of main-looper time, so once-a-second timers and UI updates fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	static void fix(double lat, double lon) {
		fix(lat, lon, 0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogText() {
		// The dialogs use a custom layout whose message view is dialog_message.
		return ((TextView) dialog().getWindow().findViewById(R.id.dialog_message)).getText().toString();
	}

	static void press(int id) {
		// Idles afterwards so that work the button posts runs before the caller asserts.
		dialog().getWindow().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		// Toasts carry a custom view whose text is tips_msg.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** What tapping the services' ongoing notification opens. */
	static Intent notificationTarget() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id R.string.lbsservice; the saved intent of its content
		// PendingIntent is returned.
		return shadowOf(shadowOf(nm).getNotification(R.string.lbsservice).contentIntent).getSavedIntent();
	}

	static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	/** Broadcasts of these actions, as they arrive. */
	static List<Intent> listen(String... actions) {
		// CopyOnWriteArrayList lets a test poll the list while the receiver adds to it; the
		// receiver stays registered for the rest of the test.
		final List<Intent> got = new CopyOnWriteArrayList<Intent>();
		IntentFilter f = new IntentFilter();
		for (String a : actions) {
			f.addAction(a);
		}
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				got.add(i);
			}
		}, f);
		return got;
	}

	static void cmd(int cmd) {
		// Idles so the service's receiver handles the command before the caller asserts.
		app().sendBroadcast(new Intent(SportsService.CMD_RECEIVER).putExtra("cmd", cmd));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String query(String sql) {
		DBTool db = new DBTool(app()).open();
		Cursor c = db.get(sql);
		// Returns column 0 of the cursor, or null when the query yields no rows.
		String v = c.getCount() == 0 ? null : c.getString(0);
		c.close();
		db.close();
		return v;
	}

	/** Starts the run on the sports screen as a user does when no satellite is known yet (sport_z, then the countdown). */
	static void startRun(Activity a) {
		a.findViewById(R.id.start).performClick();
		// sport_z is the dialog shown when no satellite is known yet.
		assertEquals(app().getString(R.string.sport_z), dialogText());
		press(R.id.dialog_yes);
		Intent cd = shadowOf(a).getNextStartedActivity();
		assertEquals(SportsTheCountdownActivity.class.getName(), cd.getComponent().getClassName());
		// Feeds back result code 1, the code the countdown test shows that screen returns.
		shadowOf(a).receiveResult(cd, 1, null);
		// The run has begun once the elapsed-time label leaves zero.
		waitFor(() -> !text(a, R.id.shijian).equals("00:00:00"));
	}

	/** The sports screen with the tracking service it starts. */
	static Activity sportsScreen() {
		Activity a = Robolectric.buildActivity(SportsActivity.class).setup().get();
		// setup() only records the start request, so the service is built from that intent and
		// gets a running receiver and thread.
		Intent si = shadowOf(application()).getNextStartedService();
		assertEquals(SportsService.class.getName(), si.getComponent().getClassName());
		service(SportsService.class, si);
		return a;
	}

	@Test
	public void gpsRunIsRecordedAndUploaded() throws JSONException {
		String mid = signIn(newEmail(), "secret1");
		// Step length 70 and weight 60 feed the step and calorie figures asserted below.
		userinfo().edit().putString("feet_walk", "70").putString("weight", "60").commit();
		Activity a = sportsScreen();
		startRun(a);
		fix(31.2, 121.5);
		// 0.0018 degrees of latitude is about 200 m; steps 200*100/70 = 285.7 show as 285, and
		// kcal 12.43 shows as 12.4.
		fix(31.2018, 121.5);
		waitFor(() -> !text(a, R.id.lc).equals("0.00"));
		// 200 m: steps = 200 * 100 / feet_walk 70, kcal = weight 60 * 200 * 1.036 / 1000
		assertEquals("285", text(a, R.id.step));
		assertEquals("0.2", text(a, R.id.lc));
		assertEquals("12.4", text(a, R.id.kll));

		a.findViewById(R.id.stop).performClick();
		assertEquals(app().getString(R.string.sport_text3), dialogText());
		press(R.id.dialog_yes);
		waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SportsTypeSelectionActivity.class.getName(), next.getComponent().getClassName());
		// The rid extra identifies the uploaded run on the server.
		String rid = next.getStringExtra("rid");
		JSONObject run = run(mid, rid);
		assertEquals("200", run.getString("mile"));
		String gpx = run.getString("gpx");
		assertTrue(get("run/gpx/" + gpx).contains("<trkpt lat=\"31.2018\" lon=\"121.5\">"));
		// The uploaded track is also cached locally under fundo/DownloadWay.
		assertTrue(new FileCache(app(), "fundo/DownloadWay").getFile(gpx).exists());
		assertEquals(rid, query("select upload_id from sport where upload_ok = 1 and gps_fileName is not null"));
		// After upload, the in-progress run id returns to 0 and its points are cleared.
		assertEquals(0, userinfo().getLong("gps_run_id", -1));
		assertEquals("0", query("select count(*) from gps_points"));
	}

	@Test
	public void startNeedsGpsAndAShortRunIsSavedWithoutTrack() throws JSONException {
		String mid = signIn(newEmail(), "secret1");
		// With GPS off, start shows sport_text2, and yes opens the location settings.
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity a = sportsScreen();
		a.findViewById(R.id.start).performClick();
		assertEquals(app().getString(R.string.sport_text2), dialogText());
		press(R.id.dialog_yes);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm()).setLocationEnabled(true);
		startRun(a);
		// saved offline first, then again: one sport row
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the stop fail with network_errors; the real info is restored
		// afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.stop).performClick();
		press(R.id.dialog_yes);
		assertEquals(app().getString(R.string.network_errors), toast());
		shadowOf(cm).setActiveNetworkInfo(net);
		a.findViewById(R.id.stop).performClick();
		// The second stop shows sport_text4 rather than the sport_text3 of a run with distance.
		assertEquals(app().getString(R.string.sport_text4), dialogText());
		press(R.id.dialog_yes);
		waitFor(a::isFinishing);
		// Saving twice leaves a single sport row.
		assertEquals("1", query("select count(*) from sport"));
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("1", share.getStringExtra("type"));
		assertEquals(app().getString(R.string.shebei_text26), toast());
		// No fix was recorded, so the server run has an empty gpx.
		assertEquals("", run(mid, share.getStringExtra("rid")).getString("gpx"));
	}

	@Test
	public void countdownShowsFiveToGoThenReturnsOne() {
		Activity c = Robolectric.buildActivity(SportsTheCountdownActivity.class).setup().get();
		Set<String> seen = new LinkedHashSet<String>();
		// Samples the label on every poll until the screen finishes; the set drops repeats, and
		// containsAll tolerates extra frames.
		waitFor(() -> {
			seen.add(text(c, R.id.ac));
			return c.isFinishing();
		});
		assertEquals(1, shadowOf(c).getResultCode());
		assertTrue(seen.toString(), seen.containsAll(List.of("5", "4", "3", "2", "1", "GO")));
	}

	@Test
	public void trackingKeepsOnlyRealMovesWithSatellites() {
		signIn(newEmail(), "secret1");
		// A null start intent, as when the system restarts the service.
		service(SportsService.class, null);
		assertEquals(SportsActivity.class.getName(), notificationTarget().getComponent().getClassName());
		fix(30.0, 120.0); // not started yet
		// Starts tracking; the fix before this one is ignored.
		cmd(1);
		Sky.used = 0;
		fix(30.0, 120.0); // no satellite
		Sky.used = 6;
		fix(30.0, 120.0); // start point
		// Distances are measured from the last kept point; 0.00005 degrees is 5.6 m, under the 10
		// m minimum at rest.
		fix(30.00005, 120.0); // 5.6 m: under 10 m
		fix(30.0002, 120.0); // 22 m: kept
		assertEquals("1", query("select count(*) from gps_points"));
		// One kept point of 0.0002 degrees is 22 m, so the run's mile is 22.
		assertEquals("22", query("select mile from gps_run where id = " + userinfo().getLong("gps_run_id", 0)));
		// At 5 m/s the minimum rises to 25 m: 30.0002 to 30.0004 is 22 m and is dropped, and
		// 30.0005 is 33 m and is kept.
		fix(30.0004, 120.0, 5); // 22 m at 5 m/s: under 25 m
		fix(30.0005, 120.0, 5); // 33 m at 5 m/s: kept
		cmd(2); // pause
		// Dropped while paused, so the count stays 2 and mile stays 22 + 33 = 55.
		fix(30.002, 120.0);
		assertEquals("2", query("select count(*) from gps_points"));
		assertEquals("55", query("select mile from gps_run"));
		cmd(2); // go on
		// From 30.0005, 0.0015 degrees is about 167 m, so it is kept once tracking resumes.
		fix(30.002, 120.0); // 167 m
		assertEquals("3", query("select count(*) from gps_points"));
	}

	@Test
	public void interruptedRunIsRecoveredOnRestart() throws InterruptedException {
		signIn(newEmail(), "secret1");
		ServiceController<SportsService> first = service(SportsService.class, null);
		cmd(1);
		fix(30.0, 120.0);
		fix(30.0018, 120.0); // 200 m
		// A positive gps_run_id in the preferences marks a run in progress that survives the
		// service.
		long id = userinfo().getLong("gps_run_id", 0);
		assertTrue(id > 0);
		first.destroy();
		Thread.sleep(1100); // its polling thread ends

		// Listens before the second service is created, so its first broadcast is caught.
		List<Intent> bd = listen(SportsService.SEND_RECEIVER_BD);
		SportsService second = service(SportsService.class, null).get();
		waitFor(() -> !bd.isEmpty());
		// The restarted service reports the stored 200 m within 0.5 m.
		assertEquals(200, bd.get(0).getDoubleExtra("mile", 0), 0.5);
		fix(30.0036, 120.0); // 200 m on
		// New distance accrues on the same gps_run row: 200 + 200.
		assertEquals("400", query("select mile from gps_run where id = " + id));

		// a sender without the app's own permission, as another app is, cannot end and delete the run
		PackageInfo self = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		String[] held = self.requestedPermissions;
		// Empties the package's requested permissions, so the next broadcast comes from a sender
		// that lacks the app's own permission; they are restored right after.
		self.requestedPermissions = new String[0];
		cmd(3);
		self.requestedPermissions = held;
		assertFalse(shadowOf(second).isStoppedBySelf());
		assertEquals(id, userinfo().getLong("gps_run_id", -1));
		// With permissions restored, cmd 3 stops the service, clears the run id and deletes the
		// run with its points.
		cmd(3);
		assertTrue(shadowOf(second).isStoppedBySelf());
		assertEquals(0, userinfo().getLong("gps_run_id", -1));
		assertNull(query("select id from gps_run"));
		assertEquals("0", query("select count(*) from gps_points"));
	}

	@Test
	public void savedRunIsLabelled() {
		String mid = signIn(newEmail(), "secret1");
		// Creates a server run for this user to be labelled.
		String rid = RoutesTest.route(mid, "", 31.2, 121.5);
		Intent i = new Intent(app(), SportsTypeSelectionActivity.class).putExtra("rid", rid).putExtra("step", "300");
		Activity a = Robolectric.buildActivity(SportsTypeSelectionActivity.class, i).setup().get();
		// With an empty name, OK only shows gpx_name_no.
		a.findViewById(R.id.gpx_ok).performClick();
		assertEquals(app().getString(R.string.gpx_name_no), toast());

		((EditText) a.findViewById(R.id.gpx_name)).setText("Riverside");
		((EditText) a.findViewById(R.id.gpx_note)).setText("windy");
		// img_8 selects the type searched for below with type=8.
		a.findViewById(R.id.img_8).performClick();
		a.findViewById(R.id.gpx_ok).performClick();
		waitFor(a::isFinishing);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareDetailActivity.class.getName(), share.getComponent().getClassName());
		// The step extra is passed through to the share screen.
		assertEquals("300", share.getStringExtra("step"));
		assertEquals(app().getString(R.string.shebei_text26), toast());
		String found = get("export/run_line_search.php?mid=" + mid + "&page=1&myline=1&key=Riverside&type=8");
		assertTrue(found, found.contains("\"rid\":\"" + rid + "\""));

		// A rid this user never created: saving shows shebei_text23, and the screen stays open.
		Intent other = new Intent(app(), SportsTypeSelectionActivity.class).putExtra("rid", "999999");
		Activity b = Robolectric.buildActivity(SportsTypeSelectionActivity.class, other).setup().get();
		((EditText) b.findViewById(R.id.gpx_name)).setText("Nowhere");
		b.findViewById(R.id.gpx_ok).performClick();
		waitFor(() -> app().getString(R.string.shebei_text23).equals(toast()));
		assertTrue(!b.isFinishing());
	}

	@Test
	public void eachServiceRestartsTheOther() {
		signIn(newEmail(), "secret1");
		ServiceController<ReportAddressService> report = service(ReportAddressService.class, null);
		ServiceController<SportsService> sports = service(SportsService.class, null);
		cmd(1);
		// Clears recorded starts, so the next started service is the one triggered by the destroy.
		shadowOf(application()).clearStartedServices();
		sports.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// After a run starts with cmd 1, destroying SportsService leads to a fresh SportsService
		// start request.
		assertEquals(SportsService.class.getName(), shadowOf(application()).getNextStartedService().getComponent().getClassName());

		// A SportsService is running again while ReportAddressService is destroyed, and a
		// ReportAddressService start request follows.
		service(SportsService.class, null);
		report.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ReportAddressService.class.getName(), shadowOf(application()).getNextStartedService().getComponent().getClassName());
	}
}
