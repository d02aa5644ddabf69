/*
 * Tests the band sync screen against content providers registered in place of the companion app,
 * and the refresh of the companion package list kept in the local device table. Helpers install a
 * fake companion package, read the latest TipsToast, dump local SQL rows into a "|" and ";" joined
 * string, and keep idling while the sync runs its own timed waits. The sync tests press
 * SnyBtDateActivity's button, then check the providers' leftover rows, the local sport, sleep, sit
 * and heart tables and, through GET calls, what reached the stub server. bandRecordParsing calls
 * BluetoothUtil directly to check the per-record arithmetic and the skipping of duplicates.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.widget.TextView;

import com.fenvatra.sports.activity.MainActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SnyBtDateActivity;
import com.fenvatra.sports.bt.ToBTDataEntity;
import com.fenvatra.sports.bt.ToFunDoDataEntity;
import com.fenvatra.sports.db.DBTool;
import com.fenvatra.sports.provider.SportDatas;
import com.fenvatra.sports.util.BluetoothUtil;
import com.mtk.app.fundo.SportDatasProvider;
import com.mtk.btnotification.providers.FundoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Band sync through the companion app's providers, and the companion package list. */
public class BandSyncTest extends AppTest {
	static final String COMPANION = "com.mtk.btnotification";
	/**
	 * Today's date in the yyyy-MM-dd form the records use, so the server queries for this day find
	 * them.
	 */
	static final String DAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/** Installs the companion app; the 2502 handshake needs its MyIs2502Activity. */
	static void installCompanion(int versionCode, boolean is2502) {
		// The versionCode is compared with the version published through server.publishPackage;
		// the activity list matters only for the handshake.
		PackageInfo p = new PackageInfo();
		p.packageName = COMPANION;
		p.versionCode = versionCode;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = COMPANION;
		if (is2502) {
			ActivityInfo a = new ActivityInfo();
			a.packageName = COMPANION;
			a.name = "com.mtk.app.fundo.MyIs2502Activity";
			a.applicationInfo = p.applicationInfo;
			p.activities = new ActivityInfo[] { a };
		}
		shadowOf(app().getPackageManager()).installPackage(p);
	}

	static String toast() {
		// Gives "" rather than null when no toast has been shown yet.
		return ShadowToast.getLatestToast() == null ? ""
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	static String str(int id) {
		return app().getString(id);
	}

	/** Rows of a local query, columns joined by "|", rows by ";". */
	static String rows(String sql) {
		DBTool db = new DBTool(app()).open();
		Cursor c = db.getAll(sql);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(i > 0 ? "|" : "").append(c.getString(i));
			}
			sb.append(";");
		}
		c.close();
		db.close();
		return sb.toString();
	}

	/** Like waitFor, for the sync's own waits (5 s, or 4 s + 4 s). */
	static void waitLong(BooleanSupplier condition) {
		// The 20 s cap lies above the sync's longest own wait of 8 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// An always-true condition makes waitFor idle the main looper exactly once per pass.
			waitFor(() -> true);
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	static Activity syncScreen() {
		Activity a = Robolectric.buildActivity(SnyBtDateActivity.class, new Intent()).setup().get();
		// The device table is filled from the server after the screen starts; the sync looks its
		// package up there, so clicking earlier would find nothing.
		waitFor(() -> !rows("select package from device").isEmpty());
		return a;
	}

	/**
	 * Height 170 is stored before the sync, so the 1000 steps give 1000 x 170 / 400 = 425 m, the
	 * mile asserted below.
	 */
	@Test
	public void bandSyncThroughCompanionProvider() {
		String mid = signIn(newEmail(), "band01");
		userinfo().edit().putString("height", "170").putString("weight", "50").commit();
		server.publishPackage("1", COMPANION);
		installCompanion(1, true);
		Robolectric.setupContentProvider(SportDatasProvider.class, SportDatas.AUTHORITY);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ContentValues v = new ContentValues();
		v.put("data", "GET,1,0|" + DAY + " 08:00:00|1000,1|" + DAY + " 01:00:00|27000|40,3|" + DAY + " 09:00:00|72");
		app().getContentResolver().insert(SportDatas.Data.SPORTS_CONTEXT_URI, v);

		Activity a = syncScreen();
		a.findViewById(R.id.btn_syn_date).performClick();
		waitLong(() -> str(R.string.userdata_synfinsh).equals(toast()));

		// After a good sync, the command provider holds "OK" and the consumed row is gone from the
		// sports provider.
		assertEquals("OK;", rowsOf(SportDatas.Data.COMMANDS_CONTEXT_URI, "cmd"));
		assertEquals("", rowsOf(SportDatas.Data.SPORTS_CONTEXT_URI, "data"));
		assertEquals(mid + "|1000|425;", rows("select mid, step, mile from sport"));
		assertTrue(shadowOf((android.app.Application) app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.fenvatra.sports.update".equals(i.getAction())));
		waitFor(() -> get("export/run.php?mid=" + mid + "&bin_time=" + DAY + "&end_time=" + DAY).contains("\"step\":\"1000\"")
				&& get("export/sleep.php?mid=" + mid + "&bin_time=" + DAY + "&end_time=" + DAY).contains("\"times\":\"27000\"")
				&& get("export/heart.php?mid=" + mid + "&bin_time=" + DAY + "&end_time=" + DAY).contains("\"avg\":\"72\""));
		// The upload_ok flag is awaited on its own after the server checks.
		waitFor(() -> rows("select upload_ok from sport").equals("1;"));

		// a step record without its count: the sync ends with the exception toast, no dialog left up
		v.put("data", "GET,1,0|" + DAY + " 10:00:00");
		app().getContentResolver().insert(SportDatas.Data.SPORTS_CONTEXT_URI, v);
		a.findViewById(R.id.btn_syn_date).performClick();
		waitLong(() -> str(R.string.shebei_is_exception).equals(toast()));
		// The latest dialog is the sync's progress dialog, which is dismissed on the failure path
		// as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static String rowsOf(android.net.Uri uri, String column) {
		// Unlike rows, reads one column of a content provider rather than the local database.
		Cursor c = app().getContentResolver().query(uri, new String[] { column }, null, null, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append(";");
		}
		c.close();
		return sb.toString();
	}

	/**
	 * Three refusals come straight from the click, before any provider exists: no companion
	 * installed, versionCode 4 below the published 5, then Bluetooth off.
	 */
	@Test
	public void bandSyncChecksAndOtherHandshake() {
		server.publishPackage("5", COMPANION);
		Activity a = syncScreen();
		a.findViewById(R.id.btn_syn_date).performClick();
		assertEquals(str(R.string.shebei_is_not_find), toast());

		installCompanion(4, false);
		a.findViewById(R.id.btn_syn_date).performClick();
		assertEquals(str(R.string.shebei_is_version_low), toast());

		installCompanion(5, false);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		a.findViewById(R.id.btn_syn_date).performClick();
		assertEquals(str(R.string.shebei_no_open), toast());

		// logged out: the companion answers "OK" and hands over its rows, stored under mid 1
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// In this handshake the "OK" row goes under DICT_CONTENT_URI1 and the band data under
		// DICT_CONTENT_URI.
		Robolectric.setupContentProvider(FundoProvider.class, ToFunDoDataEntity.AUTHORITY);
		ContentValues ok = new ContentValues();
		ok.put("text", "OK");
		app().getContentResolver().insert(ToFunDoDataEntity.FunDoData.DICT_CONTENT_URI1, ok);
		ContentValues data = new ContentValues();
		data.put("data", "GET,1,0|" + DAY + " 07:00:00|600|2000,1|" + DAY + " 01:00:00|27000|40,2|" + DAY
				+ " 14:00:00|3600|5,3|" + DAY + " 09:00:00|72");
		app().getContentResolver().insert(ToFunDoDataEntity.FunDoData.DICT_CONTENT_URI, data);
		a.findViewById(R.id.btn_syn_date).performClick();
		waitLong(() -> str(R.string.userdata_synfinsh).equals(toast()));
		// Here the step record carries 600 s of time and then 2000 steps.
		assertEquals("1|2000|600;", rows("select mid, step, times from sport"));
		assertEquals("1|27000|40;1|3600|5;1|72;", rows("select mid, times, shock from sleep")
				+ rows("select mid, times, shock from sit") + rows("select mid, avg from heart"));
		// the companion reads the command through this app's provider
		assertEquals("OK;", rowsOf(ToBTDataEntity.FunDoData.DICT_CONTENT_URI, "data"));
		assertEquals("", rowsOf(ToFunDoDataEntity.FunDoData.DICT_CONTENT_URI, "data"));
	}

	/**
	 * Before sign-in the parse returns false; after sign-in and the body values are stored, a new
	 * BluetoothUtil is built for the parsing checks.
	 */
	@Test
	public void bandRecordParsing() {
		BluetoothUtil util = new BluetoothUtil(app());
		assertFalse(util.paseBluetoothDate("GET,0,1,2,3"));
		String mid = signIn(newEmail(), "band03");
		userinfo().edit().putString("height", "160").putString("weight", "64").commit();
		util = new BluetoothUtil(app());
		// With height 160 and weight 64: mile is 1000 x 160 / 400 = 400; calorie is 1000 x 160 /
		// 800 = 200, times 4.5 = 900, times 64 / 1800 = 32, times 1000 = 32000.
		assertTrue(util.paseBluetoothDate("GET,1,0|" + DAY + " 06:00:00|900|1000,3|" + DAY + " 06:30:00|45,3|"
				+ DAY + " 06:40:00|120"));
		// steps x height/400 m, and 4.5 x (steps x height/800) x weight/1800 x 1000 cal
		assertEquals("1000|400|32000|8;", rows("select step, mile, calorie, type from sport"));
		// a record already stored is skipped
		assertFalse(util.paseBluetoothDate("GET,1,0|" + DAY + " 06:00:00|900|1000"));
		// Still one row, so the false result means nothing new was stored.
		assertEquals(1, rows("select id from sport").split(";").length);
		assertFalse(util.paseBluetoothDate("GET,1,3|" + DAY + " 06:30:00|45"));
		// A heart record identical to a stored one is skipped too, leaving the two from the first
		// call.
		assertEquals(2, rows("select id from heart").split(";").length);
		// heart readings of 50 and below are slow (2), above 100 fast (1)
		waitFor(() -> {
			String h = get("export/heart.php?mid=" + mid + "&bin_time=" + DAY + "&end_time=" + DAY);
			return h.contains("\"flag\":\"2\",\"datetime\":\"" + DAY + " 06:30:00\"")
					&& h.contains("\"flag\":\"1\",\"datetime\":\"" + DAY + " 06:40:00\"");
		});
		// unsent sit rows go up together as sit records and are marked; unsent sleep rows stay
		ContentValues kept = new ContentValues();
		kept.put("mid", mid);
		kept.put("dateTime", DAY + " 15:00:00");
		kept.put("times", 1800);
		kept.put("shock", 4);
		// Rows are inserted straight into the local tables without upload_ok, so updateSitForBendi
		// finds the sit row unsent.
		DBTool db = new DBTool(app()).open();
		db.insert("sit", kept);
		kept.put("dateTime", DAY + " 02:00:00");
		db.insert("sleep", kept);
		assertTrue(util.updateSitForBendi());
		assertTrue(get("export/sit.php?mid=" + mid + "&bin_time=" + DAY + "&end_time=" + DAY).contains(DAY + " 15:00:00"));
		// Sit then sleep: only the sit row is marked 1.
		assertEquals("1;0;", rows("select upload_ok from sit") + rows("select upload_ok from sleep"));
	}

	/**
	 * Three MainActivity starts cover three cases: an empty device table, a row with an old
	 * version and a row with the current version.
	 */
	@Test
	public void companionPackageListRefresh() {
		signIn(newEmail(), "band04");
		server.publishPackage("3", "com.band.one");
		server.publishPackage("4", "com.band.two");
		// The regex pulls the list's version out of the "sync" field of the server's answer;
		// device rows keep it in their version column.
		String sync = get("export/sys_sync_package.php").replaceAll(".*\"sync\":\"(\\d+)\".*", "$1");
		// empty list: filled from the server
		Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		waitFor(() -> rows("select package from device").contains("com.band.two"));
		assertTrue(rows("select code, package, version from device").contains("3|com.band.one|" + sync + ";"));

		// an older list is replaced
		DBTool db = new DBTool(app()).open();
		db.delete("device");
		ContentValues v = new ContentValues();
		v.put("code", "9");
		v.put("package", "com.stale");
		v.put("version", "1");
		db.insert("device", v);
		Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		waitFor(() -> !rows("select package from device").contains("com.stale"));

		// the current list is kept
		db.delete("device");
		v.put("version", sync);
		db.insert("device", v);
		// pos_time is removed so that its return shows MainActivity's startup calls have come
		// back.
		userinfo().edit().remove("pos_time").commit();
		Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		waitFor(() -> userinfo().contains("pos_time"));
		// One more second without a change shows the current-version row is not replaced later.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("com.stale;", rows("select package from device"));
	}
}
