package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.rentevan.impl.CricFiApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NextOverTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** After six balls the next-over screen takes a new bowler, keeps the right striker and pushes the live score. */
	@Test
	public void nextOverTakesNewBowlerAndPushesLiveScore() throws Exception {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		CricFiApplication app = (CricFiApplication) scoring.getApplication();
		// Six legal balls worth 1+0+4+0+2+0 = 7 with no wicket, which is why the header reads 7/0
		// in 1.0 overs and the next-over screen opens without any further input.
		for (int id : new int[] { R.id.button1, R.id.button0, R.id.button4, R.id.button0, R.id.button2, R.id.button0 }) {
			TestSupport.click(scoring, id);
		}
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineNextOverFragment);
		assertEquals("7/0 in 1.0 overs", text(scoring, R.id.textBattingTeamDetails));
		// Position 1 is a bowler other than the one who just bowled, so Done gets past the
		// same-bowler check.
		TestSupport.select(scoring, R.id.spinnerBowlerInNextOver, 1);
		TestSupport.clickButton(scoring, "Done");
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineBallByBallFragment);
		assertEquals("u6", app.getBowler().getId());
		assertEquals("u1", app.getStriker().getId());
		assertEquals(0, app.getTotalBallsInCurrentOver());
		// The live score is not on the portal at once, so the test polls until the feed for m1 is
		// non-empty before parsing it.
		TestSupport.waitUntil(() -> !PortalServer.liveScore("m1").isEmpty());
		JSONObject live = new JSONObject(PortalServer.liveScore("m1"));
		assertEquals(7, live.getInt("battingTeamRuns"));
		assertEquals("Esha Iyer", live.getString("bowlerName"));
		assertEquals(6, live.getInt("bowlerBalls"));
	}

	/** The next-over checks: the same bowler twice running is refused, and a striker against the last ball's run asks first. */
	@Test
	public void nextOverRefusesSameBowlerAndConfirmsOddStriker() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		CricFiApplication app = (CricFiApplication) scoring.getApplication();
		// The single off the last ball is what makes the striker chosen below look wrong to the
		// screen.
		for (int id : new int[] { R.id.button0, R.id.button0, R.id.button0, R.id.button0, R.id.button0, R.id.button1 }) {
			TestSupport.click(scoring, id);
		}
		// Done with the spinners left as they are keeps the bowler of the over just ended, which
		// the screen turns away with a toast while staying on the next-over fragment.
		TestSupport.clickButton(scoring, "Done");
		assertEquals("Same player can not bowl consecutive overs", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineNextOverFragment);

		TestSupport.select(scoring, R.id.spinnerBowlerInNextOver, 2);
		TestSupport.select(scoring, R.id.spinnerStrikerInNextOver, 1);
		TestSupport.clickButton(scoring, "Done");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The selected striker looks incorrect. Are you sure?", shadowOf(confirm).getMessage().toString());
		// Declining leaves the next-over screen up with its selections intact, so the following
		// Done repeats the same choice and this time the confirmation is accepted.
		TestSupport.click(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineNextOverFragment);

		TestSupport.clickButton(scoring, "Done");
		TestSupport.confirmDialog();
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineBallByBallFragment);
		assertEquals("u2", app.getStriker().getId());
		assertEquals("u7", app.getBowler().getId());
	}

	/**
	 * Reads a TextView's current text as a plain String for comparison.
	 */
	private static String text(ScoringEngineActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Guards the both-teams rule: Esha, listed for both sides of m4, opens for Mumbai and so can't bowl for Kolkata. */
	@Test
	public void playerOfBothTeamsBowlsOnlyForTheSideShePlayedFor() {
		// The toss for m4 is made under another login, and the assert fixes u5 as the striker, the
		// player who is then refused as bowler for the other side.
		ScoringEngineActivity scoring = TestSupport.startScoring(TestSupport.toss("esha@example.com", "esha123", "m4"));
		assertEquals("u5", ((CricFiApplication) scoring.getApplication()).getStriker().getId());
		for (int i = 0; i < 6; i++) {
			TestSupport.click(scoring, R.id.button0);
		}
		TestSupport.select(scoring, R.id.spinnerBowlerInNextOver, 3);
		TestSupport.clickButton(scoring, "Done");
		assertEquals("Selected Bowler can not play for both teams in the same match", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineNextOverFragment);
	}
}
