/*
 * Starts ReportAddressService under Robolectric with a simulated GPS fix and checks what it sends
 * to the stub server, what it stores in the userinfo preferences and what it broadcasts. The first
 * test signs in a user who has position sharing on and one pending friend request, then reads the
 * reported position back from the server and the polled values from the preferences and from the
 * dots_state broadcast. After destroy, it checks that the service has let go of its location
 * listener and its receivers. The second test finds the service's reporter thread and checks that
 * it sleeps between rounds.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvatra.sports.service.ReportAddressService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The background service reports the position and polls the counts behind the red dots. */
public class BackgroundTest extends AppTest {

	@Test
	public void reportsThePositionAndTakesTheServersIntervalAndCounts() {
		String email = newEmail();
		String mid = StartAndTabsTest.register(email, "secret1");
		// The second account asks mid to be a friend below, which gives the one friend request the
		// service should poll.
		String other = StartAndTabsTest.register(newEmail(), "secret2");
		get("export/friend_pos_open.php?mid=" + mid + "&flag=1");
		get("export/friend_add.php?mid=" + other + "&fid=" + mid);
		signIn(email, "secret1");
		// These start values differ from the server's, so the asserted 60 and the two 1s can only
		// come from the service's poll.
		userinfo().edit().putInt("pos_time", 300).putInt("friend_request", 0).putInt("message", 0).commit();
		List<Intent> dots = new ArrayList<>();
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dots.add(intent);
			}
		}, new IntentFilter("com.fenvatra.sports.dots_state"));

		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.543096);
		fix.setLongitude(114.057865);
		fix.setAccuracy(12);
		fix.setSpeed(2.5f);
		fix.setBearing(90);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		ServiceController<ReportAddressService> service = Robolectric.buildService(ReportAddressService.class).create()
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		try {
			waitFor(() -> dots.size() == 1);
			String seen = get("export/friend_info.php?mid=" + mid + "&fid=" + mid);
			assertTrue(seen, seen.contains("22.543096") && seen.contains("114.057865"));
			// the reported speed and direction are the fix's
			assertEquals("2.5/90", OrphansTest.field(service.get(), "speed") + "/" + OrphansTest.field(service.get(), "direction"));
			// 300 was stored before the start, so 60 is the interval taken from the server's
			// answer.
			assertEquals(60, userinfo().getInt("pos_time", 0));
			assertEquals(1, userinfo().getInt("friend_request", 0));
			assertEquals(1, userinfo().getInt("message", 0));
			assertEquals(1, dots.get(0).getIntExtra("friend_request", 0));
			assertEquals(60, dots.get(0).getIntExtra("pos_time", 0));
		} finally {
			service.destroy();
		}
		// After destroy, the last broadcast must be the service's end action, so nothing is sent
		// after it.
		List<Intent> sent = shadowOf((Application) app()).getBroadcastIntents();
		assertEquals("com.fenvatra.sports.service.ReportAddressService_END", sent.get(sent.size() - 1).getAction());
		// the ended service no longer locates nor listens
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// Matching by class-name prefix also catches the service's anonymous and inner receiver
		// classes.
		for (ShadowApplication.Wrapper w : shadowOf((Application) app()).getRegisteredReceivers()) {
			assertTrue(!w.broadcastReceiver.getClass().getName().startsWith(ReportAddressService.class.getName()));
		}
	}

	@Test
	public void loggedOutTheReporterWaitsBetweenRoundsInsteadOfSpinning() throws Exception {
		// position sharing switched off stores 0: the default interval stands
		userinfo().edit().putInt("pos_time", 0).commit();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		ServiceController<ReportAddressService> service = Robolectric.buildService(ReportAddressService.class).create()
				.startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		Thread reporter = null;
		// The reporter is the service's first anonymous class run as a Thread; the highest id
		// picks the newest one, since threads started by earlier tests in the same JVM share the
		// class name.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals(ReportAddressService.class.getName() + "$1")
					&& (reporter == null || t.getId() > reporter.getId())) {
				reporter = t;
			}
		}
		try {
			for (long end = System.currentTimeMillis() + 5000; reporter.getState() != Thread.State.TIMED_WAITING
					&& System.currentTimeMillis() < end;) {
				Thread.sleep(10);
			}
			// Five samples 50 ms apart must all be TIMED_WAITING; a loop without a timed wait
			// would be seen RUNNABLE.
			for (int i = 0; i < 5; i++) {
				Thread.sleep(50);
				assertEquals(Thread.State.TIMED_WAITING, reporter.getState());
			}
		} finally {
			service.destroy();
		}
	}
}
