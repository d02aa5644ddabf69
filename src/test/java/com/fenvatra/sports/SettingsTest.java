/*
 * Exercises the Me tab and the profile screens: personal details, nickname, avatar from the
 * gallery or camera, the five-step profile wizard, weight recording, privacy switches and offline
 * maps. account() registers a user with a full profile on the test server and signs in, and info()
 * and flags() read back what the server holds, so tests compare screen, local userinfo and server.
 * Screens are followed as the app starts them: next() and forResult() pop intents from the
 * Robolectric shadow until the wanted one. Lost network is simulated by setting the active network
 * info to null, and toast() reads the custom toast's tips_msg text after idling the main looper.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.sports.activity.AddWeight;
import com.fenvatra.sports.activity.BaiduOfflineMapActivity;
import com.fenvatra.sports.activity.BirthDayActivity;
import com.fenvatra.sports.activity.DataActivity;
import com.fenvatra.sports.activity.HeightActivity;
import com.fenvatra.sports.activity.MainActivity;
import com.fenvatra.sports.activity.PersonSetActivity;
import com.fenvatra.sports.activity.PersonalDetailsActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SexActivity;
import com.fenvatra.sports.activity.WeightActivity;
import com.fenvatra.sports.util.MD5;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class SettingsTest extends AppTest {
	/**
	 * Only its MD5 goes to the server; the same hash is later used to change the password there.
	 */
	private static final String PWD = "secret1";

	/** Registers an account whose profile is complete on the server, then signs in; gives its mid. */
	private static String account() throws Exception {
		// The profile set here is what later tests read back: name Ann, weight 62, birth year
		// 1985, week target 15000 and running stride 90.
		String email = newEmail(), md5 = MD5.getMd5Value(PWD);
		String mid = new JSONObject(get("export/reg_email.php?email=" + enc(email) + "&pwd=" + md5)).getString("mid");
		get("export/user_modify.php?mid=" + mid + "&pwd=" + md5 + "&name=Ann&sex=0&birth=1985-1-1&weight=62&height=168"
				+ "&feet_walk=60&feet_run=90&week=15000&month=70000&day=2500");
		String signedIn = signIn(email, PWD);
		waitFor(() -> !userinfo().getString("pwd", "").isEmpty()); // the login thread stores pwd last
		return signedIn;
	}

	private static JSONObject info(String mid) throws Exception {
		return new JSONObject(get("export/user_info.php?mid=" + mid + "&uid=" + mid));
	}

	/** The next activity that a started, of the given class (others that it started are skipped). */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity a, Class<T> type) {
		// Skips started activities of other classes; once the queue runs dry the assertion fails
		// naming the missing screen. The match is built and set up, so its onCreate has run.
		Intent i;
		do {
			i = shadowOf(a).getNextStartedActivity();
			assertNotNull(type.getSimpleName() + " not started", i);
		} while (!type.getName().equals(i.getComponent().getClassName()));
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static String toast() {
		// Idling first lets a toast posted from a background answer appear; with no toast this
		// gives "".
		shadowOf(Looper.getMainLooper()).idle();
		Toast t = ShadowToast.getLatestToast();
		return t == null ? "" : ((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Activity meTab() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// more_img switches MainActivity to the Me tab.
		main.findViewById(R.id.more_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void personalDetailsShowProfile() throws Exception {
		String mid = account();
		Activity main = meTab();
		assertEquals("Ann", text(main, R.id.user_name));
		main.findViewById(R.id.login_in).performClick();
		PersonalDetailsActivity d = next(main, PersonalDetailsActivity.class);
		waitFor(() -> !text(d, R.id.userweight).isEmpty());
		assertEquals("Ann", text(d, R.id.change_username));
		// The displayed UID is mid plus 12593; mid 7 would show "UID:12600".
		assertEquals("UID:" + (Integer.parseInt(mid) + 12593), text(d, R.id.show_id));
		assertTrue(text(d, R.id.userweight).startsWith("62"));
		assertTrue(text(d, R.id.userbirthday).startsWith("1985"));
		assertTrue(text(d, R.id.user_weektarget_dail).startsWith("15000"));
		// The face image shown is 64 px wide.
		assertEquals(64, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.change_face)).getDrawable()).getBitmap().getWidth());
		d.findViewById(R.id.set_person).performClick();
		assertEquals("com.fenvatra.sports.activity.SexActivity", shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changeNickname() throws Exception {
		String mid = account();
		Activity main = meTab();
		// The new name is stored locally, shown on the Me tab and saved on the server, while the
		// server's weight stays 62.
		main.findViewById(R.id.change_user_name).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText("Bea Lin");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Bea Lin".equals(userinfo().getString("username", "")));
		assertEquals("Bea Lin", text(main, R.id.user_name));
		assertEquals("Bea Lin", info(mid).getString("name"));
		assertEquals("62", info(mid).getString("weight"));
	}

	@Test
	public void nicknameChecks() throws Exception {
		PersonalDetailsActivity d = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
		// Signed out, both the name and the face ask to log in first.
		d.findViewById(R.id.change_username).performClick();
		assertEquals(d.getString(R.string.please_login), toast());
		d.findViewById(R.id.change_face).performClick();
		assertEquals(d.getString(R.string.please_login), toast());
		account();
		PersonalDetailsActivity e = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
		// An empty name is refused; offline, the rename fails with network_errors and the stored
		// name stays Ann.
		assertEquals(d.getString(R.string.context_not_null), rename(e, ""));
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(d.getString(R.string.network_errors), rename(e, "Cy"));
		assertEquals("Ann", userinfo().getString("username", ""));
	}

	private static String rename(Activity a, String name) {
		// Opens the rename dialog, types name, confirms and gives the toast shown.
		a.findViewById(R.id.change_username).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dlg).getView()).setText(name);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return toast();
	}

	/** The next intent that a started for a result with the given action. */
	private static Intent forResult(Activity a, String action) {
		// Pops for-result starts in order, discarding any whose action differs.
		Intent i;
		do {
			i = shadowOf(a).getNextStartedActivityForResult().intent;
		} while (!action.equals(i.getAction()));
		return i;
	}

	private static void crop(Activity a, Uri expected, Bitmap picked) {
		// The crop must be asked for on the chosen image's uri; the reply hands picked back as the
		// "data" extra.
		Intent crop = forResult(a, "com.android.camera.action.CROP");
		assertEquals(expected, crop.getData());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
	}

	/** A small photo saved in f, as the gallery or the camera leaves it. */
	private static Bitmap photo(File f) throws Exception {
		// A 40 × 40 red JPEG; the decoded copy is returned because the screen is expected to show
		// exactly the bitmap the crop hands back.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	/** Picks a photo in the gallery for the face and crops it; gives the cropped bitmap. */
	private static Bitmap pickFace(Activity d) throws Exception {
		d.findViewById(R.id.change_face).performClick();
		// Item 0 of the chooser is the gallery; the picked file lives in the app's cache
		// directory.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = forResult(d, Intent.ACTION_GET_CONTENT);
		File f = new File(app().getCacheDir(), "pic.jpg");
		Bitmap picked = photo(f);
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		crop(d, Uri.fromFile(f), picked);
		return picked;
	}

	@Test
	public void changeAvatarFromGallery() throws Exception {
		String mid = account();
		PersonalDetailsActivity d = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
		waitFor(() -> !text(d, R.id.userweight).isEmpty());
		Bitmap picked = pickFace(d);
		// TeamSetActivity_text5 marks the upload done; the face name stored locally is the
		// server's, and its big image is served.
		waitForToast(d.getString(R.string.TeamSetActivity_text5));
		String face = userinfo().getString("face", "");
		assertEquals(picked, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.change_face)).getDrawable()).getBitmap());
		assertEquals(face, info(mid).getString("face"));
		assertTrue(get("member/faces/big/" + face).length() > 0);
	}

	/** The phone's media store as far as the platform asks it: a camera output file is scanned to its own uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers every call the same way: the file at path arg comes back as an EXTRA_STREAM uri.
		 * The other operations answer empty.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void changeAvatarByCameraFromMeTab() throws Exception {
		String mid = account();
		// Makes MediaScanner answer under the media authority before the camera flow runs.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		Activity main = meTab();
		// With external storage removed, the camera option is refused with TeamSetActivity_text3.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main.findViewById(R.id.user_head).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_dialog_item2).performClick();
		assertEquals(main.getString(R.string.TeamSetActivity_text3), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.findViewById(R.id.user_head).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.my_dialog_item2).performClick();
		// The camera result comes back with no data; the photo is read from the EXTRA_OUTPUT file,
		// which the crop request must then point at.
		Intent shot = forResult(main, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap taken = photo(new File(out.getPath()));
		shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
		crop(main, out, taken);
		waitForToast(main.getString(R.string.TeamSetActivity_text5));
		assertEquals(userinfo().getString("face", ""), info(mid).getString("face"));
		assertEquals(taken, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_head)).getDrawable()).getBitmap());
	}

	@Test
	public void avatarRefusedByServer() throws Exception {
		String mid = account();
		get("export/user_rpwd.php?mid=" + mid + "&pwd=" + MD5.getMd5Value(PWD) + "&npwd=" + MD5.getMd5Value("changed"));
		// With the password changed on the server behind the app, the avatar upload fails:
		// TeamSetActivity_text6 appears and the face stays "__default.png".
		PersonalDetailsActivity d = Robolectric.buildActivity(PersonalDetailsActivity.class).setup().get();
		pickFace(d);
		waitForToast(d.getString(R.string.TeamSetActivity_text6));
		assertEquals("__default.png", userinfo().getString("face", ""));
	}

	/** Drags a ruler to offset x or y (px), lifts the finger and lets it settle. */
	private static void ruler(Activity a, int id, int x, int y) {
		// Scrolls to an absolute offset, not by a delta; the 500 ms idle lets the ruler settle and
		// report its value.
		View v = a.findViewById(id);
		v.scrollTo(x, y);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void profileWizard() throws Exception {
		String mid = account();
		Activity set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		set.findViewById(R.id.person_set_layout).performClick();
		Activity sex = next(set, SexActivity.class);
		// Signed in, the wizard hides its log-in link.
		assertEquals(View.GONE, sex.findViewById(R.id.login_in_now).getVisibility());
		sex.findViewById(R.id.man).performClick();
		Activity weight = next(sex, WeightActivity.class);
		// The weight ruler starts at the profile's 62; x 350 reads 75, height y 530 reads 135,
		// birthday x 462 reads 1995.
		assertEquals("62", text(weight, R.id.weight_value));
		ruler(weight, R.id.weight_scrollview, 350, 0);
		assertEquals("75", text(weight, R.id.weight_value));
		weight.findViewById(R.id.weight_next).performClick();
		Activity height = next(weight, HeightActivity.class);
		ruler(height, R.id.height_scrollview, 0, 530);
		assertEquals("135", text(height, R.id.height_value));
		height.findViewById(R.id.height_next).performClick();
		Activity birth = next(height, BirthDayActivity.class);
		ruler(birth, R.id.weight_scrollview, 462, 0);
		assertEquals("1995", text(birth, R.id.weight_value));
		birth.findViewById(R.id.birth_next).performClick();
		Activity data = next(birth, DataActivity.class);
		// Running stride 90 is prefilled from the server profile.
		assertEquals("90", text(data, R.id.userrun_walk));
		((EditText) data.findViewById(R.id.user_daytarget)).setText("3000");
		data.findViewById(R.id.data_finsh).performClick();
		waitFor(data::isFinishing);
		assertEquals(data.getString(R.string.userdata_synfinsh), toast());
		// Finishing syncs the profile, shows userdata_synfinsh and closes every wizard screen.
		assertTrue(sex.isFinishing() && weight.isFinishing() && height.isFinishing() && birth.isFinishing());
		// tian_mb holds the day target; on the server man is sex "1" and the birth year is stored
		// as "1995-1-1".
		assertEquals("3000", userinfo().getString("tian_mb", ""));
		assertEquals("75", userinfo().getString("weight", ""));
		JSONObject u = info(mid);
		assertEquals("1", u.getString("sex"));
		assertEquals("75", u.getString("weight"));
		assertEquals("135", u.getString("height"));
		assertEquals("1995-1-1", u.getString("birth"));
	}

	private static Activity dataStep() {
		// Starts the last step directly, with the extras the earlier steps hand on.
		Intent i = new Intent(app(), DataActivity.class).putExtra("sex", "0").putExtra("weight", "55")
				.putExtra("height", "160").putExtra("birth", "2000");
		return Robolectric.buildActivity(DataActivity.class, i).setup().get();
	}

	/**
	 * Sets one field, presses finish and gives the toast shown.
	 */
	private static String finish(Activity data, int field, String value) {
		((EditText) data.findViewById(field)).setText(value);
		data.findViewById(R.id.data_finsh).performClick();
		return toast();
	}

	@Test
	public void wizardChecksAndLocalSave() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Signed out, MainActivity opens the wizard itself, with the log-in link visible.
		Activity sex = next(main, SexActivity.class);
		assertEquals(View.VISIBLE, sex.findViewById(R.id.login_in_now).getVisibility());
		sex.findViewById(R.id.woman).performClick();
		Activity step = next(sex, WeightActivity.class);
		step.findViewById(R.id.weight_next).performClick();
		step = next(step, HeightActivity.class);
		step.findViewById(R.id.height_next).performClick();
		step = next(step, BirthDayActivity.class);
		step.findViewById(R.id.birth_next).performClick();
		Activity data = next(step, DataActivity.class);
		// Untouched steps keep their defaults (weight 60, height 170, birth 1990); a woman's
		// running stride starts at 80.
		assertEquals("80", text(data, R.id.userrun_walk));
		assertEquals(data.getString(R.string.context_not_null), finish(data, R.id.user_monthtarget, ""));
		((EditText) data.findViewById(R.id.user_monthtarget)).setText("60000");
		// Tried bounds: running stride 19 fails and 200 passes; walking stride 201 and 9 fail and
		// 10 passes; a week target of 0 fails.
		assertEquals(data.getString(R.string.inptu_error), finish(data, R.id.userrun_walk, "19"));
		assertEquals(data.getString(R.string.inptu_error), finish(data, R.id.userfeet_walk, "201"));
		((EditText) data.findViewById(R.id.userrun_walk)).setText("200");
		assertEquals(data.getString(R.string.inptu_error), finish(data, R.id.userfeet_walk, "9"));
		((EditText) data.findViewById(R.id.userfeet_walk)).setText("10");
		assertEquals(data.getString(R.string.inptu_error), finish(data, R.id.user_weektarget, "0"));
		// Nothing is saved while any check fails.
		assertTrue(!data.isFinishing() && userinfo().getString("weight", "").isEmpty());
		((EditText) data.findViewById(R.id.user_weektarget)).setText("7000");
		data.findViewById(R.id.data_finsh).performClick();
		// Once valid, the data step closes the wizard back through the sex step and saves every
		// value locally.
		assertTrue(data.isFinishing() && sex.isFinishing());
		assertEquals("0", userinfo().getString("sex", ""));
		assertEquals("60", userinfo().getString("weight", ""));
		assertEquals("170", userinfo().getString("height", ""));
		assertEquals("1990", userinfo().getString("birth", ""));
		assertEquals("7000", userinfo().getString("zhou_mb", ""));
		assertEquals("200", userinfo().getString("feet_run", ""));
	}

	@Test
	public void wizardOfflineClosesAndSavesLocally() throws Exception {
		account();
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity data = dataStep();
		// Offline the step still closes and keeps the values locally, showing network_errors.
		data.findViewById(R.id.data_finsh).performClick();
		assertEquals(data.getString(R.string.network_errors), toast());
		assertTrue(data.isFinishing());
		assertEquals("55", userinfo().getString("weight", ""));
	}

	/** Drags a picker by rows (positive: to later items) and lifts the finger. */
	private static void pick(Activity a, int id, int rows) {
		View v = a.findViewById(id);
		// One row is a fifth of the view height, and positive rows give a negative dy, an upward
		// drag; 22 rows on a 500 px view move 2200 px.
		float dy = -rows * v.getHeight() / 5f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
	}

	@Test
	public void recordWeight() throws Exception {
		String mid = account();
		Activity main = meTab();
		main.findViewById(R.id.change_user_weight).performClick();
		Activity add = next(main, AddWeight.class);
		// From the default 50.5, these two drags land on 72.
		pick(add, R.id.minute_pv, 22);
		pick(add, R.id.second_pv, -5);
		add.findViewById(R.id.ok).performClick();
		waitFor(add::isFinishing);
		assertEquals("72", userinfo().getString("weight", ""));
		assertEquals("72", info(mid).getString("weight"));
		assertEquals(add.getString(R.string.change_succeed), toast());
		assertTrue(shadowOf((Application) app()).getBroadcastIntents().stream().anyMatch(i -> "com.fenvatra.sports.update".equals(i.getAction())));
		// the answer that comes after the user has left the screen is still kept
		org.robolectric.android.controller.ActivityController<AddWeight> left = Robolectric.buildActivity(AddWeight.class).setup();
		// OK sends the untouched default 50.5; the screen is then paused and stopped before the
		// answer arrives.
		left.get().findViewById(R.id.ok).performClick();
		left.pause().stop();
		waitFor(left.get()::isFinishing);
		assertEquals("50.5", userinfo().getString("weight", ""));
	}

	@Test
	public void weightDefaultsAndErrors() throws Exception {
		Activity add = Robolectric.buildActivity(AddWeight.class).setup().get();
		// Signed out, OK gives geting_error; signed in, OK with untouched pickers saves 50.5.
		add.findViewById(R.id.ok).performClick();
		waitForToast(add.getString(R.string.geting_error));
		String mid = account();
		add = Robolectric.buildActivity(AddWeight.class).setup().get();
		add.findViewById(R.id.ok).performClick();
		waitFor(add::isFinishing);
		assertEquals("50.5", info(mid).getString("weight"));
		// Kept so the network can be brought back later.
		android.net.NetworkInfo online = app().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		add = Robolectric.buildActivity(AddWeight.class).setup().get();
		pick(add, R.id.minute_pv, 22);
		pick(add, R.id.second_pv, -5);
		add.findViewById(R.id.ok).performClick();
		// Offline the screen stays open with network_errors.
		assertEquals(add.getString(R.string.network_errors), toast());
		assertTrue(!add.isFinishing());
		// OK again sends what the pickers still show, not the defaults
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
		add.findViewById(R.id.ok).performClick();
		waitFor(add::isFinishing);
		assertEquals("72", info(mid).getString("weight"));
	}

	private static int image(Activity a, int id) {
		// The resource id the shown drawable was built from, which tells the opend and no_opend
		// images apart.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static JSONObject flags(String mid) throws Exception {
		// friend_info for a user's own id carries that user's privacy flags.
		return new JSONObject(get("export/friend_info.php?mid=" + mid + "&fid=" + mid));
	}

	@Test
	public void privacySwitches() throws Exception {
		String mid = account();
		Activity main = meTab();
		main.findViewById(R.id.person_set).performClick();
		Activity set = next(main, PersonSetActivity.class);
		// The flags are fetched on opening; their arrival in userinfo means the images have been
		// set.
		waitFor(() -> userinfo().contains("frq_flag"));
		assertEquals(R.drawable.no_opend, image(set, R.id.is_automatic_approval));
		// Switching on needs no confirmation; switching off asks are_you_isopen first.
		set.findViewById(R.id.is_automatic_approval).performClick();
		waitFor(() -> "1".equals(userinfo().getString("frq_flag", "")));
		assertEquals(R.drawable.opend, image(set, R.id.is_automatic_approval));
		assertEquals("1", flags(mid).getString("frq_flag"));
		set.findViewById(R.id.is_automatically_open).performClick();
		waitFor(() -> "1".equals(userinfo().getString("frp_flag", "")));
		assertEquals("1", flags(mid).getString("frp_flag"));
		set.findViewById(R.id.is_automatic_approval).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(set.getString(R.string.are_you_isopen), ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		ask.findViewById(R.id.dialog_yes).performClick();
		waitFor(() -> "0".equals(userinfo().getString("frq_flag", "")));
		assertEquals(R.drawable.no_opend, image(set, R.id.is_automatic_approval));
		assertEquals("0", flags(mid).getString("frq_flag"));
		set.findViewById(R.id.is_automatically_open).performClick();
		// Answering no leaves the switch on locally and on the server; the idle gives any request
		// time to land before the check.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_no).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.opend, image(set, R.id.is_automatically_open));
		assertEquals("1", flags(mid).getString("frp_flag"));
	}

	@Test
	public void privacySwitchesOfflineShowCachedFlags() {
		// Offline, the screen shows network_errors and draws the switches from the cached flags: 0
		// off, 1 on.
		userinfo().edit().putString("mid", "1").putString("frq_flag", "0").putString("frp_flag", "1").commit();
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity set = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		assertEquals(set.getString(R.string.network_errors), toast());
		assertEquals(R.drawable.no_opend, image(set, R.id.is_automatic_approval));
		assertEquals(R.drawable.opend, image(set, R.id.is_automatically_open));
	}

	/** The row at index of a list on the screen. */
	private static View row(Activity a, int list, int index) {
		// Reads laid-out children of a list or layout, so index counts rows on screen.
		return ((ViewGroup) a.findViewById(list)).getChildAt(index);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void offlineMaps() {
		// The offline map screen works with no network at all.
		userinfo().edit().putString("mid", "1").putString("weight", "62").putString("height", "168").commit();
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity main = meTab();
		main.findViewById(R.id.person_set).performClick();
		Activity set = next(main, PersonSetActivity.class);
		set.findViewById(R.id.offline_map).performClick();
		Activity maps = next(set, BaiduOfflineMapActivity.class);
		assertEquals(maps.getString(R.string.offline_map), text(maps, R.id.title_txt));
		// Beijing is first among hot cities, Guangdong fourth in the full list, and the sixth
		// full-list row shows a 52.5M size.
		assertEquals("Beijing", text(row(maps, R.id.hotcitylist, 0), R.id.item_name));
		assertEquals("Guangdong", text(row(maps, R.id.allcitylist, 3), R.id.item_name));
		assertEquals("52.5M", text(row(maps, R.id.allcitylist, 5), R.id.item_size));
		EditText city = (EditText) maps.findViewById(R.id.city);
		// A search with no match shows a single not_found_city row; matching ignores case, so
		// "SHEN" finds Shenzhen at row 1.
		city.setText("atlantis");
		assertEquals(maps.getString(R.string.not_found_city), ((TextView) row(maps, R.id.searchcitylist, 0)).getText().toString());
		city.setText("SHEN");
		assertEquals("Shenzhen", text(row(maps, R.id.searchcitylist, 1), R.id.item_name));
		// Shenzhen is queued from the search, then Beijing from the hot list once the search is
		// cleared.
		row(maps, R.id.searchcitylist, 1).performClick();
		city.setText("");
		row(maps, R.id.hotcitylist, 0).performClick();
		// One city downloads at a time: Beijing waits for Shenzhen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2250));
		assertEquals("Shenzhen", text(row(maps, R.id.localmaplist, 0), R.id.item_download));
		assertEquals(maps.getString(R.string.is_downing), text(row(maps, R.id.localmaplist, 0), R.id.update));
		assertEquals("40%", text(row(maps, R.id.localmaplist, 0), R.id.ratio));
		assertEquals(maps.getString(R.string.wait_to_download), text(row(maps, R.id.localmaplist, 1), R.id.update));
		// Opening the row's controls and pressing load pauses Shenzhen; meanwhile Beijing
		// downloads to 100%.
		row(maps, R.id.localmaplist, 0).findViewById(R.id.layout_download_city).performClick();
		row(maps, R.id.localmaplist, 0).findViewById(R.id.button_load).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(maps.getString(R.string.pause_to_download), text(row(maps, R.id.localmaplist, 0), R.id.update));
		assertEquals("40%", text(row(maps, R.id.localmaplist, 0), R.id.ratio));
		assertEquals(maps.getString(R.string.is_new), text(row(maps, R.id.localmaplist, 1), R.id.update));
		assertEquals("100%", text(row(maps, R.id.localmaplist, 1), R.id.ratio));
		// Removing a city drops its row, leaving Beijing.
		row(maps, R.id.localmaplist, 0).findViewById(R.id.button_remove).performClick();
		assertEquals(1, ((ViewGroup) maps.findViewById(R.id.localmaplist)).getChildCount());
		assertEquals("Beijing", text(row(maps, R.id.localmaplist, 0), R.id.item_download));
		maps.findViewById(R.id.title_back).performClick();
		assertTrue(maps.isFinishing());
	}
}
