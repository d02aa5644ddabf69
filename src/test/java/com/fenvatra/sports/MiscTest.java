/*
 * Tests the About screen and the screens it opens, the Help page's choice of language, Feedback's
 * checks and sending, and the update check with its download and hand-off to the installer. The
 * update check works on a thread of its own and builds its dialogs and toasts there. Those tests
 * therefore poll with awaitCheck and read state through dialogText and toastOrEmpty, which return
 * "" until anything exists. Several tests change shared static state: URLConst fields, the default
 * Locale or the published update. Each restores it in a finally block so later tests start from
 * the usual values.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatra.sports.activity.AboutActivity;
import com.fenvatra.sports.activity.AgreementActivity;
import com.fenvatra.sports.activity.CheckForUpdatesActivity;
import com.fenvatra.sports.activity.FeekBackActivity;
import com.fenvatra.sports.activity.HelpActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.app.URLConst;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** About, Help, Feedback and the update check with the APK download. */
public class MiscTest extends AppTest {

	/**
	 * Waits for the update check's own thread (it builds its dialogs and toasts there) without running the main
	 * looper meanwhile: Robolectric's resources are not safe to load from two threads at once.
	 */
	private static void awaitCheck(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 30 s and fails with "timed out" past that.
		for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/** The message of the latest dialog; "" while none is built. */
	private static String dialogText() {
		try {
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
			return message.getText().toString();
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * The latest toast's text, or "" when none has been shown, so polling never fails on a missing
	 * toast.
	 */
	private static String toastOrEmpty() {
		return ShadowToast.getLatestToast() == null ? "" : StartAndTabsTest.toast();
	}

	@Test
	public void aboutShowsTheVersionAndOpensHelpFeedbackAgreementAndTheWeb() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version label reads V1.0.
		assertEquals("V1.0", StartAndTabsTest.text(a, R.id.text_banben));
		Object[][] screens = { { R.id.gnjs, HelpActivity.class }, { R.id.hlep_feedback, FeekBackActivity.class },
				{ R.id.about_info, AgreementActivity.class } };
		// Each row opens its screen, checked against the class name next reports.
		for (Object[] s : screens) {
			a.findViewById((Integer) s[0]).performClick();
			assertEquals(((Class<?>) s[1]).getName(), StartAndTabsTest.next(a));
		}
		a.findViewById(R.id.official_web).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The site link opens a VIEW intent on the base URL.
		assertEquals(URLConst.BASE_URL, web.getDataString());
	}

	@Test
	public void helpLoadsTheGuideInTheLanguageOfThePhone() {
		Locale before = Locale.getDefault();
		try {
			WebView page = (WebView) Robolectric.buildActivity(HelpActivity.class).setup().get().findViewById(R.id.about);
			// Under the default test locale the page gets language=1 added; under Traditional
			// Chinese (Taiwan) the bare help URL loads.
			assertEquals(URLConst.HLPE_URL + "language=1", shadowOf(page).getLastLoadedUrl());
			Locale.setDefault(Locale.TAIWAN);
			page = (WebView) Robolectric.buildActivity(HelpActivity.class).setup().get().findViewById(R.id.about);
			assertEquals(URLConst.HLPE_URL, shadowOf(page).getLastLoadedUrl());
		} finally {
			// The default locale is shared by every test, so it is put back.
			Locale.setDefault(before);
		}
	}

	@Test
	public void feedbackNeedsTextAndContactThenSendsAndCloses() {
		FeekBackActivity f = Robolectric.buildActivity(FeekBackActivity.class).setup().get();
		f.findViewById(R.id.btnSEND).performClick();
		// An empty message is refused with feedback_text1.
		assertEquals(f.getString(R.string.feedback_text1), StartAndTabsTest.toast());
		((EditText) f.findViewById(R.id.txtContent)).setText("  The map is slow  ");
		// Text alone, even padded with spaces, is refused with feedback_text7 while no contact is
		// given.
		f.findViewById(R.id.btnSEND).performClick();
		assertEquals(f.getString(R.string.feedback_text7), StartAndTabsTest.toast());
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.txt_qq)).setText("me@mail.test");
		// A contact is now set; the upload URL field is static, so it is saved here and restored
		// below.
		String saved = URLConst.FEEKBACK_UPLOAD;
		try {
			// Points the upload at a path the server lacks so the send fails.
			URLConst.FEEKBACK_UPLOAD = server.baseUrl() + "nowhere.php?";
			f.findViewById(R.id.btnSEND).performClick();
			// Waits until the dialog shown during the send closes.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			URLConst.FEEKBACK_UPLOAD = saved;
		}
		// A failed send toasts send_fail and keeps the screen open for another try.
		assertEquals(f.getString(R.string.send_fail), StartAndTabsTest.toast());
		assertFalse(f.isFinishing());
		f.findViewById(R.id.btnSEND).performClick();
		// With the usual URL the send succeeds, toasts feedback_text2 and closes the screen.
		waitFor(f::isFinishing);
		assertEquals(f.getString(R.string.feedback_text2), StartAndTabsTest.toast());
	}

	@Test
	public void updateCheckIsSilentAtStartAndSaysUpToDateWhenAsked() throws Exception {
		StartAndTabsTest.profile("70", "175");
		// Opening the main screen runs the update check without asking.
		StartAndTabsTest.main();
		// The startup check leaves indx at 0 and builds no dialog.
		awaitCheck(() -> CheckForUpdatesActivity.indx == 0);
		assertNull(ShadowDialog.getLatestDialog());

		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		a.findViewById(R.id.chech_update).performClick();
		// Asked from About, the check reports is_new_version with the current version 1.0 in
		// front.
		awaitCheck(() -> dialogText().contains(a.getString(R.string.is_new_version)));
		assertTrue(dialogText().startsWith(a.getString(R.string.current_version) + ":1.0"));
		// dialog_center closes that message.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_center).performClick();
	}

	@Test
	public void updateCheckReportsNoNetworkAndABadReply() throws Exception {
		String saved = URLConst.CHECK_FOR_UPDATE;
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		try {
			// With no active network the check stops at the network_errors toast.
			shadowOf(cm).setActiveNetworkInfo(null);
			a.findViewById(R.id.chech_update).performClick();
			awaitCheck(() -> a.getString(R.string.network_errors).equals(toastOrEmpty()));
			shadowOf(cm).setActiveNetworkInfo(online);
			// The help page is not a valid update reply, so the check toasts request_error.
			URLConst.CHECK_FOR_UPDATE = URLConst.HLPE_URL;
			a.findViewById(R.id.chech_update).performClick();
			awaitCheck(() -> a.getString(R.string.request_error).equals(toastOrEmpty()));
		} finally {
			URLConst.CHECK_FOR_UPDATE = saved;
		}
	}

	@Test
	public void aNewerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// Bytes fetched from the server's image folder are published as release code 2, name 2.0,
		// with their length and notes.
		String apkUrl = URLConst.IMAGE_URI + "__default.png";
		byte[] apk;
		try (InputStream in = new URL(apkUrl).openStream()) {
			apk = in.readAllBytes();
		}
		server.publishUpdate(2, "2.0", apkUrl, apk.length, "Faster sync");
		try {
			AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
			a.findViewById(R.id.chech_update).performClick();
			awaitCheck(() -> dialogText().contains("2.0"));
			// The offer's text ends with the release notes on their own line.
			assertTrue(dialogText().endsWith("\nFaster sync"));
			// Accepting starts the download.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
			Intent[] install = new Intent[1];
			waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, install[0].getAction());
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The file is named Sports plus the version name plus .apk and holds exactly the bytes
			// served.
			File file = new File(install[0].getData().getPath());
			assertEquals("Sports2.0.apk", file.getName());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			// The download leaves len at 100, and the notification's ticker reads update_end.
			assertEquals(100, CheckForUpdatesActivity.len);
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			assertEquals(a.getString(R.string.update_end), shadowOf(nm).getNotification(0).tickerText);

			// The same release now points at a file the server does not have.
			server.publishUpdate(2, "2.0", URLConst.IMAGE_URI + "missing.apk", apk.length, "Faster sync");
			// The old offer is kept so the wait below counts only a newly built offer.
			Dialog offer = ShadowDialog.getLatestDialog();
			a.findViewById(R.id.chech_update).performClick();
			awaitCheck(() -> ShadowDialog.getLatestDialog() != offer && dialogText().contains("2.0"));
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
			// A failed download toasts request_error and starts no installer.
			awaitCheck(() -> a.getString(R.string.request_error).equals(toastOrEmpty()));
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			// Clears the published release so later update checks find no newer one.
			server.publishUpdate(0, "", "", 1, "");
		}
	}
}
