/*
 * Drives LBSService and WayGpsActivity the way a host would start them, with Robolectric shadows
 * supplying satellites, location fixes, the accelerometer and the service lifecycle. The first
 * test starts the service on its own and follows its broadcasts on the com.fenvatra.sports.service
 * action from before a fix to after one, then stops it by broadcast. The second signs in, uploads
 * a 200 m route and removes its local copy so the activity must download it. It then walks two
 * fixes along the route, stops the run and checks the run stored on the server. Both depend on
 * phone() running first to set the satellite count and mount storage.
 */
package com.fenvatra.sports;

import static com.fenvatra.sports.SportTest.dialogText;
import static com.fenvatra.sports.SportTest.fix;
import static com.fenvatra.sports.SportTest.listen;
import static com.fenvatra.sports.SportTest.press;
import static com.fenvatra.sports.SportTest.service;
import static com.fenvatra.sports.SportTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.fenvatra.sports.activity.CheckTheWayActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SportsActivity;
import com.fenvatra.sports.activity.SportsTypeSelectionActivity;
import com.fenvatra.sports.activity.WayGpsActivity;
import com.fenvatra.sports.service.LBSService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.util.List;

/** The orphans, started as a host would: LBSService, and WayGpsActivity running along a downloaded route. */
@Config(shadows = SportTest.Sky.class)
public class OrphanGpsTest extends AppTest {
	@Before
	public void phone() {
		// The shadowed location stack reports this many satellites in use; the first test expects
		// the service to broadcast it as "Satenum" "6".
		SportTest.Sky.used = 6;
		// Downloaded route files are written under CheckTheWayActivity.mDownPath, which needs
		// external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServices() throws InterruptedException {
		// Stops the services started here through SportTest's teardown, so a service left running
		// by one test does not keep broadcasting into the next.
		new SportTest().stopServices();
	}

	@Test
	public void lbsServiceBroadcastsTheFixEverySecondUntilCmdZero() {
		// Listening starts before the service does, so its very first broadcast is captured.
		List<Intent> got = listen("com.fenvatra.sports.service");
		ServiceController<LBSService> c = service(LBSService.class, null);
		// Before any fix the service still broadcasts, with latitude "0.0" and an accuracy of the
		// unknown text plus "m".
		waitFor(() -> !got.isEmpty());
		assertEquals("0.0", got.get(0).getStringExtra("latitude"));
		assertEquals(app().getString(R.string.unkonw) + "m", got.get(0).getStringExtra("accuracy"));
		assertEquals("6", got.get(0).getStringExtra("Satenum"));

		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.2345678);
		l.setLongitude(121.5);
		l.setAccuracy(4);
		l.setAltitude(12.5);
		l.setSpeed(3.5f);
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Feeds the fix through the shadowed LocationManager as if the GPS provider had reported
		// it.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Broadcasts keep arriving, so the wait reads the newest one; 31.2345678 is formatted to
		// six decimals as "31.234568".
		waitFor(() -> "31.234568".equals(got.get(got.size() - 1).getStringExtra("latitude")));
		Intent last = got.get(got.size() - 1);
		assertEquals("121.5", last.getStringExtra("longitude"));
		// Formatting seen here: accuracy 4 as "4.0m", altitude 12.5 rounded to "13", speed 3.5
		// unchanged.
		assertEquals("4.0m", last.getStringExtra("accuracy"));
		assertEquals("13", last.getStringExtra("altitude"));
		assertEquals("3.5", last.getStringExtra("speed"));
		// The service's ongoing notification opens SportsActivity when tapped.
		assertEquals(SportsActivity.class.getName(), SportTest.notificationTarget().getComponent().getClassName());

		// A cmd of 0 on the service's own action makes it stop itself; idling the main looper
		// delivers the broadcast before the check.
		app().sendBroadcast(new Intent("com.fenvatra.sports.service.LBSService").putExtra("cmd", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}

	@Test
	public void runAlongARouteIsMeasuredAgainstItAndUploaded() throws JSONException {
		String mid = signIn(newEmail(), "secret1");
		// Stride 70 cm and weight 60 kg are the body data the run figures are derived from.
		userinfo().edit().putString("feet_walk", "70").putString("weight", "60").commit();
		// The route runs 200 m north from 31.2, 121.5; its GPX file name is read back from the
		// server's run record.
		String file = SportTest.run(mid, RoutesTest.route(mid, "Canal", 31.2, 121.5)).getString("gpx");
		// Deleting the local copy makes the activity download the route before drawing it.
		new File(CheckTheWayActivity.mDownPath + file).delete();
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Without an accelerometer the activity has no sensor to listen to, and the sensor events
		// sent later would reach nothing.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

		// Zero offsets leave the route points unshifted; isEnd 0 makes the route's start the run's
		// end point.
		Intent i = new Intent(app(), WayGpsActivity.class).putExtra("gpxfilename", file).putExtra("lat_of", "0")
				.putExtra("lon_of", "0").putExtra("isEnd", 0);
		List<Intent> lbs = listen("com.fenvatra.sports.service");
		Activity a = Robolectric.buildActivity(WayGpsActivity.class, i).setup().get();
		BaiduMap map = ((MapView) a.findViewById(R.id.waygps_baiduView)).getMap();
		// Three overlays mean the downloaded route has been drawn, as in the route viewer: the
		// line and two markers.
		waitFor(() -> map.overlays.size() == 3);
		assertTrue(new File(CheckTheWayActivity.mDownPath + file).exists());
		// The activity starts LBSService itself; the test then runs the service from that very
		// intent, so fixes reach the screen as broadcasts.
		Intent si = shadowOf(SportTest.application()).getNextStartedService();
		assertEquals(LBSService.class.getName(), si.getComponent().getClassName());
		service(LBSService.class, si);
		waitFor(() -> !lbs.isEmpty());

		a.findViewById(R.id.start_waygps).performClick();
		fix(31.2, 121.5);
		fix(31.2015, 121.5); // 167 m on, 33 m before the route's far end
		// the end is the route's start (isEnd 0): 167 m; the nearest route point is its far end: 33 m
		waitFor(() -> text(a, R.id.near_lc).equals("0.03"));
		assertEquals("0.17", text(a, R.id.end_lc));
		// Steps come from the GPS distance and stride here; the two accelerometer events below
		// leave the count at 237.
		assertEquals("237", text(a, R.id.gps_step));
		assertEquals("0.17", text(a, R.id.waygps_lc));
		Sensor acc = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9 }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 15, 9 }).build());
		assertEquals("237", text(a, R.id.gps_step));

		// Stopping asks for confirmation first; yes stops LBSService, finishes the screen and
		// opens type selection with the new run's rid.
		a.findViewById(R.id.waygps_stop).performClick();
		assertEquals(app().getString(R.string.sport_text3), dialogText());
		press(R.id.dialog_yes);
		assertEquals(LBSService.class.getName(), shadowOf(SportTest.application()).getNextStoppedService().getComponent().getClassName());
		waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SportsTypeSelectionActivity.class.getName(), next.getComponent().getClassName());
		JSONObject saved = SportTest.run(mid, next.getStringExtra("rid"));
		// The stored distance is 170 m, the 0.17 km shown on screen, and the uploaded GPX holds
		// the second fix as a track point.
		assertEquals("170", saved.getString("mile"));
		assertTrue(get("run/gpx/" + saved.getString("gpx")).contains("<trkpt lat=\"31.2015\" lon=\"121.5\">"));
	}
}
