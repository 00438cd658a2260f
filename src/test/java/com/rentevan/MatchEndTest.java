/*
 * Plays whole matches through the scoring screens against the PortalServer rule and checks how an
 * innings and a match end. TestSupport.startScoring opens a scoring screen for m1 with Chennai
 * Chargers batting. Balls are entered by clicking run buttons, and the fragment the activity shows
 * tells which stage the match has reached. The first test plays the first innings out on overs,
 * starts the second, wins it and uploads the scorecard. The second ends innings from the menu and
 * uses undo on the match-over screen to reach each kind of result from one chase.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.rentevan.db.CricFiDBHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MatchEndTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** Overs used up end the innings, the second starts with the live score pushed, and the won match is uploaded and its rows go. */
	@Test
	public void inningsOverThenSecondInningsThenMatchOverUploads() throws Exception {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		// Over one is a single and five dots, six balls in all.
		TestSupport.click(scoring, R.id.button1, R.id.button0, R.id.button0, R.id.button0, R.id.button0, R.id.button0);
		// Entry 1 of the next-over bowler list is picked before Done closes the over.
		TestSupport.select(scoring, R.id.spinnerBowlerInNextOver, 1);
		TestSupport.clickButton(scoring, "Done");
		TestSupport.click(scoring, R.id.button0, R.id.button0, R.id.button0, R.id.button0, R.id.button0, R.id.button0);
		// Twelve balls end the innings, so the match is 2 overs a side.
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineInningOverFragment);
		assertEquals("Chennai Chargers has played 2 overs. The inning is over.", text(scoring, R.id.textInningOverDescription));
		assertEquals("Total: 1/0 in 2.0 overs", text(scoring, R.id.textInningOverBattingTeamDetails));

		TestSupport.click(scoring, R.id.buttonStartInning2);
		// Starting innings two pushes the first innings' live score. A count of 12 balls shows it
		// is the finished innings, still under Chennai's name.
		TestSupport.waitUntil(() -> PortalServer.liveScore("m1").contains("\"battingTeamBalls\":12"));
		assertEquals("Chennai Chargers", new JSONObject(PortalServer.liveScore("m1")).getString("battingTeamName"));
		OpeningPlayersActivity openers = TestSupport.next(scoring, OpeningPlayersActivity.class);
		assertEquals("Mumbai Mavericks", text(openers, R.id.textTeam1));
		TestSupport.select(openers, R.id.spinnerRunner, 1);
		TestSupport.clickButton(openers, "Start Match");
		ScoringEngineActivity chase = TestSupport.next(openers, ScoringEngineActivity.class);
		// One four passes Chennai's single run, so the chase ends with no wicket down and all 3
		// wickets in hand.
		TestSupport.click(chase, R.id.button4);
		assertTrue(TestSupport.shown(chase) instanceof ScoringEngineMatchOverFragment);
		assertEquals("Mumbai Mavericks won by 3 wickets.", text(chase, R.id.textMatchOverResult));

		TestSupport.click(chase, R.id.buttonUpload);
		TestSupport.next(chase, ScheduledMatchActivity.class);
		assertEquals("Scorecard successfully updated on server", ShadowToast.getTextOfLatestToast());
		JSONObject scorecard = new JSONObject(PortalServer.get("matches/m1").getString("detailScorecard"));
		JSONArray balls = scorecard.getJSONArray("scorecardBalls");
		// The 13 balls are the 12 of innings one plus the winning four, which comes last and is
		// under t2.
		assertEquals(13, balls.length());
		assertEquals("t2", balls.getJSONObject(12).getString("battingTeamId"));
		assertEquals(4, balls.getJSONObject(12).getInt("batsmanRun"));
		assertEquals("t1", scorecard.getJSONObject("scorecardMetaData").getJSONObject("tossResult").getString("teamId"));
		CricFiDBHandler db = CricFiDBHandler.getInstance(chase);
		// After the upload, the local match row and its balls are gone.
		assertNull(db.getMatch("m1"));
		assertTrue(db.getBallsOfMatch("m1").isEmpty());
	}

	/** The match-over result: first side by runs, a tie, and the chasing side by wickets in hand, undoing between them; then the chasing side all out. */
	@Test
	public void matchResultTextForRunsTieAndWickets() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		// Chennai score six off the first ball, and then their innings is ended from the menu.
		TestSupport.click(scoring, R.id.button6);
		endInning(scoring);
		assertEquals("Scorer decided to abruptly end the innings. The inning is over", text(scoring, R.id.textInningOverDescription));
		TestSupport.click(scoring, R.id.buttonStartInning2);
		OpeningPlayersActivity openers = TestSupport.next(scoring, OpeningPlayersActivity.class);
		TestSupport.select(openers, R.id.spinnerRunner, 1);
		TestSupport.clickButton(openers, "Start Match");
		ScoringEngineActivity chase = TestSupport.next(openers, ScoringEngineActivity.class);

		TestSupport.click(chase, R.id.button1);
		endInning(chase);
		assertTrue(TestSupport.shown(chase) instanceof ScoringEngineMatchOverFragment);
		// 6 runs against 1 gives the 5-run margin.
		assertEquals("Chennai Chargers won by 5 runs.", text(chase, R.id.textMatchOverResult));

		chase = undo(chase);
		TestSupport.click(chase, R.id.button5);
		// These 5 runs do not reach the target, so ball-by-ball scoring stays on until the innings
		// is ended.
		assertTrue(TestSupport.shown(chase) instanceof ScoringEngineBallByBallFragment);
		endInning(chase);
		assertEquals("Tie/Draw", text(chase, R.id.textMatchOverResult));

		chase = undo(chase);
		TestSupport.click(chase, R.id.button1);
		assertTrue(TestSupport.shown(chase) instanceof ScoringEngineMatchOverFragment);
		// This single reaches the target with no wicket down.
		assertEquals("Mumbai Mavericks won by 3 wickets.", text(chase, R.id.textMatchOverResult));

		chase = undo(chase);
		// TestSupport.allOut takes the chasing side's wickets; the description shows the side is
		// out after 3.
		TestSupport.allOut(chase);
		assertEquals("Mumbai Mavericks has lost 3 wickets. The inning is over.", text(chase, R.id.textMatchOverDescription));
	}

	/**
	 * Ends the current innings from its menu item and confirms the dialog; the final shown call
	 * reads the fragment that then appears.
	 */
	private static void endInning(ScoringEngineActivity scoring) {
		shadowOf(scoring).clickMenuItem(R.id.action_end_inning);
		TestSupport.confirmDialog();
		TestSupport.shown(scoring);
	}

	/** Undoes the last ball from the match-over screen and follows the scoring screen it reopens. */
	private static ScoringEngineActivity undo(ScoringEngineActivity scoring) {
		// The undo asks for confirmation, then reopens the scoring screen as a new activity.
		TestSupport.click(scoring, R.id.buttonMatchOverUndoLastBall);
		TestSupport.confirmDialog();
		return TestSupport.next(scoring, ScoringEngineActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
