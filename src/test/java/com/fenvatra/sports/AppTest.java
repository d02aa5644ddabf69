package com.fenvatra.sports;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.fenvatra.sports.activity.LoginActivity;
import com.fenvatra.sports.activity.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Base of the app's tests: the replacement server runs on a free port of this machine and the app points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger SEQ = new AtomicInteger();
	/** The running replacement server. */
	protected static StubServer server;

	static {
		// One server for each Robolectric sandbox (class loader), set before the app's URLConst loads in it.
		server = StubServer.start(0);
		System.setProperty("sports.base_url", server.baseUrl());
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Ends the threads that the app runs a Looper on (update check, login), so that none works into the next test. */
	@After
	public void quitBackgroundLoopers() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) looper.quit();
		}
	}

	protected static SharedPreferences userinfo() {
		return app().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** Runs the main looper while Volley, AsyncTasks and threads work, until the condition holds (30 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** The server's answer to a GET on BASE_URL + path (for setting up and checking what the server holds). */
	protected static String get(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				return s.hasNext() ? s.next() : "";
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static String enc(String s) {
		try { return URLEncoder.encode(s, "UTF-8"); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** A new e-mail address for an account no other test uses. */
	protected static String newEmail() {
		return "user" + SEQ.incrementAndGet() + "x" + System.nanoTime() + "@mail.test";
	}

	/** The lowercase hex MD5 of a password, as the server holds it. */
	protected static String md5(String pwd) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registers an account on the server with the password's MD5 and logs it in through LoginActivity, which must
	 * send the same hash.
	 */
	protected static String signIn(String email, String pwd) {
		get("export/reg_email.php?email=" + enc(email) + "&pwd=" + md5(pwd));
		userinfo().edit().putString("mid", "").putString("pwd", "").commit();
		Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.user_email)).setText(email);
		((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
		login.findViewById(R.id.now_login).performClick();
		waitFor(() -> !userinfo().getString("mid", "").isEmpty() && !userinfo().getString("pwd", "").isEmpty()
				&& login.isFinishing() && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		return userinfo().getString("mid", "");
	}
}
