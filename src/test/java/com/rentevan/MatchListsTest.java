/*
 * Checks the match lists of ScheduledMatchActivity against the PortalServer rule, after logging in
 * as users with different matches. The same activity opens in two modes from home, Score Now and
 * Scheduled. It has three action-bar tabs, for all matches, by team and by tournament; the last
 * two are filtered by a spinner. The helpers switch tabs, read the match ids an adapter shows,
 * pick spinner entries by text and list spinner entries. The tests compare these with each user's
 * matches, including the toasts shown when a list is empty.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.CricFiRestClient;
import com.rentevan.impl.ScheduledMatch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatchListsTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/**
	 * Selecting a tab swaps the shown fragment, and each tab is expected to be a ListFragment.
	 */
	private static ListFragment tab(ScheduledMatchActivity matches, int index) {
		matches.getActionBar().selectTab(matches.getActionBar().getTabAt(index));
		return (ListFragment) TestSupport.shown(matches);
	}

	private static List<String> shownIds(ListFragment tab) {
		List<String> ids = new ArrayList<String>();
		ListAdapter adapter = tab.getListAdapter();
		// A tab with no adapter yet counts as showing nothing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ids.add(((ScheduledMatch) adapter.getItem(i)).getMatchId());
		}
		return ids;
	}

	/** Picks the spinner entry showing this text and returns the rows that then show. */
	private static List<String> pick(ScheduledMatchActivity matches, ListFragment tab, int spinnerId, String text) {
		Spinner spinner = (Spinner) matches.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(text)) {
				TestSupport.select(matches, spinnerId, i);
				return shownIds(tab);
			}
		}
		// An entry missing from the spinner fails the test.
		throw new AssertionError("no entry " + text);
	}

	private static List<String> entries(ScheduledMatchActivity matches, int spinnerId) {
		Spinner spinner = (Spinner) matches.findViewById(spinnerId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			names.add(spinner.getItemAtPosition(i).toString());
		}
		return names;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Score Now and Scheduled open the lists in their modes; logout returns to login without a session. */
	@Test
	public void homeOpensBothListsAndLogsOut() {
		HomeActivity home = TestSupport.login("asha@example.com", "asha123");
		CricFiApplication app = (CricFiApplication) home.getApplication();
		ScheduledMatchActivity scoreNow = TestSupport.openMatches(home, "Score Now");
		// Opening a list also sets the app's possibly-in-progress flag: true for Score Now and
		// false for Scheduled, so the last list opened decides it.
		assertFalse(scoreNow.isShowAll());
		assertTrue(app.isPossiblyInProgress());
		assertEquals("Score Now", text(scoreNow.getWindow().getDecorView(), R.id.textScheduledHeader));
		ScheduledMatchActivity scheduled = TestSupport.openMatches(home, "Scheduled");
		assertTrue(scheduled.isShowAll());
		assertFalse(app.isPossiblyInProgress());
		assertEquals("Scheduled", text(scheduled.getWindow().getDecorView(), R.id.textScheduledHeader));

		// The login left a session cookie, and logout must empty the store.
		assertFalse(CricFiRestClient.getCoookieStore().getCookies().isEmpty());
		shadowOf(home).clickMenuItem(R.id.action_logout);
		TestSupport.next(home, MainActivity.class);
		assertTrue(CricFiRestClient.getCoookieStore().getCookies().isEmpty());
	}

	/** Scheduled lists the user's matches; a match with a scorer shows the scorer and Live instead of Play. */
	@Test
	public void scheduledListsUsersMatches() {
		ScheduledMatchActivity matches = TestSupport.openMatches(TestSupport.login("asha@example.com", "asha123"), "Scheduled");
		// Asha's three matches are listed in this order.
		assertEquals(Arrays.asList("m1", "m2", "m3"), shownIds(tab(matches, 0)));
		assertNotNull(TestSupport.row(matches, "m1").findViewById(R.id.buttonPlay));
		View m3 = TestSupport.row(matches, "m3");
		assertEquals("Chennai Chargers vs Kolkata Knights", text(m3, R.id.textMatch));
		assertEquals("Eden Nets, Kolkata", text(m3, R.id.textLocation));
		// The row shows m3's time. The formatter is also checked directly on a 24-hour string,
		// where 12:30:00 gives 12:30 PM.
		assertEquals("5 July 2030, 3:30 PM", text(m3, R.id.textDate));
		assertEquals("5 July 2030, 12:30 PM", UIUtils.constructAppropriatelyFormatedDateString("2030-07-05 12:30:00"));
		assertEquals("Scorer: Ben Mathew", text(m3, R.id.textScorer));
		// A match that already has a scorer gets Live in place of Play.
		assertNull(m3.findViewById(R.id.buttonPlay));

		TestSupport.click(m3.findViewById(R.id.buttonLive));
		TestSupport.next(matches, LiveScoreActivity.class);
		// No live score has been pushed for m3, so the score screen opens with this toast.
		assertEquals("Live score currently not available. Try again in sometime.", ShadowToast.getTextOfLatestToast());
	}

	/** Score Now keeps only the matches the user scores, with Play, on every tab; scoring none gives a toast. */
	@Test
	public void scoreNowKeepsOnlyMatchesUserScores() {
		ScheduledMatchActivity ben = TestSupport.openMatches(TestSupport.login("ben@example.com", "ben123"), "Score Now");
		// Ben scores only m3, so in this mode each tab holds only m3.
		assertEquals(Arrays.asList("m3"), shownIds(tab(ben, 0)));
		assertNotNull(TestSupport.row(ben, "m3").findViewById(R.id.buttonPlay));
		ListFragment teams = tab(ben, 1);
		// The entries are compared as sets, so the spinner's order does not affect the check.
		assertEquals(new HashSet<String>(Arrays.asList("Chennai Chargers", "Kolkata Knights")),
				new HashSet<String>(entries(ben, R.id.spinnerTeams)));
		assertEquals(Arrays.asList("m3"), pick(ben, teams, R.id.spinnerTeams, "Kolkata Knights"));
		ListFragment tournaments = tab(ben, 2);
		// The spinners offer only the teams and tournaments of the matches kept, here those of m3.
		assertEquals(Arrays.asList("Monsoon League"), entries(ben, R.id.spinnerTournaments));
		assertEquals(Arrays.asList("m3"), shownIds(tournaments));

		shadowOf(ben).clickMenuItem(R.id.action_logout);
		TestSupport.next(ben, MainActivity.class);
		ScheduledMatchActivity asha = TestSupport.openMatches(TestSupport.login("asha@example.com", "asha123"), "Score Now");
		// Asha scores none of her matches, so Score Now is empty and shows this toast.
		assertTrue(ShadowToast.showedToast("You are not scoring any match"));
		assertTrue(shownIds(tab(asha, 0)).isEmpty());
	}

	/** A user with no matches is told so on the All tab, and on the Team tab of Score Now. */
	@Test
	public void noMatchesGivesToasts() {
		HomeActivity home = TestSupport.login("vikram@example.com", "vikram123");
		TestSupport.clickButton(home, "Score Now");
		ScheduledMatchActivity matches = TestSupport.next(home, ScheduledMatchActivity.class);
		// This user has no matches at all, and the All tab says so.
		TestSupport.waitUntil(() -> "You have no upcoming matches".equals(ShadowToast.getTextOfLatestToast()));
		int toasts = ShadowToast.shownToastCount();
		// The Team tab gets no adapter and adds exactly one toast of its own.
		assertNull(tab(matches, 1).getListAdapter());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("You are not scoring any match", ShadowToast.getTextOfLatestToast());
	}

	/** The Team and Tournament tabs list only the matches of the team or tournament picked. */
	@Test
	public void teamAndTournamentTabsFilterBySpinner() {
		ScheduledMatchActivity matches = TestSupport.openMatches(TestSupport.login("asha@example.com", "asha123"), "Scheduled");
		ListFragment teams = tab(matches, 1);
		// All four teams in Asha's matches are offered.
		assertEquals(new HashSet<String>(Arrays.asList("Chennai Chargers", "Mumbai Mavericks", "Delhi Dynamos", "Kolkata Knights")),
				new HashSet<String>(entries(matches, R.id.spinnerTeams)));
		assertEquals(Arrays.asList("m1"), pick(matches, teams, R.id.spinnerTeams, "Mumbai Mavericks"));
		assertEquals(Arrays.asList("m2"), pick(matches, teams, R.id.spinnerTeams, "Delhi Dynamos"));
		// Chennai plays all three matches, Mumbai only m1 and Delhi only m2.
		assertEquals(Arrays.asList("m1", "m2", "m3"), pick(matches, teams, R.id.spinnerTeams, "Chennai Chargers"));

		ListFragment tournaments = tab(matches, 2);
		// The tournaments split m1 and m2 into Summer Cup and m3 into Monsoon League.
		assertEquals(Arrays.asList("m1", "m2"), pick(matches, tournaments, R.id.spinnerTournaments, "Summer Cup"));
		assertEquals(Arrays.asList("m3"), pick(matches, tournaments, R.id.spinnerTournaments, "Monsoon League"));
	}
}
