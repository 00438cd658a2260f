/*
 * Robolectric tests of the wicket fragment on the scoring screen, opened by the Wicket button
 * after TestSupport has started m1. The choose helper sets the four wicket spinners by position.
 * Results are read from the fragment then shown, from the toasts, and from the balls
 * CricFiDBHandler stores for m1. A refused wicket leaves the wicket fragment showing and stores no
 * ball. An accepted one stores the ball and shows the next-batsman fragment, whose Done returns to
 * ball-by-ball scoring.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.impl.BallDetail;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The wicket screen, its checks, and the next batsman. */
@RunWith(RobolectricTestRunner.class)
public class WicketTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** Wicket screen positions: out batsman (0 striker, 1 runner), type (WicketType order), fielders (2nd has "Select" first). */
	private static void choose(Activity activity, int batsman, int type, int fielder1, int fielder2) {
		// The out batsman is chosen first and the type second, because the type checks depend on
		// which batsman is out.
		TestSupport.select(activity, R.id.spinnerWicketBatsman, batsman);
		TestSupport.select(activity, R.id.spinnerWicketType, type);
		TestSupport.select(activity, R.id.spinnerWicketFielder1, fielder1);
		TestSupport.select(activity, R.id.spinnerWicketFielder2, fielder2);
	}

	private static List<BallDetail> balls(Activity activity) {
		return CricFiDBHandler.getInstance(activity).getBallsOfMatch("m1");
	}

	private static String text(Activity activity, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(texts.length() == 0 ? "" : " ").append(((TextView) activity.findViewById(id)).getText());
		}
		return texts.toString();
	}

	/** A catch is saved (run-out extras left over are dropped) and the chosen next batsman comes in. */
	@Test
	public void catchIsSavedAndNextBatsmanComesIn() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		TestSupport.click(scoring, R.id.buttonWicket);
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineWicketFragment);
		choose(scoring, 0, 6, 1, 0);
		TestSupport.select(scoring, R.id.spinnerWicketExtraType, 4);
		TestSupport.select(scoring, R.id.spinnerWicketExtraRun, 3);
		TestSupport.select(scoring, R.id.spinnerWicketType, 2);
		TestSupport.clickButton(scoring, "Done");
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineNextBatsmanFragment);
		BallDetail ball = balls(scoring).get(0);
		// The striker u1 is out and the bowler u5 is credited. Fielder 2 is null because position
		// 0 of its spinner is "Select". No extra and no runs are stored.
		assertEquals("Caught u1 by u5 f u6,null None 0/0/0", ball.getWicketType() + " " + ball.getOutBatsmanId() + " by "
				+ ball.getBowlerId() + " f " + ball.getFielderId1() + "," + ball.getFielderId2() + " " + ball.getExtraType()
				+ " " + ball.getBatsmanRun() + "/" + ball.getBowlerRun() + "/" + ball.getExtraRun());
		Spinner next = (Spinner) scoring.findViewById(R.id.spinnerNextBatsman);
		// Only the two batsmen not yet in are offered, so Ben, still at the crease, is not listed.
		assertEquals("2: Chitra Nair, Dev Patel", next.getCount() + ": " + next.getItemAtPosition(0) + ", " + next.getItemAtPosition(1));
		TestSupport.select(scoring, R.id.spinnerNextBatsman, 1);
		TestSupport.select(scoring, R.id.spinnerNextBatsmanOnStrike, 1);
		TestSupport.clickButton(scoring, "Done");
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineBallByBallFragment);
		// After the catch, Ben and Dev are at the crease, Esha has 1 wicket for 0 runs in 0.1
		// overs, the total is 0/1, and the ball log ends with W.
		assertEquals("Ben Mathew Dev Patel Esha Iyer 0 0.1 1 0 1 0.1    W", text(scoring, R.id.textBatsman1Name,
				R.id.textBatsman2Name, R.id.textBowlerName, R.id.textBowlerRuns, R.id.textBowlerOvers, R.id.textBowlerWickets,
				R.id.textRuns, R.id.textWickets, R.id.textOvers, R.id.textScroll));
		assertEquals(View.VISIBLE, scoring.findViewById(R.id.textBatsman1OnStrike).getVisibility());
	}

	/** Guards the wicket checks: None, retired hurt, timed out; striker-only dismissals of the runner; one fielder twice. */
	@Test
	public void wicketChecksTurnAwayBadEntries() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		TestSupport.click(scoring, R.id.buttonWicket);
		String[] toasts = { "Please select a valid wicket type", "Only Striker can get out by Bowled",
				"Only Striker can get out by Caught", "Only Striker can get out by LBW", "Only Striker can get out by Stumped",
				"Only Striker can get out by Hit Wicket" };
		// Batsman position 1 is the runner, so every type from Bowled to Hit Wicket is refused as
		// striker-only. Type 0, None, is refused as invalid.
		for (int type = 0; type < toasts.length; type++) {
			choose(scoring, 1, type, 0, 0);
			TestSupport.clickButton(scoring, "Done");
			assertEquals(toasts[type], ShadowToast.getTextOfLatestToast());
		}
		// Retired hurt (9) and timed out (10) are refused even for the striker, since they are
		// recorded elsewhere.
		choose(scoring, 0, 9, 0, 0);
		TestSupport.clickButton(scoring, "Done");
		assertEquals("For retired hurt use context menu", ShadowToast.getTextOfLatestToast());
		choose(scoring, 0, 10, 0, 0);
		TestSupport.clickButton(scoring, "Done");
		assertEquals("For time out use context menu", ShadowToast.getTextOfLatestToast());
		// The second fielder spinner has "Select" at position 0, so fielder positions 1 and 2 name
		// the same person.
		choose(scoring, 1, 6, 1, 2);
		TestSupport.clickButton(scoring, "Done");
		assertEquals("Fielder1 and Fielder2 can not be the same person", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineWicketFragment);
		// None of these refusals stored a ball.
		assertEquals(0, balls(scoring).size());
	}
}
