/*
 * Tests scoring ball by ball on the scoring screen. Each test reaches that screen, clicks ball
 * buttons, and then checks three things: a one-line summary from panels, the number of balls
 * stored for match m1, and which fragment is shown. The helpers start, noBall, text, batsman and
 * panels build on each other, and panels is the one the tests compare. tearDown runs after every
 * test, so the next test does not begin with this one's stored balls.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.Team;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scoring ball by ball, undo, and the automatic switch to next over and innings over. */
@RunWith(RobolectricTestRunner.class)
public class BallByBallTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** As startScoring, with these overs at the toss. */
	private static ScoringEngineActivity start(String overs) {
		TossActivity toss = TestSupport.toss("asha@example.com", "asha123", "m1");
		// The overs are typed before scoring starts; inningsEndsWhenTheOversAreDone passes "1".
		TestSupport.type(toss, R.id.textboxOversPerInning, overs);
		return TestSupport.startScoring(toss);
	}

	/** The no-ball dialog: runs off it, ticked when they go to the batsman, then OK. */
	private static void noBall(Activity activity, int runs, boolean toBatsman) {
		TestSupport.click(activity, R.id.buttonNoBall);
		// The click has just opened the no-ball dialog, so it is the latest one.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.spinnerNoBall)).setSelection(runs);
		((CheckBox) dialog.findViewById(R.id.checkBoxNoBall)).setChecked(toBatsman);
		// Runs the posted work on the main looper, so the spinner and checkbox changes reach their
		// listeners before OK is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds, for example, "Asha Rao 4(2)*", with the star only when that batsman's on-strike
	 * marker is visible.
	 */
	private static String batsman(Activity activity, int name, int runs, int balls, int star) {
		return text(activity, name) + " " + text(activity, runs) + "(" + text(activity, balls) + ")"
				+ (activity.findViewById(star).getVisibility() == View.VISIBLE ? "*" : "");
	}

	/** What the panels show: batsmen in name order (* on strike), bowler, team, this over; then the extras. */
	private static String panels(Activity activity) {
		String one = batsman(activity, R.id.textBatsman1Name, R.id.textBatsman1Runs, R.id.textBatsman1Balls, R.id.textBatsman1OnStrike);
		String two = batsman(activity, R.id.textBatsman2Name, R.id.textBatsman2Runs, R.id.textBatsman2Balls, R.id.textBatsman2OnStrike);
		Team team = ((CricFiApplication) activity.getApplication()).getCurrentBattingTeam();
		// Sorting the two batsman strings makes the line independent of which slot each batsman is
		// in. The extras are read from the batting team object, not from views.
		return (one.compareTo(two) < 0 ? one + ", " + two : two + ", " + one) + " | " + text(activity, R.id.textBowlerName)
				+ " " + text(activity, R.id.textBowlerRuns) + "/" + text(activity, R.id.textBowlerWickets) + " in "
				+ text(activity, R.id.textBowlerOvers) + " | " + text(activity, R.id.textRuns) + "/"
				+ text(activity, R.id.textWickets) + " in " + text(activity, R.id.textOvers) + " |"
				+ text(activity, R.id.textScroll) + " | wd " + team.getWides() + " nb " + team.getNoballs() + " b "
				+ team.getByes() + " lb " + team.getLegbyes();
	}

	/** Runs, wide, bye, leg bye (0 only cancels) and both no-ball kinds fill the panels and the rows. */
	@Test
	public void runsAndExtrasFillThePanels() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		TestSupport.click(scoring, R.id.button4, R.id.buttonWide, R.id.button2, R.id.buttonBye, R.id.button1,
				R.id.buttonLegBye, R.id.button0, R.id.buttonLegBye, R.id.button2);
		noBall(scoring, 2, true);
		noBall(scoring, 1, false);
		// Team: 4 + 3 (wide) + 1 (bye) + 2 (leg byes) + 3 (1NB + 2) + 2 (2NB) = 15. The bowler's
		// 12 leaves out the bye and leg byes. Only the 4, the bye and the leg bye count as balls,
		// so the total is 0.3 overs.
		assertEquals("Asha Rao 4(2)*, Ben Mathew 2(3) | Esha Iyer 12/0 in 0.3 | 15/0 in 0.3 |"
				+ "   4   3Wd   1B   2LB   1NB + 2   2NB | wd 3 nb 3 b 1 lb 2", panels(scoring));
		// Six rows are stored, because the leg bye with 0 was cancelled and never stored.
		assertEquals(6, CricFiDBHandler.getInstance(scoring).getBallsOfMatch("m1").size());
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineBallByBallFragment);
	}

	/** Guards undo: nothing to undo is refused; otherwise the replay gives the figures from before the undone ball. */
	@Test
	public void undoReplaysToTheFiguresBeforeTheBall() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		// Backspace with no balls stored only shows a toast.
		TestSupport.click(scoring, R.id.buttonBackspace);
		assertEquals("There are no balls to undo", ShadowToast.getTextOfLatestToast());
		TestSupport.click(scoring, R.id.button4, R.id.buttonWide, R.id.button1, R.id.buttonLegBye, R.id.button1);
		noBall(scoring, 1, true);
		String before = panels(scoring);
		noBall(scoring, 1, false);
		TestSupport.click(scoring, R.id.buttonBackspace);
		TestSupport.confirmDialog();
		// Confirming the undo brings up a new ScoringEngineActivity, so the panels checked next
		// come from the stored balls and not from the old screen.
		scoring = TestSupport.next(scoring, ScoringEngineActivity.class);
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineBallByBallFragment);
		assertEquals("Asha Rao 5(2), Ben Mathew 0(1)* | Esha Iyer 8/0 in 0.2 | 9/0 in 0.2 |"
				+ "   4   2Wd   1LB   1NB + 1 | wd 2 nb 1 b 0 lb 1", before);
		assertEquals(before, panels(scoring));
		// Five balls were stored and the undo removes one, leaving 4.
		assertEquals(4, CricFiDBHandler.getInstance(scoring).getBallsOfMatch("m1").size());
	}

	/** Guards the switch to next over after 6 balls that count: wides and no-balls don't. */
	@Test
	public void nextOverComesAfterSixBallsThatCount() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		// Five 0s count as balls; the wide and, on the next line, the no-ball add a run each but
		// no ball, giving 2/0 in 0.5.
		TestSupport.click(scoring, R.id.button0, R.id.button0, R.id.button0, R.id.button0, R.id.button0, R.id.buttonWide, R.id.button0);
		noBall(scoring, 0, false);
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineBallByBallFragment);
		assertEquals("2/0 in 0.5", text(scoring, R.id.textRuns) + "/" + text(scoring, R.id.textWickets) + " in " + text(scoring, R.id.textOvers));
		// The sixth ball that counts completes the over and brings up the next-over screen at 1.0
		// overs.
		TestSupport.click(scoring, R.id.button0);
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineNextOverFragment);
		assertEquals("2/0 in 1.0 overs", text(scoring, R.id.textBattingTeamDetails));
	}

	/** Guards innings over once the overs are bowled (1 over here), not the next-over screen. */
	@Test
	public void inningsEndsWhenTheOversAreDone() {
		ScoringEngineActivity scoring = start("1");
		// 1 + 2 + 3 + 5 + 6 + 7 = 24 off six balls. The sixth ends the only over, so the
		// innings-over screen comes up instead of the next-over screen.
		TestSupport.click(scoring, R.id.button1, R.id.button2, R.id.button3, R.id.button5, R.id.button6, R.id.button7);
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineInningOverFragment);
		assertEquals("Chennai Chargers has played 1 overs. The inning is over.", text(scoring, R.id.textInningOverDescription));
		assertEquals("Total: 24/0 in 1.0 overs", text(scoring, R.id.textInningOverBattingTeamDetails));
	}
}
