/*
 * Checks the ranking screen and its two lists, all users and friends. The first test registers two
 * users, links them on the server and gives the friend a run. It then reads rows through cell(),
 * which builds each row view from the adapter, and opens the friend's details from both lists
 * through open(). The second opens the screen signed out.
 */
package com.fenvatra.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatra.sports.activity.FriendsDetails;
import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SportRankActivity;
import com.fenvatra.sports.util.FriendsInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rankings of all users and of friends. */
public class RankTest extends AppTest {

	/**
	 * Builds a fresh row view from the adapter at that position instead of reading the list's
	 * laid-out children, so any row can be read whatever is on screen.
	 */
	private static String cell(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a freshly built row view and expects the details screen to open; gives its intent.
	 */
	private static Intent open(SportRankActivity a, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendsDetails.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void rankingsListEveryoneAndFriendsAndOpenTheirDetails() {
		String email = newEmail(), friendEmail = newEmail();
		String mid = StartAndTabsTest.register(email, "secret1");
		String friend = StartAndTabsTest.register(friendEmail, "secret2");
		get("export/friend_request_set.php?mid=" + friend + "&flag=1");
		get("export/friend_add.php?mid=" + mid + "&fid=" + friend);
		get("export/run_upload.php?mid=" + friend + "&bin_time=2015-03-02%2008:00:00&step=30000&cal=1&mile=1&type=0&times=1");
		// The friend is linked on the server and uploads 30000 steps before sign-in, so the friend
		// ranks above the signed-in user.
		signIn(email, "secret1");

		SportRankActivity a = Robolectric.buildActivity(SportRankActivity.class).setup().get();
		ListView all = (ListView) a.findViewById(R.id.all_rank_listview);
		ListView friends = (ListView) a.findViewById(R.id.friends_rank_listview);
		// The all-users list may also hold users from other tests, so only a lower bound is
		// checked there; the friends list holds exactly the two.
		waitFor(() -> all.getAdapter().getCount() >= 2 && friends.getAdapter().getCount() == 2);
		assertEquals(friendEmail, cell(friends, 0, R.id.rank_friends_name));
		// The friend ranks 1 with level 4; me_iv shows only on the signed-in user's row, which
		// ranks 2.
		assertEquals("1", cell(friends, 0, R.id.rank_text));
		assertEquals(a.getString(R.string.friends_level) + "4", cell(friends, 0, R.id.rank_friends_level));
		assertEquals(View.GONE, friends.getAdapter().getView(0, null, friends).findViewById(R.id.me_iv).getVisibility());
		assertEquals("2", cell(friends, 1, R.id.rank_text));
		assertEquals(View.VISIBLE, friends.getAdapter().getView(1, null, friends).findViewById(R.id.me_iv).getVisibility());

		// The friend's position in the all-users list depends on other users on the server, so it
		// is looked up by id.
		int row = 0;
		while (!friend.equals(((FriendsInfo) all.getAdapter().getItem(row)).getId())) {
			row++;
		}
		Intent details = open(a, all, row);
		// Details opened from the all-users list carry the action ALLRANK, the row position and a
		// URL ending with the user's mid and the friend's fid.
		assertEquals("ALLRANK", details.getAction());
		assertEquals(row, details.getIntExtra("position", -1));
		assertEquals(true, details.getStringExtra("url").endsWith("mid=" + mid + "&fid=" + friend));

		// The friends tab moves the pager to page 1.
		a.findViewById(R.id.btn_zone_friends_tag).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.vp_zone_view)).getCurrentItem());
		details = open(a, friends, 0);
		// From the friends list the action is FRIENDSRANK and the friend travels as a serializable
		// FriendsInfo.
		assertEquals("FRIENDSRANK", details.getAction());
		assertEquals(friend, ((FriendsInfo) details.getSerializableExtra("friendsInfo")).getId());
	}

	@Test
	public void loggedOutRankingsSayLogInAndStayEmpty() {
		// Signed out, the screen shows the no_login toast and never sets an adapter on either
		// list.
		SportRankActivity a = Robolectric.buildActivity(SportRankActivity.class).setup().get();
		assertEquals(a.getString(R.string.no_login), StartAndTabsTest.toast());
		assertNull(((ListView) a.findViewById(R.id.all_rank_listview)).getAdapter());
		assertNull(((ListView) a.findViewById(R.id.friends_rank_listview)).getAdapter());
	}
}
