package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentevan.impl.CricFiApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScorerTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/**
	 * Clicks Play in the given match's row and follows the started activity to the scorer screen.
	 */
	private static ScorerActivity play(ScheduledMatchActivity matches, String matchId) {
		TestSupport.click(TestSupport.row(matches, matchId).findViewById(R.id.buttonPlay));
		return TestSupport.next(matches, ScorerActivity.class);
	}

	/**
	 * Finds the spinner position by its label rather than by a fixed index, so each test names the
	 * scorer it means, then presses Confirm and accepts the dialog.
	 */
	private static void confirmScorer(ScorerActivity scorer, String name) {
		Spinner spinner = (Spinner) scorer.findViewById(R.id.spinnerPlayersForScoring);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++) {
			names.add(spinner.getItemAtPosition(i).toString());
		}
		TestSupport.select(scorer, R.id.spinnerPlayersForScoring, names.indexOf(name));
		TestSupport.clickButton(scorer, "Confirm");
		TestSupport.confirmDialog();
	}

	/** Play fetches the match, offers its players as scorers, and picking yourself goes on to the toss. */
	@Test
	public void scoringYourselfGoesToToss() {
		HomeActivity home = TestSupport.login("asha@example.com", "asha123");
		ScorerActivity scorer = play(TestSupport.openMatches(home, "Scheduled"), "m2");
		CricFiApplication app = (CricFiApplication) scorer.getApplication();
		// The match name shows that Play fetched m2's details into the application before the
		// scorer screen was filled.
		assertEquals("Delhi Dynamos vs Chennai Chargers", app.getMatch().getName());
		Spinner spinner = (Spinner) scorer.findViewById(R.id.spinnerPlayersForScoring);
		assertEquals(8, spinner.getCount());
		confirmScorer(scorer, "Asha Rao");
		// Choosing the logged-in player starts the toss, and m2's row is then looked up in the
		// Score Now list.
		TestSupport.next(scorer, TossActivity.class);

		ScheduledMatchActivity scoreNow = TestSupport.openMatches(home, "Score Now");
		TestSupport.row(scoreNow, "m2");
	}

	/** Picking someone else returns to the list showing that scorer; the portal then refuses a change by a non-scorer. */
	@Test
	public void scoringBySomeoneElseReturnsToListAndLocksTheMatch() {
		ScheduledMatchActivity matches = TestSupport.openMatches(TestSupport.login("asha@example.com", "asha123"), "Scheduled");
		ScorerActivity scorer = play(matches, "m1");
		confirmScorer(scorer, "Ben Mathew");
		// The test polls because the return to the list is started only once the scorer update has
		// finished.
		TestSupport.waitUntil(() -> shadowOf(scorer).peekNextStartedActivity() != null);
		assertEquals("Scorer successfully updated", ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(scorer).peekNextStartedActivity();
		assertTrue(back.getBooleanExtra("showAll", false));
		ScheduledMatchActivity list = TestSupport.next(scorer, ScheduledMatchActivity.class);
		// The list loads its matches after it opens, hence the wait before its row is looked up.
		TestSupport.waitUntil(() -> list.getScheduledMatches() != null);
		View m1 = TestSupport.row(list, "m1");
		assertEquals("Scorer: Ben Mathew", ((TextView) m1.findViewById(R.id.textScorer)).getText().toString());

		// Play is pressed again from the first list object, and the logged-in player is no longer
		// the scorer, so the portal refuses and no activity is started.
		ScorerActivity again = play(matches, "m1");
		confirmScorer(again, "Asha Rao");
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("Only the current scorer can change the scorer"));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** Play on a portal whose match details lack their keys: the failure is told and the spinner goes. */
	@Test
	public void playOnIncompleteDetailsFreesTheList() throws Exception {
		ScheduledMatchActivity matches = TestSupport.openMatches(TestSupport.login("asha@example.com", "asha123"), "Scheduled");
		portal.answerEverything(200, "{}");
		TestSupport.click(TestSupport.row(matches, "m1").findViewById(R.id.buttonPlay));
		// String.valueOf turns a null toast text into a String, so the poll keeps waiting instead
		// of throwing before any toast appears.
		TestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Exception while fetching match details"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Setting the scorer on a portal that fails with a page that is not JSON: the failure is told and the screen stays. */
	@Test
	public void setScorerOnAFailingPortalIsTold() throws Exception {
		ScorerActivity scorer = play(TestSupport.openMatches(TestSupport.login("asha@example.com", "asha123"), "Scheduled"), "m2");
		// The server is replaced after the scorer screen has loaded, so only the confirm's request
		// gets a 502 with an HTML body.
		portal.answerEverything(502, "<html>Bad Gateway</html>");
		confirmScorer(scorer, "Asha Rao");
		TestSupport.waitUntil(() -> "Unable to update the scorer. Try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(scorer).getNextStartedActivity());
	}
}
