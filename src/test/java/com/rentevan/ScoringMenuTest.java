package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.impl.BallDetail;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.ExtraType;
import com.rentevan.impl.Team;
import com.rentevan.impl.WicketType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoringMenuTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** Penalty runs (an empty field is turned away), retired hurt and timed out are stored as non-balls; only timed out costs the side a wicket. */
	@Test
	public void penaltyRetiredHurtAndTimedOut() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		CricFiApplication app = (CricFiApplication) scoring.getApplication();
		menu(scoring, R.id.action_penalty);
		// Done with the field still empty is refused, and the penalty screen stays up.
		TestSupport.click(scoring, R.id.buttonPenaltyDone);
		assertEquals("Penalty runs must be a number up to 127", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEnginePenaltyFragment);
		TestSupport.type(scoring, R.id.editTextPenalty, "5");
		TestSupport.click(scoring, R.id.buttonPenaltyDone);
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineBallByBallFragment);

		menu(scoring, R.id.action_retired_hurt);
		assertEquals("Retired Hurt", text(scoring, R.id.textRetiredHurt));
		// Done with the spinner left as it is retires u1, the striker, as the second stored row
		// confirms.
		TestSupport.click(scoring, R.id.buttonRetiredHurtDone);
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineNextBatsmanFragment);
		// The next batsman fills the gap, and u3 comes in on strike.
		TestSupport.click(scoring, R.id.buttonNextBatsmanDone);
		assertEquals("u3", app.getStriker().getId());

		menu(scoring, R.id.action_timed_out);
		assertEquals("Timed Out", text(scoring, R.id.textRetiredHurt));
		// Position 1 names u2 as timed out, and after the next-batsman step u1 is back on strike
		// with u3 at the other end.
		TestSupport.select(scoring, R.id.spinnerRetiredBatsman, 1);
		TestSupport.click(scoring, R.id.buttonRetiredHurtDone);
		TestSupport.click(scoring, R.id.buttonNextBatsmanDone);
		assertEquals("u1", app.getStriker().getId());
		assertEquals("u3", app.getRunner().getId());

		Team chennai = app.getCurrentBattingTeam();
		// The 5 runs all come from the penalty, and the 1 wicket comes from the timed out alone,
		// since retired hurt is not counted. The 0 balls follow because none of the three entries
		// is a delivery.
		assertEquals("5 runs 1 wickets 0 balls 5 penalty", chennai.getRuns() + " runs " + chennai.getWickets() + " wickets "
				+ chennai.getBalls() + " balls " + chennai.getPenalty() + " penalty");
		List<BallDetail> stored = CricFiDBHandler.getInstance(scoring).getBallsOfMatch("m1");
		assertEquals(3, stored.size());
		assertEquals(ExtraType.Penalty, stored.get(0).getExtraType());
		assertEquals(WicketType.RetiredHurt, stored.get(1).getWicketType());
		assertEquals("u1", stored.get(1).getOutBatsmanId());
		assertEquals(WicketType.TimeOut, stored.get(2).getWicketType());
		assertEquals("u2", stored.get(2).getOutBatsmanId());
		// All three entries count as non-balls of the current over.
		assertEquals(3, app.getTotalNonBallsInCurrentOver());
	}

	/** Change scorer on a portal that fails with a page that is not JSON: the failure is told and the balls stay. */
	@Test
	public void changeScorerOnAFailingPortalKeepsTheBalls() throws Exception {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		// One ball is stored first so that there is a row whose survival can be checked.
		TestSupport.click(scoring, R.id.button1);
		menu(scoring, R.id.action_change_scorer);
		TestSupport.select(scoring, R.id.spinnerPlayersForScoring, 1);
		// The server is swapped in after the scorer screen has opened, so only the confirm's
		// upload meets the failure.
		portal.answerEverything(502, "<html>Bad Gateway</html>");
		TestSupport.click(scoring, R.id.buttonScorerConfirm);
		TestSupport.confirmDialog();
		TestSupport.waitUntil(() -> "Unable to update the scorer. Try again.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, CricFiDBHandler.getInstance(scoring).getBallsOfMatch("m1").size());
	}

	/** Reset scoring: to an over keeps the balls before it, a no-ball's row included; on resuming, to over 0 with the toss drops every ball and the match row. */
	@Test
	public void resetScoringToAnOverThenTheToss() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		// Over one is a single, a no-ball accepted in its dialog and then five dots, giving six
		// legal balls and seven rows. Over two adds a 2 and a 3, for nine rows.
		TestSupport.click(scoring, R.id.button1);
		TestSupport.click(scoring, R.id.buttonNoBall);
		TestSupport.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		for (int i = 0; i < 5; i++) {
			TestSupport.click(scoring, R.id.button0);
		}
		TestSupport.select(scoring, R.id.spinnerBowlerInNextOver, 1);
		TestSupport.clickButton(scoring, "Done");
		TestSupport.click(scoring, R.id.button2);
		TestSupport.click(scoring, R.id.button3);
		CricFiDBHandler db = CricFiDBHandler.getInstance(scoring);
		assertEquals(9, db.getBallsOfMatch("m1").size());

		AlertDialog reset = openReset(scoring);
		Spinner overs = (Spinner) reset.findViewById(R.id.spinnerResetOver);
		// There are two over choices because two overs were started. Position 1 resets to the
		// start of the second over and keeps the first over's seven rows, the no-ball included.
		assertEquals(2, overs.getCount());
		overs.setSelection(1);
		TestSupport.click(reset.getButton(DialogInterface.BUTTON_POSITIVE));
		// After a reset the app returns to the scheduled list, and the match row is kept.
		TestSupport.next(scoring, ScheduledMatchActivity.class);
		assertEquals(7, db.getBallsOfMatch("m1").size());
		assertNotNull(db.getMatch("m1"));

		HomeActivity home = TestSupport.next(Robolectric.buildActivity(MainActivity.class).setup().get(), HomeActivity.class);
		ScheduledMatchActivity matches = TestSupport.openMatches(home, "Score Now");
		TestSupport.click(TestSupport.row(matches, "m1").findViewById(R.id.buttonPlay));
		scoring = TestSupport.next(matches, ScoringEngineActivity.class);
		// The stored balls end exactly at an over, so the resumed screen asks for the next over's
		// bowler.
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineNextOverFragment);
		reset = openReset(scoring);
		((CheckBox) reset.findViewById(R.id.checkBoxResetToss)).setChecked(true);
		TestSupport.click(reset.getButton(DialogInterface.BUTTON_POSITIVE));
		TestSupport.next(scoring, ScheduledMatchActivity.class);
		assertTrue(db.getBallsOfMatch("m1").isEmpty());
		assertNull(db.getMatch("m1"));
	}

	/** End the match early: a decisive result with its margin and innings totals is uploaded and the local rows go. */
	@Test
	public void endMatchEarlyUploadsResult() throws Exception {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		// A six off the first ball, so exactly one ball reaches the uploaded scorecard.
		TestSupport.click(scoring, R.id.button6);
		menu(scoring, R.id.action_end_match);
		assertEquals("Mumbai Mavericks", text(scoring, R.id.textEndMatchTeam2));
		TestSupport.type(scoring, R.id.textBoxWonBy, "20");
		// The totals typed here, not the live score of 6 off one ball, are what the upload
		// carries. The text "2.0" arrives as the number 2, and "0.1" stays 0.1.
		innings(scoring, "26", "2.0", "1", "6", "0.1", "0");
		TestSupport.clickButton(scoring, "Done");
		TestSupport.next(scoring, ScheduledMatchActivity.class);
		assertEquals("Scorecard successfully updated on server", ShadowToast.getTextOfLatestToast());
		JSONObject scorecard = scorecard();
		assertEquals("{\"teamId\":\"t1\",\"matchResult\":1,\"matchResultType\":\"runs\",\"resultvalue\":20}",
				scorecard.getJSONObject("scorecardMetaData").getJSONObject("matchResult").toString());
		assertEquals("[{\"battingTeamID\":\"t1\",\"runs\":26,\"overs\":2,\"wickets\":1},"
				+ "{\"battingTeamID\":\"t2\",\"runs\":6,\"overs\":0.1,\"wickets\":0}]",
				scorecard.getJSONArray("inningSummaries").toString());
		assertEquals(1, scorecard.getJSONArray("scorecardBalls").length());
		CricFiDBHandler db = CricFiDBHandler.getInstance(scoring);
		// A successful upload removes the local match and ball rows.
		assertNull(db.getMatch("m1"));
		assertTrue(db.getBallsOfMatch("m1").isEmpty());
	}

	/** The early end's checks: margin required for Decisive and refused for Draw, innings complete for Tie and Decisive, all or nothing for Abandoned. */
	@Test
	public void endMatchEarlyChecks() throws Exception {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		menu(scoring, R.id.action_end_match);
		// Each step changes one input so that exactly the named check fires. The messages show
		// that spinner positions 0 to 3 are Decisive, Draw, Tie and Abandoned.
		refused(scoring, "Margin must be specified for Decisive match");
		TestSupport.select(scoring, R.id.spinnerMatchStatus, 1);
		TestSupport.type(scoring, R.id.textBoxWonBy, "5");
		refused(scoring, "Margin should be left empty for Draw match");
		TestSupport.select(scoring, R.id.spinnerMatchStatus, 2);
		TestSupport.type(scoring, R.id.textBoxWonBy, "");
		refused(scoring, "Inning 1 data not complete");
		TestSupport.select(scoring, R.id.spinnerMatchStatus, 0);
		TestSupport.type(scoring, R.id.textBoxWonBy, "5");
		// Team 2's runs are set while its overs and wickets are left empty, so inning 2 is only
		// partly filled.
		innings(scoring, "30", "2", "3", "25", "", "");
		refused(scoring, "Inning 2 data not complete");
		TestSupport.select(scoring, R.id.spinnerMatchStatus, 3);
		TestSupport.type(scoring, R.id.textBoxWonBy, "");
		refused(scoring, "Inning 2 data must be either completely filled or completely left empty");
		// None of the refused attempts reached the portal.
		assertTrue(PortalServer.get("matches/m1").isNull("detailScorecard"));

		// Leaving inning 2 wholly empty satisfies the all-or-nothing rule for Abandoned.
		innings(scoring, "30", "2", "3", "", "", "");
		TestSupport.clickButton(scoring, "Done");
		TestSupport.next(scoring, ScheduledMatchActivity.class);
		JSONObject scorecard = scorecard();
		assertEquals(4, scorecard.getJSONObject("scorecardMetaData").getJSONObject("matchResult").getInt("matchResult"));
		// An empty inning 2 is uploaded without a runs key.
		assertFalse(scorecard.getJSONArray("inningSummaries").getJSONObject(1).has("runs"));
	}

	private static void refused(ScoringEngineActivity scoring, String message) {
		// Presses Done, then asserts the toast and that the early-end screen is still shown.
		TestSupport.clickButton(scoring, "Done");
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineAbruptMatchEndFragment);
	}

	/** Fills the early end's innings totals: runs, overs and wickets of team 1, then of team 2. */
	private static void innings(Activity scoring, String... values) {
		// values must hold six entries in this order, and fewer than six throws
		// ArrayIndexOutOfBoundsException.
		int[] ids = { R.id.textTeam1Run, R.id.textTeam1Overs, R.id.textTeam1Wickets, R.id.textTeam2Run, R.id.textTeam2Overs, R.id.textTeam2Wickets };
		for (int i = 0; i < ids.length; i++) {
			TestSupport.type(scoring, ids[i], values[i]);
		}
	}

	private static JSONObject scorecard() throws Exception {
		// detailScorecard is held as a JSON string inside the match, so it is parsed a second
		// time.
		return new JSONObject(PortalServer.get("matches/m1").getString("detailScorecard"));
	}

	private static AlertDialog openReset(ScoringEngineActivity scoring) {
		menu(scoring, R.id.action_reset_scoring);
		// The reset item shows an AlertDialog, and the most recent dialog is taken to be that one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void menu(ScoringEngineActivity scoring, int item) {
		// Clicks the item through the activity's shadow, then calls shown before the caller
		// touches the new fragment's views.
		shadowOf(scoring).clickMenuItem(item);
		TestSupport.shown(scoring);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
