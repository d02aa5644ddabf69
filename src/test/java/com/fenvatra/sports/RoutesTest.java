/*
 * Tests the route library and search screen and the route viewer against the test server. route(),
 * also used by OrphanGpsTest, creates a run, uploads a two-point GPX track for it and names it,
 * giving the rid. The library tests page, search and open routes through list() and row(), which
 * idle the main looper before reading on-screen rows. The viewer test checks the shown figures,
 * the drawn overlays and how the downloaded file is cached, online and offline.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.PolylineOptions;
import com.fenvatra.sports.activity.CheckTheWayActivity;
import com.fenvatra.sports.activity.LoginActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SportsActivity;
import com.fenvatra.sports.activity.WaySeachActivity;
import com.fenvatra.sports.entity.UserBean;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The route library and search, and viewing a route. */
public class RoutesTest extends AppTest {
	/**
	 * Counts uploads across the JVM, so each route() call gets its own run time on the server.
	 */
	private static final AtomicInteger RUNS = new AtomicInteger();

	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A route of this user on the server: a run with a GPX track from lat/lon 200 m north, named; returns its rid. */
	static String route(String mid, String name, double lat, double lon) {
		// n picks the run's time: minute n mod 60, hour n/60 mod 24, day 1 + n/1440 mod 28; n = 61
		// gives hour 1, minute 1 on day 1. Times repeat only after 28 × 1440 uploads.
		int n = RUNS.incrementAndGet();
		String up = get("export/run_upload.php?mid=" + mid + "&step=300&cal=12000&times=600&mile=200&bin_time="
				+ enc(String.format("2024-05-%02d %02d:%02d:00", 1 + n / 1440 % 28, n / 60 % 24, n % 60)) + "&type=0&style=0");
		// Takes the rid digits whether the JSON value is quoted or not; with no match the whole
		// response comes back unchanged.
		String rid = up.replaceAll(".*\"rid\":\"?(\\d+).*", "$1");
		// Two track points, the second 0.0018 degrees further north, matching the 200 m uploaded
		// as mile.
		String gpx = "<gpx><trk><trkseg><trkpt lat=\"" + lat + "\" lon=\"" + lon + "\"></trkpt><trkpt lat=\"" + (lat + 0.0018)
				+ "\" lon=\"" + lon + "\"></trkpt></trkseg></trk></gpx>";
		try {
			// The GPX goes up as the multipart field Gpx_File, and the upload must answer result
			// "0".
			HttpPost post = new HttpPost(server.baseUrl() + "export/run_upload_gpx1.php?mid=" + mid + "&rid=" + rid);
			MultipartEntity parts = new MultipartEntity();
			parts.addPart("Gpx_File", new ByteArrayBody(gpx.getBytes("UTF-8"), "run.gpx"));
			post.setEntity(parts);
			assertTrue(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()).contains("\"result\":\"0\""));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// An empty name leaves the route unnamed.
		if (!name.isEmpty()) {
			get("export/run_gpx_modify.php?mid=" + mid + "&rid=" + rid + "&name=" + enc(name) + "&note=&type=0");
		}
		return rid;
	}

	static ListView list(Activity a) {
		// Idling 100 ms first lets posted adapter and layout updates land before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return (ListView) a.findViewById(R.id.wayseach_list);
	}

	/** The text in view id of the i-th row shown. */
	static String row(Activity a, int i, int id) {
		// Reads laid-out children, so i counts rows shown on screen, not adapter positions.
		return ((TextView) list(a).getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void ownRoutesAreListedPagedSearchedAndOpened() {
		// A unique key keeps the search below from matching routes left by earlier runs.
		String key = "Lake shore " + System.nanoTime();
		String theirs = route(signIn(newEmail(), "secret1"), key, 31.0, 121.0);
		String mine = signIn(newEmail(), "secret1");
		route(mine, key, 31.2, 121.5);
		for (int i = 1; i <= 10; i++) {
			route(mine, "Park " + i, 31.2, 121.5);
		}
		WaySeachActivity a = Robolectric.buildActivity(WaySeachActivity.class).setup().get();
		// The first page holds 10 routes, newest first, so "Park 10" leads; 200 m shows as
		// "0.2km".
		waitFor(() -> list(a).getAdapter().getCount() == 10);
		assertEquals("Park 10", row(a, 0, R.id.wayseach_name));
		assertEquals("0.2km", row(a, 0, R.id.wayseach_length));
		// Loading the footer fetches the next page, which holds the oldest route, the one named
		// with key.
		a.onFooterRefresh(null);
		waitFor(() -> list(a).getAdapter().getCount() == 11);
		assertEquals(key, ((UserBean) list(a).getAdapter().getItem(10)).getName());

		// the search covers everyone's routes
		((EditText) a.findViewById(R.id.et_add_friends)).setText(key);
		a.findViewById(R.id.seach_activity).performClick();
		// Search spans all users, so it finds both this user's route and the other user's.
		waitFor(() -> list(a).getAdapter().getCount() == 2);
		assertEquals(2, list(a).getChildCount());
		assertEquals(key, row(a, 0, R.id.wayseach_name));
		assertEquals(key, row(a, 1, R.id.wayseach_name));

		// Row 1 is the other user's route; its details carry that rid and the distance and time
		// given at upload.
		list(a).getChildAt(1).findViewById(R.id.way_details).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(CheckTheWayActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(theirs, view.getStringExtra("rid"));
		assertEquals("200", view.getStringExtra("waymiles"));
		assertEquals("600", view.getStringExtra("waytimes"));
		assertTrue(view.getStringExtra("gpxfilename").endsWith(".gpx"));
	}

	@Test
	public void loggedOutOrEmptyLibraryOffersLoginOrSport() {
		// Signed out, the empty-state text asks to log in and its button opens LoginActivity.
		WaySeachActivity out = Robolectric.buildActivity(WaySeachActivity.class).setup().get();
		assertEquals(app().getString(R.string.no_login), ((TextView) out.findViewById(R.id.no_way_data)).getText().toString());
		TextView go = (TextView) out.findViewById(R.id.start_sport_now);
		assertEquals(app().getString(R.string.go_login), go.getText().toString());
		go.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		signIn(newEmail(), "secret1");
		WaySeachActivity empty = Robolectric.buildActivity(WaySeachActivity.class).setup().get();
		// A signed-in user with no routes gets the now_is_null toast and a button that opens
		// SportsActivity.
		waitFor(() -> ShadowToast.getLatestToast() != null && app().getString(R.string.now_is_null).equals(SportTest.toast()));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.start_sport_now).getVisibility());
		empty.findViewById(R.id.start_sport_now).performClick();
		assertEquals(SportsActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The offsets shift every route point; the other extras are figures the viewer shows.
	 */
	static Intent viewIntent(String file) {
		return new Intent(app(), CheckTheWayActivity.class).putExtra("gpxfilename", file).putExtra("lat_of", "0.001")
				.putExtra("lon_of", "-0.002").putExtra("waysteps", "300").putExtra("waycalories", "12500")
				.putExtra("waytimes", "3725").putExtra("waymiles", "2500").putExtra("rid", "1");
	}

	static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.baidu_bmapView)).getMap();
	}

	@Test
	public void routeIsDownloadedDrawnAndCached() throws JSONException {
		String mid = signIn(newEmail(), "secret1");
		String rid = route(mid, "Hill", 31.2, 121.5);
		String file = SportTest.run(mid, rid).getString("gpx");
		new File(CheckTheWayActivity.mDownPath + file).delete();

		Activity a = Robolectric.buildActivity(CheckTheWayActivity.class, viewIntent(file)).setup().get();
		// Worked numbers: 12500 calories show as "12.5", 3725 s as "01:02:05", 2500 m as "2.5".
		assertEquals("300", ((TextView) a.findViewById(R.id.step)).getText().toString());
		assertEquals("12.5", ((TextView) a.findViewById(R.id.way_kll)).getText().toString());
		assertEquals("01:02:05", ((TextView) a.findViewById(R.id.way_times)).getText().toString());
		assertEquals("2.5", ((TextView) a.findViewById(R.id.way_lc)).getText().toString());
		BaiduMap map = map(a);
		waitFor(() -> map.overlays.size() == 3);
		// Overlay 0 is the two-point line; the markers sit at the far end 31.2018 and the start
		// 31.2, each plus the 0.001 latitude offset, and the map centres on 121.5 − 0.002 =
		// 121.498.
		PolylineOptions line = (PolylineOptions) map.overlays.get(0).options;
		assertEquals(2, line.points.size());
		assertEquals(31.2018 + 0.001, ((Marker) map.overlays.get(1)).position.latitude, 1e-9);
		assertEquals(31.201, ((Marker) map.overlays.get(2)).position.latitude, 1e-9);
		assertEquals(121.498, map.target.longitude, 1e-9);
		assertTrue(new File(CheckTheWayActivity.mDownPath + file).exists());
		// a route file that the download does not give is not kept, so a later open fetches it again
		File lost = new File(CheckTheWayActivity.mDownPath + "missing" + rid + ".gpx");
		Robolectric.buildActivity(CheckTheWayActivity.class, viewIntent(lost.getName())).setup();
		waitFor(() -> !lost.exists());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network the cached file is still drawn, while a file that was never kept gives
		// the no_net toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity cached = Robolectric.buildActivity(CheckTheWayActivity.class, viewIntent(file)).setup().get();
		waitFor(() -> map(cached).overlays.size() == 3);
		Robolectric.buildActivity(CheckTheWayActivity.class, viewIntent("missing" + rid + ".gpx")).setup();
		assertEquals(app().getString(R.string.no_net), SportTest.toast());
	}
}
