/*
 * Robolectric tests that drive the account screens through their views against the test server,
 * which is reached with get. They check the result through toasts, the userinfo preferences,
 * recorded broadcasts and the activities started. Each test types into fields and clicks through
 * the small helpers at the end, then polls with waitFor where the screen answers only after a
 * server reply. Toast texts are read from the tips_msg view of each shown toast, so only tips
 * built on that layout are seen. completeProfile presets the local profile before a login when a
 * test checks that the profile is uploaded to the server or replaced from it.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.activity.AgreementActivity;
import com.fenvatra.sports.activity.ChangePwdActivity;
import com.fenvatra.sports.activity.ForgetPwdActivity;
import com.fenvatra.sports.activity.LoginActivity;
import com.fenvatra.sports.activity.MainActivity;
import com.fenvatra.sports.activity.PersonalDetailsActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.RegisterActivity;
import com.fenvatra.sports.activity.SexActivity;
import com.fenvatra.sports.app.URLConst;
import com.fenvatra.sports.service.ReportAddressService;
import com.fenvatra.sports.util.MD5;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Account jobs: e-mail and QQ/WeChat login, register, agreement, forgotten and changed password, logout. */
public class AccountTest extends AppTest {

	@Test
	public void registersOnTheRegisterScreenAndLogsInOnTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.not_user_register_now).performClick();
		assertTrue(login.isFinishing());
		RegisterActivity reg = start(login, RegisterActivity.class);
		// The domain has mixed case and a hyphen, which checks that such an address is accepted
		// and stored exactly as typed.
		String email = newEmail().replace("@mail.test", "@Mail.My-Club.biz");
		register(reg, email, "abc123", "abc123", true);
		waitFor(reg::isFinishing);
		String mid = userinfo().getString("mid", "");
		assertTrue(toasts().contains(str(R.string.registrater_successful)));
		assertEquals(email, userinfo().getString("username", ""));
		// The server record is matched on the exact JSON fragment, so the name must come back with
		// no change of case.
		assertTrue(get("export/user_info.php?uid=" + mid).contains("\"name\":\"" + email + "\""));

		// the server holds the account: the login screen logs it in, and the complete local profile goes up
		userinfo().edit().clear().commit();
		// The preferences were just cleared, so only this profile exists locally. Its weight of 61
		// is the value the last server check looks for.
		completeProfile("61");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, email, "abc123");
		waitFor(login::isFinishing);
		assertEquals(mid, userinfo().getString("mid", ""));
		// The password is kept as its MD5 hash. Type 0 marks an e-mail login; the third-party
		// logins further down store 1 and 2.
		assertEquals(MD5.getMd5Value("abc123"), userinfo().getString("pwd", ""));
		assertEquals("0", userinfo().getString("type", ""));
		assertTrue(toasts().contains(str(R.string.login_success)));
		assertTrue(broadcast("com.fenvatra.sports.loginok"));
		// The sync tip arrives after the login toast, so the test waits for it instead of
		// asserting at once.
		waitFor(() -> toasts().contains(str(R.string.userdata_synfinsh)));
		assertTrue(get("export/user_info.php?uid=" + mid).contains("\"weight\":\"61\""));
	}

	@Test
	public void loginRefusesEmptyFieldsUnknownUsersWrongPasswordsAndNoNetwork() {
		// Each refusal is tried on the same screen. The empty-field and offline cases are caught
		// before any request, so they are asserted at once. Unknown user and wrong password need
		// the server's reply, so the test waits for those.
		String email = newEmail();
		serverAccount(email, "abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, email, "");
		assertEquals(str(R.string.must_not_null), toast());
		logIn(login, newEmail(), "abc123");
		waitFor(() -> str(R.string.user_isnull).equals(toast()));
		logIn(login, email, "abc124");
		waitFor(() -> str(R.string.pwd_error).equals(toast()));
		offline();
		logIn(login, email, "abc123");
		// The connection is checked before anything is sent, so the tip shows at once. No mid is
		// stored and the screen stays open.
		assertEquals(str(R.string.network_errors), toast());
		assertEquals("", userinfo().getString("mid", ""));
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginMergesTheServerProfileOrAsksForOne() {
		// neither side has a profile: the sex screen asks for one, no loginok
		signIn(newEmail(), "abc123");
		// The type key appears once the login reply has been handled, so it marks the point at
		// which the started screen can be read.
		waitFor(() -> userinfo().contains("type"));
		assertEquals(SexActivity.class.getName(), shadowApp().getNextStartedActivity().getComponent().getClassName());
		assertFalse(broadcast("com.fenvatra.sports.loginok"));
		// With no profile on either side, the birth year is filled in locally as 1993.
		assertEquals("1993", userinfo().getString("birth", ""));

		// a complete server profile overwrites the local one
		String email = newEmail();
		get("export/user_modify.php?mid=" + serverAccount(email, "abc123") + "&pwd=" + MD5.getMd5Value("abc123")
				+ "&weight=70&height=180&feet_walk=60&feet_run=90&week=7000&month=30000&day=1000");
		// The server profile set just above (weight 70, week 7000, day 1000) must win over the
		// local weight of 55. The local keys zhou_mb and tian_mb receive the week and day targets.
		completeProfile("55");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, email, "abc123");
		waitFor(login::isFinishing);
		assertTrue(broadcast("com.fenvatra.sports.loginok"));
		assertEquals("70", userinfo().getString("weight", ""));
		assertEquals("7000", userinfo().getString("zhou_mb", ""));
		assertEquals("1000", userinfo().getString("tian_mb", ""));
	}

	@Test
	public void qqAndWechatLogInWithTheirOpenIdAndCancelShowsATip() {
		completeProfile("64");
		// The open id is built from newEmail, so each run makes a new server user. Only its qq-
		// prefix is checked later.
		Platform.setAccount(QQ.NAME, "qq-" + newEmail(), "tok1", "Nick");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvQq).performClick();
		waitFor(login::isFinishing);
		String mid = userinfo().getString("mid", "");
		assertTrue(userinfo().getString("openId", "").startsWith("qq-"));
		// A third-party login stores an empty pwd. The default x would show up if the key were
		// missing.
		assertEquals("", userinfo().getString("pwd", "x"));
		assertEquals("1", userinfo().getString("type", ""));
		// The profile upload after this login finishes in the background, so the server record is
		// polled until weight 64 appears.
		waitFor(() -> get("export/user_info.php?uid=" + mid).contains("\"weight\":\"64\""));

		// the server keeps the WeChat account: a second login gets the same mid
		String wx = "wx-" + newEmail();
		List<String> mids = new ArrayList<>();
		// Two logins with the same WeChat open id, each on a fresh login screen, must map to one
		// mid. That mid must differ from the QQ account's mid.
		for (int i = 0; i < 2; i++) {
			Platform.setAccount(Wechat.NAME, wx, "tok2", "Nick2");
			LoginActivity wechat = Robolectric.buildActivity(LoginActivity.class).setup().get();
			wechat.findViewById(R.id.weixin_login).performClick();
			waitFor(wechat::isFinishing);
			mids.add(userinfo().getString("mid", ""));
		}
		assertEquals(mids.get(0), mids.get(1));
		assertFalse(mids.get(0).equals(mid));
		assertEquals(wx, userinfo().getString("openId", ""));
		assertEquals("2", userinfo().getString("type", ""));

		// With both accounts cleared, authorisation fails and the screen shows the longin_cccc
		// tip. mid is blanked first, so the empty check afterwards proves nothing new was stored.
		Platform.setAccount(QQ.NAME, null, null, null);
		Platform.setAccount(Wechat.NAME, null, null, null);
		userinfo().edit().putString("mid", "").commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tvQq).performClick();
		waitFor(() -> str(R.string.longin_cccc).equals(toast()));
		assertEquals("", userinfo().getString("mid", ""));
		assertFalse(login.isFinishing());
	}

	@Test
	public void comingBackFromAnotherScreenShowsNoAuthorizationTip() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().findViewById(R.id.forget_pwd).performClick();
		// Pausing, visiting the forgotten-password screen and resuming acts out leaving and coming
		// back. The 1700 ms sleep and the idle give any delayed tip the time to appear before the
		// test checks that auth_error was never shown.
		login.pause();
		start(login.get(), ForgetPwdActivity.class).findViewById(R.id.title_back).performClick();
		login.resume();
		sleep(1700);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(toasts().contains(str(R.string.auth_error)));
	}

	@Test
	public void registerChecksItsRulesInOrder() {
		String taken = newEmail();
		serverAccount(taken, "abc123");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String[][] cases = {
				{ "x@mail.con", "abc", "abc", "0", str(R.string.Please_agree_to_agreement) },
				{ "", "abc123", "abc123", "1", str(R.string.must_not_null) },
				{ "x@mail.con", "abc123", "abc123", "1", str(R.string.Please_enter_a_valid_email_address) },
				{ "x@mail", "abc123", "abc123", "1", str(R.string.Please_enter_a_valid_email_address) },
				{ "x@mail.com", "abc12", "abc12", "1", str(R.string.Password_Length) },
				{ "x@mail.com", "abcdefghij1234567", "abcdefghij1234567", "1", str(R.string.Password_Length) },
				{ "x@mail.com", "abc_123", "abc_123", "1", str(R.string.Password_content) },
				{ "x@mail.com", "abc123", "abc124", "1", str(R.string.password_comparison) } };
		for (String[] c : cases) {
			register(reg, c[0], c[1], c[2], c[3].equals("1"));
			// The assertion message names the failing row by its address and password.
			assertEquals(c[0] + "/" + c[1], c[4], toast());
		}
		register(reg, taken, "abc123", "abc123", true);
		waitFor(() -> str(R.string.Email_has_been_registered).equals(toast()));
		// a refused request closes the dialog and says so; no register thread outlives its toast
		String saved = URLConst.EMAIL_REGISTER;
		URLConst.EMAIL_REGISTER = server.baseUrl() + "nowhere.php?";
		try {
			register(reg, newEmail(), "abc123", "abc123", true);
			waitFor(() -> str(R.string.request_error).equals(toast()));
		} finally {
			URLConst.EMAIL_REGISTER = saved;
		}
		// After the refusal the progress dialog must be closed. Once the looper has run 5 s ahead,
		// no thread whose class name starts with RegisterActivity's, nested classes included, may
		// still be alive.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(RegisterActivity.class.getName())));
		// Offline, the form is refused before any request: no mid is stored and the screen stays
		// open.
		offline();
		register(reg, newEmail(), "abc123", "abc123", true);
		assertEquals(str(R.string.network_errors), toast());
		assertEquals("", userinfo().getString("mid", ""));
		assertFalse(reg.isFinishing());

		// "log in now" opens the login screen and submits nothing
		int shown = toasts().size();
		reg.findViewById(R.id.isuser_login_now).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reg.isFinishing());
		assertEquals(shown, toasts().size());
	}

	@Test
	public void agreementOpensFromRegisterAndGoesBack() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The agreement link starts AgreementActivity without finishing the register screen. Back
		// on the agreement screen finishes only that screen.
		reg.findViewById(R.id.Check_the_agreement).performClick();
		AgreementActivity agreement = start(reg, AgreementActivity.class);
		assertEquals(str(R.string.both_agreement), text(agreement, R.id.title_txt));
		agreement.findViewById(R.id.title_back).performClick();
		assertTrue(agreement.isFinishing());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordIsSentForKnownAddressesOnly() {
		// A hyphenated, mixed-case domain must pass the address check of the reset screen too.
		String email = newEmail().replace("@", "@Run-Club.");
		signIn(email, "abc123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd).performClick();
		ForgetPwdActivity forget = start(login, ForgetPwdActivity.class);
		reset(forget, "");
		assertEquals(str(R.string.email_not_null), toast());
		reset(forget, "x@mail");
		assertEquals(str(R.string.Please_enter_a_valid_email_address), toast());
		reset(forget, newEmail());
		waitFor(() -> str(R.string.negation_email).equals(toast()));
		// An unknown address is refused and leaves the signed-in account as it was.
		assertFalse(userinfo().getString("mid", "").isEmpty());

		reset(forget, email);
		waitFor(forget::isFinishing);
		assertEquals(str(R.string.reset_password_email), toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
		// A reset for a known address logs the user out. Each key defaults to x when missing, so
		// the joined string is empty only if mid, pwd and username are all present and empty.
		assertEquals("", userinfo().getString("mid", "x") + userinfo().getString("pwd", "x") + userinfo().getString("username", "x"));
	}

	@Test
	public void changePasswordFromPersonalDetailsChecksItsRulesAndLogsInAnew() {
		String email = newEmail();
		String mid = signIn(email, "abc123");
		PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
		View button = details.findViewById(R.id.change_pwd);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		ChangePwdActivity change = start(details, ChangePwdActivity.class);
		// Each row holds the current, new and repeated password and the expected tip. A new
		// password that breaks the content or length rule gets both rule texts joined by a
		// newline.
		String[][] cases = {
				{ "abc124", "abc456", "abc456", str(R.string.pwd_error) },
				{ "abc123", "abc123", "abc123", str(R.string.newpwd_nowpwd_same) },
				{ "abc123", "abc456", "abc457", str(R.string.pwd_disagree) },
				{ "abc123", "abc_456", "abc_456", str(R.string.Password_content) + "\n" + str(R.string.Password_Length) },
				{ "abc123", "abc45", "abc45", str(R.string.Password_content) + "\n" + str(R.string.Password_Length) } };
		for (String[] c : cases) {
			changePwd(change, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		// A non-empty openId marks a third-party account, which may not change its password. The
		// key is blanked again afterwards so the real change can go ahead.
		userinfo().edit().putString("openId", "qq1").commit();
		changePwd(change, "abc123", "abc456", "abc456");
		assertEquals(str(R.string.otheruser_notpwd), toast());
		userinfo().edit().putString("openId", "").commit();

		changePwd(change, "abc123", "abc456", "abc456");
		waitFor(change::isFinishing);
		assertEquals(str(R.string.change_succeed), toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		// Success stores the new hash but clears mid, so the user has to log in again. Signing in
		// with the new password must bring back the same mid.
		assertEquals(MD5.getMd5Value("abc456"), userinfo().getString("pwd", ""));
		assertEquals("", userinfo().getString("mid", "x"));
		assertEquals(mid, signIn(email, "abc456"));
	}

	@Test
	public void myselfLogoutAsksThenClearsTheAccount() {
		completeProfile("60");
		String email = newEmail();
		get("export/friend_add.php?mid=" + serverAccount(newEmail(), "abc123") + "&fid=" + serverAccount(email, "abc123"));
		// The friend_add sent just before, from another new account to this one, gives the message
		// dot something to show before the logout.
		signIn(email, "abc123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dot turns visible only after the main screen has loaded its data, so the test waits
		// for it.
		waitFor(() -> main.findViewById(R.id.message_dots).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.more_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View exit = main.findViewById(R.id.exit_login);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		// Logging out must leave mid, pwd and openId present but empty; the x defaults show up
		// otherwise.
		assertEquals("", userinfo().getString("mid", "x") + userinfo().getString("pwd", "x") + userinfo().getString("openId", "x"));
		assertEquals(str(R.string.exit_succ), toast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_name).getVisibility());
		assertEquals(View.GONE, exit.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.message_dots).getVisibility());
		// Logout also stops the address-report service.
		assertEquals(ReportAddressService.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void loginAndLogoutBroadcastsShowAndHideTheDots() {
		completeProfile("60");
		String email = newEmail();
		String mid = serverAccount(email, "abc123");
		get("export/friend_add.php?mid=" + serverAccount(newEmail(), "abc123") + "&fid=" + mid + "&note=hi");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before any login there are no counts, so the dot starts hidden.
		assertEquals(View.GONE, main.findViewById(R.id.message_dots).getVisibility());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, email, "abc123");
		// the login thread sends loginok before it stores the counts: let it finish before the broadcast is handled
		for (long end = System.currentTimeMillis() + 30000; userinfo().getString("pwd", "").isEmpty();) {
			// Polls the stored pwd every 10 ms. The assertion fails the test if 30 s pass without
			// it being written.
			assertTrue(System.currentTimeMillis() < end);
			sleep(10);
		}
		waitFor(() -> main.findViewById(R.id.message_dots).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.find_dots).getVisibility());
		// The friend dot is checked after the rank tab is opened.
		main.findViewById(R.id.rank_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.friend_dots).getVisibility());

		PersonalDetailsActivity details = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
		// A logout from the personal details screen must reach the main screen that is already
		// open, hiding all three dots there.
		details.findViewById(R.id.exit_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(details.isFinishing());
		assertEquals("", userinfo().getString("mid", "x") + userinfo().getString("pwd", "x"));
		assertEquals(View.GONE, main.findViewById(R.id.message_dots).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.find_dots).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.friend_dots).getVisibility());
		// The stop request names the service by package and action, not by component.
		Intent stopped = shadowApp().getNextStoppedService();
		assertEquals(app().getPackageName(), stopped.getPackage());
		assertEquals("com.fenvatra.sports.service.ReportAddressService", stopped.getAction());
	}

	/** Registers an account on the server as the register screen sends it; its mid. */
	private static String serverAccount(String email, String pwd) {
		// Registers straight through the server's reg_email page and pulls the digits of the mid
		// field out of the JSON text. If the pattern does not match, replaceAll returns the whole
		// response unchanged.
		return get("export/reg_email.php?email=" + enc(email) + "&pwd=" + MD5.getMd5Value(pwd)).replaceAll(".*\"mid\":\"(\\d+)\".*", "$1");
	}

	private static void sleep(long ms) {
		// Rethrows the interrupt as an unchecked exception so callers need no throws clause.
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	private static ShadowApplication shadowApp() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	private static String str(int id) {
		return app().getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The messages of the tips shown so far. */
	private static List<String> toasts() {
		List<String> l = new ArrayList<>();
		// Walks a copy of the shown-toast list and reads each text from the tips_msg view of the
		// toast's custom layout.
		for (Toast t : new ArrayList<>(shadowApp().getShownToasts())) {
			l.add(((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString());
		}
		return l;
	}

	private static String toast() {
		List<String> l = toasts();
		// Null when no toast has been shown yet; otherwise the last one.
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	private static boolean broadcast(String action) {
		// Searches every broadcast the shadow application has recorded, so one sent by an earlier
		// step of the same test also counts.
		for (Intent i : shadowApp().getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The activity that from started last, built and shown. */
	private static <T extends Activity> T start(Activity from, Class<T> type) {
		// Takes the next queued start and fails unless it names the expected class. It then builds
		// that activity from the same intent, so the screen receives its extras.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void completeProfile(String weight) {
		// Presets a full local profile. Only the weight varies, so each test can find its own
		// value on the server.
		userinfo().edit().putString("weight", weight).putString("height", "170").putString("feet_walk", "60")
				.putString("feet_run", "80").putString("zhou_mb", "70000").putString("yue_mb", "300000")
				.putString("tian_mb", "10000").commit();
	}

	private static void offline() {
		// With no active network, the app's connectivity check reports offline from here on.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void logIn(Activity login, String email, String pwd) {
		type(login, R.id.user_email, email);
		type(login, R.id.user_pwd, pwd);
		login.findViewById(R.id.now_login).performClick();
	}

	/**
	 * The agreement box is set on every call because a reused register screen would otherwise keep
	 * the previous row's tick.
	 */
	private static void register(Activity reg, String email, String pwd, String again, boolean agree) {
		type(reg, R.id.register_email, email);
		type(reg, R.id.register_pwd, pwd);
		type(reg, R.id.again_register_pwd, again);
		((CheckBox) reg.findViewById(R.id.is_agree)).setChecked(agree);
		reg.findViewById(R.id.register_now).performClick();
	}

	private static void reset(Activity forget, String email) {
		type(forget, R.id.reset_email, email);
		forget.findViewById(R.id.reset_pwd_now).performClick();
	}

	private static void changePwd(Activity change, String now, String pwd, String again) {
		type(change, R.id.now_pwd, now);
		type(change, R.id.new_pwd, pwd);
		type(change, R.id.again_new_pwd, again);
		change.findViewById(R.id.change_pwd_ok).performClick();
	}
}
