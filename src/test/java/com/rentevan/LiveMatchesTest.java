/*
 * Drives the live-score path end to end against the PortalServer rule. A score pushed by
 * LiveScoring.update from a scoring screen appears in the Live list opened from the login screen.
 * Its Live button then opens LiveScoreActivity with the pushed figures. The helpers open that list
 * and read row views, which are built straight from the adapters. The second test holds the
 * portal's answers while the list screen is recreated, then checks its fragments once both fetches
 * have come back.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;

import android.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.CricFiRestClient;
import com.rentevan.impl.LiveScoring;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LiveMatchesTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/**
	 * Starts on the login screen, presses Live and follows the activity that button starts.
	 */
	private static LiveMatchesListActivity openLive() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.clickButton(main, "Live");
		return TestSupport.next(main, LiveMatchesListActivity.class);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Passing no view to reuse makes the adapter build the row fresh, so the list need not be laid
	 * out.
	 */
	private static View item(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** A pushed score is listed under Live, and its Live button shows batsmen, bowler and both teams. */
	@Test
	public void liveScoreShowsBatsmenBowlerAndTeams() {
		openLive();
		// With nothing pushed yet, the list answers with this toast; waiting for it means the
		// first fetch is done.
		TestSupport.waitUntil(() -> "No matches are live right now. You can play one!".equals(ShadowToast.getTextOfLatestToast()));

		ScoringEngineActivity scoring = TestSupport.startScoring();
		View balls = TestSupport.shown(scoring).getView();
		// A four, then a single: 5 runs off 2 balls, all to Asha. The figures below read this back
		// as 5 runs, 1 four and 0.2 overs.
		TestSupport.click(balls.findViewById(R.id.button4));
		TestSupport.click(balls.findViewById(R.id.button1));
		LiveScoring.update(scoring, (CricFiApplication) scoring.getApplication());
		// LiveScoring.update answers the app nothing, so the test waits until the portal hands the score out.
		TestSupport.waitUntil(() -> !PortalServer.liveScore("m1").isEmpty());

		// Clearing the session cookies keeps the login screen from going home by itself, which
		// LoginTest shows a kept session does. This lets openLive press Live again.
		CricFiRestClient.getCoookieStore().clear();
		LiveMatchesListActivity live = openLive();
		// The list of matches stays null until the fetch returns.
		TestSupport.waitUntil(() -> live.getScheduledMatches() != null);
		ListFragment list = (ListFragment) live.getFragmentManager().findFragmentById(R.id.fragment_container);
		ListAdapter rows = list.getListAdapter();
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, list.getListView());
		assertEquals("Chennai Chargers vs Mumbai Mavericks", text(row, R.id.textMatch));
		assertEquals("Scorer: Asha Rao", text(row, R.id.textScorer));
		TestSupport.click(row.findViewById(R.id.buttonLive));
		LiveScoreActivity score = TestSupport.next(live, LiveScoreActivity.class);

		assertEquals("Batting: Chennai Chargers", text(score.getWindow().getDecorView(), R.id.textLiveBatting));
		ListView batting = (ListView) score.findViewById(R.id.listViewBatting);
		assertEquals("Ben Mathew", text(item(batting, 0), R.id.textBatsmanNameValue));
		assertEquals("0", text(item(batting, 0), R.id.textBatsmanRunsValue));
		assertEquals("Asha Rao", text(item(batting, 1), R.id.textBatsmanNameValue));
		assertEquals("5", text(item(batting, 1), R.id.textBatsmanRunsValue));
		assertEquals("1", text(item(batting, 1), R.id.textBatsman4sValue));
		View bowler = item((ListView) score.findViewById(R.id.listViewBowling), 0);
		assertEquals("Esha Iyer", text(bowler, R.id.textBowlerNameValue));
		// 0.2 overs is two balls of the first over.
		assertEquals("0.2", text(bowler, R.id.textBowlerOversValue));
		assertEquals("5", text(bowler, R.id.textBowlerRunsValue));
		ListView teams = (ListView) score.findViewById(R.id.listViewTeam);
		assertEquals("Chennai Chargers", text(item(teams, 0), R.id.textTeamNameValue));
		assertEquals("5", text(item(teams, 0), R.id.textTeamRunValue));
		assertEquals("0.2", text(item(teams, 0), R.id.textTeamOversValue));
		assertEquals("Mumbai Mavericks", text(item(teams, 1), R.id.textTeamNameValue));
		// The bowling side has not batted, so its row shows 0 runs.
		assertEquals("0", text(item(teams, 1), R.id.textTeamRunValue));
	}

	/** Turning the screen while the list loads keeps one list, and the first fetch's late answer finds no screen to crash on. */
	@Test
	public void turnedLiveListKeepsOneList() throws Exception {
		// Holding the portal keeps the first fetch unanswered while the activity is recreated, as
		// when the screen is turned.
		portal.hold(true);
		ActivityController<LiveMatchesListActivity> controller = Robolectric.buildActivity(LiveMatchesListActivity.class).setup();
		controller.recreate();
		portal.hold(false);
		// The first fetch was sent first, so its answer is handled by the time the second one's toast shows.
		TestSupport.waitUntil(() -> "No matches are live right now. You can play one!".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one fragment may be attached once the screen is recreated and both answers are
		// in.
		assertEquals(1, controller.get().getFragmentManager().getFragments().size());
	}
}
