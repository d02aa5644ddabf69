/*
 * Robolectric tests of MyTeam, team details, team settings, the member list, member profiles and
 * the people search, run against the replacement server. Helpers prepare data directly through
 * server endpoints (account, team, team_members_add) and read it back afterwards (info, member),
 * so each UI step is checked against what the server stored. Requests answer asynchronously, so
 * every check waits through waitFor or waitToast. waitToast clears Robolectric's toast record
 * after each match, so a later wait cannot be satisfied by an older toast.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatra.sports.activity.LoginActivity;
import com.fenvatra.sports.activity.MainActivity;
import com.fenvatra.sports.activity.MyTeamActivity;
import com.fenvatra.sports.activity.OtherPeopleDatasActivity;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SeachMorePeopleActivity;
import com.fenvatra.sports.activity.TeamDetailsActivity;
import com.fenvatra.sports.activity.TeamNumberActivity;
import com.fenvatra.sports.activity.TeamSetActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Teams and the people search, against the replacement server. */
public class TeamsTest extends AppTest {

	@Test
	public void myTeamsFromDiscover() throws Exception {
		// The team exists on the server before MyTeam is built, so MyTeam's first load lists
		// exactly that one team.
		String mid = signIn(newEmail(), "secret1");
		String tid = team(mid, "Hawks" + System.nanoTime());
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rank_img).performClick();
		idle();
		main.findViewById(R.id.sports_team).performClick();
		// MyTeam is built from the very intent Discover's sports_team entry started.
		Activity teams = Robolectric.buildActivity(MyTeamActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.get();
		ListView list = (ListView) teams.findViewById(R.id.grouppeoples_lists);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertTrue(text(row, R.id.group_peoples_name).startsWith("Hawks"));
		assertEquals("North", text(row, R.id.group_peoples_area));
		// Clicking the row must open details with a "tid" extra equal to the id the server gave
		// the team.
		list.performItemClick(row, 0, 0);
		assertEquals(tid, shadowOf(teams).getNextStartedActivity().getStringExtra("tid"));
	}

	@Test
	public void myTeamsLoggedOutOrEmpty() {
		// Nobody is signed in here. team_login starts LoginActivity and finishes MyTeam.
		Activity out = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		assertEquals(app().getString(R.string.no_login), text(out, R.id.team_tip_data_tip));
		assertEquals(View.GONE, out.findViewById(R.id.create_activity).getVisibility());
		out.findViewById(R.id.team_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
		assertTrue(out.isFinishing());

		signIn(newEmail(), "secret1");
		Activity empty = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		// A signed-in user with no teams gets the now_is_null tip. The logged-out login button
		// then stays hidden.
		waitToast(R.string.now_is_null);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.team_no_logintip).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.team_login).getVisibility());
	}

	@Test
	public void createTeam() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		Activity teams = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		waitToast(R.string.now_is_null);
		// An empty area is refused: the dialog stays open, and the tip asks for both name and
		// area.
		AlertDialog dialog = createDialog(teams, "Run Club", "");
		assertTrue(dialog.isShowing());
		waitToast(R.string.setup_teamname_and_area_notnull);
		// createDialog clicks set_up_grouppeoples each time, so this call works on a fresh dialog.
		createDialog(teams, "Run Club", "South Bay");
		waitToast(R.string.setup_team_success);
		// The new team is the first entry in "datas". Its note comes from the fixed third field
		// that createDialog fills in.
		JSONObject t = new JSONObject(get("export/team.php?mid=" + mid)).getJSONArray("datas").getJSONObject(0);
		assertEquals("Run Club", t.getString("name"));
		assertEquals("South Bay", t.getString("area"));
		assertEquals("Early runs", info(mid, t.getString("tid")).getString("note"));
		// A user who already has a team is refused a second one with has_setup_team.
		createDialog(teams, "Second", "West");
		waitToast(R.string.has_setup_team);
	}

	@Test
	public void searchAndJoinTeam() throws Exception {
		// The owner is made through the server without signing in, so the signed-in searcher is a
		// different user from the team's creator.
		String owner = account("owner");
		String name = "Falcons " + System.nanoTime();
		String tid = team(owner, name);
		String mid = signIn(newEmail(), "secret1");
		Activity teams = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		((EditText) teams.findViewById(R.id.et_add_friends)).setText(name);
		teams.findViewById(R.id.seach_grouppeoples).performClick();
		Intent search = shadowOf(teams).getNextStartedActivity();
		// MyTeam's search passes sex index "5", which selects the team branch of
		// SeachMorePeopleActivity.
		assertEquals("5", search.getStringExtra("sexIndx"));
		Activity found = Robolectric.buildActivity(SeachMorePeopleActivity.class, search).setup().get();
		ListView list = (ListView) found.findViewById(R.id.my_fans_lists);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals(name, text(row, R.id.seach_friends_name));
		row.findViewById(R.id.seach_friends_follows).performClick();
		waitToast(R.string.join_in_success);
		// The owner's member list must now contain the searcher's mid as an "id".
		assertTrue(get("export/team_members.php?mid=" + owner + "&tid=" + tid).contains("\"id\":\"" + mid + "\""));
		list.performItemClick(row, 0, 0);
		assertEquals(tid, shadowOf(found).getNextStartedActivity().getStringExtra("tid"));

		// Building the search again from the same intent must show the team as already joined,
		// with the button disabled.
		Activity again = Robolectric.buildActivity(SeachMorePeopleActivity.class, search).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.my_fans_lists);
		waitFor(() -> list2.getAdapter().getCount() == 1);
		TextView join = (TextView) row(list2, 0).findViewById(R.id.seach_friends_follows);
		assertEquals(app().getString(R.string.has_join_in), join.getText().toString());
		assertFalse(join.isEnabled());

		// This mutates the shared search intent: a unique key that no team matches gives the
		// now_is_null tip.
		search.putExtra("keyContext", "none" + System.nanoTime());
		Robolectric.buildActivity(SeachMorePeopleActivity.class, search).setup();
		waitToast(R.string.now_is_null);

		// The name contains '+' characters. The single result must match it exactly, so the plus
		// signs go to the server and come back unchanged.
		String plus = "C++ Club " + System.nanoTime();
		team(account("coder"), plus);
		((EditText) teams.findViewById(R.id.et_add_friends)).setText(plus);
		teams.findViewById(R.id.seach_grouppeoples).performClick();
		ListView list3 = (ListView) Robolectric.buildActivity(SeachMorePeopleActivity.class,
				shadowOf(teams).getNextStartedActivity()).setup().get().findViewById(R.id.my_fans_lists);
		waitFor(() -> list3.getAdapter().getCount() == 1);
		assertEquals(plus, text(row(list3, 0), R.id.seach_friends_name));
	}

	@Test
	public void teamDetailsByMembership() throws Exception {
		String owner = signIn(newEmail(), "secret1");
		String tid = team(owner, "Owls" + System.nanoTime());
		// On the creator's own details page, the settings button shows, and "1 members" counts
		// only the creator.
		Activity mine = details(tid);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.teamdeail_set).getVisibility());
		assertEquals("Introduction: Early runs", text(mine, R.id.teamdeail_introduce));
		assertEquals("1 members", text(mine, R.id.teamdeail_number));
		assertEquals("North", text(mine, R.id.teamdeail_area));
		assertTrue(text(mine, R.id.teamdeail_setter_settime).contains(" created on "));
		mine.findViewById(R.id.teamdeail_set).performClick();
		Intent set = shadowOf(mine).getNextStartedActivity();
		assertEquals(TeamSetActivity.class.getName(), set.getComponent().getClassName());
		assertEquals("North", set.getStringExtra("teamarea"));

		// A different signed-in user gets no settings button. Opening the member list is refused
		// with error_permission and starts nothing.
		signIn(newEmail(), "secret1");
		Activity other = details(tid);
		assertEquals(View.GONE, other.findViewById(R.id.teamdeail_set).getVisibility());
		// The queue is emptied first, so the null assert below sees only the result of this click.
		shadowOf(other).clearNextStartedActivities();
		other.findViewById(R.id.check_team_number).performClick();
		waitToast(R.string.error_permission);
		assertNull(shadowOf(other).getNextStartedActivity());

		// a refused answer (no such team) ends in a tip and a closed dialog, not a crash
		Activity gone = Robolectric.buildActivity(TeamDetailsActivity.class,
				new Intent(app(), TeamDetailsActivity.class).putExtra("tid", "0")).setup().get();
		// The server refuses tid "0". The page must show request_error, close its dialog and stay
		// open.
		waitToast(R.string.request_error);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(gone.isFinishing());
	}

	@Test
	public void teamSettingsAndLogo() throws Exception {
		String mid = signIn(newEmail(), "secret1");
		String tid = team(mid, "Larks" + System.nanoTime());
		Activity details = details(tid);
		details.findViewById(R.id.teamdeail_set).performClick();
		Activity set = Robolectric.buildActivity(TeamSetActivity.class, shadowOf(details).getNextStartedActivity())
				.setup().get();
		EditText name = (EditText) set.findViewById(R.id.set_team_name);
		EditText area = (EditText) set.findViewById(R.id.set_team_area);
		// An empty area gives the team_name_not_null tip. The 33-character name that follows gives
		// team_not_long.
		area.setText("");
		set.findViewById(R.id.set_team_save).performClick();
		waitToast(R.string.team_name_not_null);
		area.setText("East Side");
		name.setText("n23456789012345678901234567890123");
		set.findViewById(R.id.set_team_save).performClick();
		waitToast(R.string.team_not_long);

		// Item 0 of the chooser starts the gallery. Returning a content URI leads to the crop
		// intent, and returning a 20×20 bitmap under "data" uploads it, after which the logo is no
		// longer __default.png.
		set.findViewById(R.id.set_team_head_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(set).getNextStartedActivity();
		shadowOf(set).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(set).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap logo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", logo));
		waitToast(R.string.TeamSetActivity_text5);
		assertFalse(info(mid, tid).getString("logo").equals("__default.png"));

		// An empty introduction is accepted and stored as an empty note, and a successful save
		// finishes the settings page.
		name.setText("Larks United");
		((EditText) set.findViewById(R.id.set_team_introduce)).setText("");
		set.findViewById(R.id.set_team_save).performClick();
		waitToast(R.string.set_succcess);
		assertTrue(set.isFinishing());
		JSONObject t = info(mid, tid);
		assertEquals("Larks United", t.getString("name"));
		assertEquals("East Side", t.getString("area"));
		assertEquals("", t.getString("note"));
	}

	@Test
	public void membersAdminMessageAndExpel() throws Exception {
		String other = account("mate" + System.nanoTime());
		String mid = signIn(newEmail(), "secret1");
		String tid = team(mid, "Swifts" + System.nanoTime());
		get("export/team_members_add.php?mid=" + other + "&tid=" + tid);
		Activity details = details(tid);
		details.findViewById(R.id.check_team_number).performClick();
		Activity members = Robolectric.buildActivity(TeamNumberActivity.class, shadowOf(details).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) members.findViewById(R.id.teamnumber_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row 0 is the creator: it has no toggle, and its admin button reads creator and is
		// disabled.
		View me = row(list, 0);
		assertEquals(View.GONE, me.findViewById(R.id.expandable_toggle_button).getVisibility());
		assertEquals(app().getString(R.string.creator), text(me, R.id.set_team_admin));
		assertFalse(me.findViewById(R.id.set_team_admin).isEnabled());

		// Expanding row 1 and clicking admin twice flips the member's pv from 0 to 1 and back,
		// with the button text changing to match.
		row(list, 1).findViewById(R.id.expandable_toggle_button).performClick();
		TextView admin = (TextView) row(list, 1).findViewById(R.id.set_team_admin);
		admin.performClick();
		waitToast(R.string.operate_succcess);
		assertEquals(app().getString(R.string.cancle_admin), admin.getText().toString());
		assertEquals("1", member(mid, tid, other).getString("pv"));
		// a row bound again keeps the new role
		assertEquals(app().getString(R.string.cancle_admin),
				text(list.getAdapter().getView(1, null, list), R.id.set_team_admin));
		admin.performClick();
		waitToast(R.string.operate_succcess);
		assertEquals(app().getString(R.string.set_team_admin), admin.getText().toString());
		assertEquals("0", member(mid, tid, other).getString("pv"));

		// The message typed into the dialog must appear in the member's own message list on the
		// server.
		row(list, 1).findViewById(R.id.send_message).performClick();
		AlertDialog write = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(write).getView()).setText("Training at six");
		write.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.operate_succcess);
		assertTrue(get("export/user_msg.php?mid=" + other + "&page=1").contains("Training at six"));

		// After the expel is confirmed, the list shrinks to one row and the server no longer has
		// the member.
		row(list, 1).findViewById(R.id.expel_teammber).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertNull(member(mid, tid, other));
	}

	@Test
	public void memberWithoutRightsAndExit() throws Exception {
		String owner = account("boss" + System.nanoTime());
		String tid = team(owner, "Kites" + System.nanoTime());
		String mid = signIn(newEmail(), "secret1");
		get("export/team_members_add.php?mid=" + mid + "&tid=" + tid);
		Activity details = details(tid);
		// A plain member sees no settings button on the team's details page.
		assertEquals(View.GONE, details.findViewById(R.id.teamdeail_set).getVisibility());
		details.findViewById(R.id.check_team_number).performClick();
		Activity members = Robolectric.buildActivity(TeamNumberActivity.class, shadowOf(details).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) members.findViewById(R.id.teamnumber_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row 0 is the owner's. Both the admin and expel actions are refused, and the owner's pv
		// stays at the "77" the test expects.
		row(list, 0).findViewById(R.id.expandable_toggle_button).performClick();
		row(list, 0).findViewById(R.id.set_team_admin).performClick();
		waitToast(R.string.error_permission);
		row(list, 0).findViewById(R.id.expel_teammber).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.error_permission);
		assertEquals("77", member(owner, tid, owner).getString("pv"));

		// Leaving the team finishes both the member list and the details page, and removes the
		// membership on the server.
		row(list, 0).findViewById(R.id.exit_team).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(members::isFinishing);
		assertTrue(details.isFinishing());
		assertNull(member(owner, tid, mid));
	}

	@Test
	public void memberProfile() throws Exception {
		// The profile fields set here feed the asserts below: weight 58, height 170, birth 1990
		// and sex 0, which is shown with icon_girl. The follow makes the relation read
		// "Following".
		String other = account("Mia" + System.nanoTime());
		get("export/user_modify.php?mid=" + other + "&sex=0&weight=58&height=170&birth=1990-5-1");
		String mid = signIn(newEmail(), "secret1");
		String tid = team(mid, "Wrens" + System.nanoTime());
		get("export/team_members_add.php?mid=" + other + "&tid=" + tid);
		get("export/user_follow_add.php?mid=" + mid + "&fid=" + other);
		Intent in = new Intent(app(), TeamNumberActivity.class).putExtra("tid", tid);
		// TeamNumber is built directly with a tid extra and does not go through the details page.
		Activity members = Robolectric.buildActivity(TeamNumberActivity.class, in).setup().get();
		ListView list = (ListView) members.findViewById(R.id.teamnumber_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		row(list, 1).findViewById(R.id.expandable_toggle_button).performClick();
		row(list, 1).findViewById(R.id.check_teampeople_data).performClick();
		Activity profile = Robolectric.buildActivity(OtherPeopleDatasActivity.class,
				shadowOf(members).getNextStartedActivity()).setup().get();
		waitFor(() -> text(profile, R.id.other_people_deail_name).startsWith("Mia"));
		assertEquals("Weight: 58kg", text(profile, R.id.other_people_deail_weight));
		assertEquals("Height: 170cm", text(profile, R.id.other_people_deail_height));
		assertEquals("Born: 1990", text(profile, R.id.other_people_deail_birth));
		assertEquals("Relation: Following", text(profile, R.id.other_people_deail_flag));
		assertEquals(R.drawable.icon_girl,
				shadowOf(profile.findViewById(R.id.other_people_deail_sex).getBackground()).getCreatedFromResId());

		// an answer that is not JSON ends in a tip and a closed dialog, not a crash
		Robolectric.buildActivity(OtherPeopleDatasActivity.class,
				new Intent(app(), OtherPeopleDatasActivity.class).putExtra("url", server.baseUrl() + "nowhere.php?")).setup();
		// The "url" extra points at a path that does not answer with JSON. The profile page must
		// show request_error and close its dialog.
		waitToast(R.string.request_error);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The people search: nothing starts this branch; it is started here as its code expects (a sex index other than "5"). */
	@Test
	public void peopleSearchFollowAndUnfollow() throws Exception {
		String name = "Zed" + System.nanoTime();
		String other = account(name);
		get("export/user_modify.php?mid=" + other + "&sex=0");
		String mid = signIn(newEmail(), "secret1");
		// A sex index of "0" selects the people branch, with the unique name as the search key.
		Intent in = new Intent(app(), SeachMorePeopleActivity.class).putExtra("sexIndx", "0").putExtra("keyContext", name);
		Activity found = Robolectric.buildActivity(SeachMorePeopleActivity.class, in).setup().get();
		ListView list = (ListView) found.findViewById(R.id.my_fans_lists);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		// The sex and the points are separated by a tab character.
		assertEquals("Female\tPoints: 0", text(row, R.id.seach_friends_sex_score));
		TextView follow = (TextView) row.findViewById(R.id.seach_friends_follows);
		// Following sets the server's flag to "2" and relabels the button cancle_follow.
		// Unfollowing sets the flag back to "0" and the label to my_follows.
		follow.performClick();
		waitFor(() -> app().getString(R.string.cancle_follow).equals(follow.getText().toString()));
		assertEquals("2", new JSONObject(get("export/user_info.php?mid=" + mid + "&uid=" + other)).getString("flag"));
		follow.performClick();
		waitFor(() -> app().getString(R.string.my_follows).equals(follow.getText().toString()));
		assertEquals("0", new JSONObject(get("export/user_info.php?mid=" + mid + "&uid=" + other)).getString("flag"));

		get("export/user_follow_add.php?mid=" + mid + "&fid=" + other);
		// The follow is added on the server while the row still offers to follow, so the click
		// gives has_follows and the label stays my_follows.
		follow.performClick();
		waitToast(R.string.has_follows);
		assertEquals(app().getString(R.string.my_follows), follow.getText().toString());

		row.findViewById(R.id.check_detail).performClick();
		Intent profile = shadowOf(found).getNextStartedActivity();
		assertEquals(OtherPeopleDatasActivity.class.getName(), profile.getComponent().getClassName());
		// The details intent's "url" must end with the viewer's mid and the viewed uid.
		assertTrue(profile.getStringExtra("url").endsWith("&mid=" + mid + "&uid=" + other));
	}

	/** Fills and confirms MyTeam's create dialog; the note is always "Early runs". */
	private static AlertDialog createDialog(Activity teams, String name, String area) {
		// The toast record is reset first, so the tip that follows comes only from this
		// submission. The form's children 0, 1 and 2 are the name, area and note fields.
		ShadowToast.reset();
		teams.findViewById(R.id.set_up_grouppeoples).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
		((EditText) form.getChildAt(0)).setText(name);
		((EditText) form.getChildAt(1)).setText(area);
		((EditText) form.getChildAt(2)).setText("Early runs");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	/** TeamDetails for tid, loaded. */
	private static Activity details(String tid) {
		Intent in = new Intent(app(), TeamDetailsActivity.class).putExtra("tid", tid);
		// The page counts as loaded once the area text is non-empty, because that text arrives
		// with the server's answer.
		Activity a = Robolectric.buildActivity(TeamDetailsActivity.class, in).setup().get();
		waitFor(() -> !text(a, R.id.teamdeail_area).isEmpty());
		return a;
	}

	/** An account registered on the server (not logged in), named name; its mid. */
	private static String account(String name) throws Exception {
		// The password "x" is sent as is. The account is then named through user_modify.
		String mid = new JSONObject(get("export/reg_email.php?email=" + enc(newEmail()) + "&pwd=x")).getString("mid");
		get("export/user_modify.php?mid=" + mid + "&name=" + enc(name));
		return mid;
	}

	/** A team that mid sets up on the server (area North, note "Early runs"); its tid. */
	private static String team(String mid, String name) throws Exception {
		get("export/team_add.php?mid=" + mid + "&name=" + enc(name) + "&area=North&note=Early%20runs&type=1");
		// The id comes from searching by name and taking the first hit. Every caller passes a name
		// made unique with nanoTime.
		return new JSONObject(get("export/team_search.php?mid=" + mid + "&key=" + enc(name))).getJSONArray("datas")
				.getJSONObject(0).getString("id");
	}

	private static JSONObject info(String mid, String tid) throws Exception {
		return new JSONObject(get("export/team_info.php?mid=" + mid + "&tid=" + tid));
	}

	/** The member's row on the server, or null. */
	private static JSONObject member(String mid, String tid, String who) throws Exception {
		// The scan compares each member's "id" with who and returns null when none matches, for
		// example after an expel or an exit.
		JSONArray l = new JSONObject(get("export/team_members.php?mid=" + mid + "&tid=" + tid)).getJSONArray("datas");
		for (int i = 0; i < l.length(); i++) {
			if (who.equals(l.getJSONObject(i).getString("id"))) {
				return l.getJSONObject(i);
			}
		}
		return null;
	}

	/** The list's row view at i, once laid out. */
	private static View row(ListView list, int i) {
		idle();
		// The child index is offset by the first visible position, so a row that is scrolled off
		// screen gives null.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static void idle() {
		// Unlike the idle in StartAndTabsTest, this moves the clock forward 100 ms, so short
		// delayed posts also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void waitToast(int res) {
		String want = app().getString(res);
		// This waits until the latest toast's tips_msg text equals the wanted string, then clears
		// the toast record for the next wait.
		waitFor(() -> ShadowToast.getLatestToast() != null
				&& want.equals(text(ShadowToast.getLatestToast().getView(), R.id.tips_msg)));
		ShadowToast.reset();
	}

	private static String text(Activity a, int id) {
		// Looking up through the decor view lets the same lookup serve activities and row views.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
