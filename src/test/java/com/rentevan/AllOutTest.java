package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Innings over when all are out: playersPerSide-1 wickets. */
@RunWith(RobolectricTestRunner.class)
public class AllOutTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** Guards all out: the third wicket of a 4-a-side innings ends it, with no next batsman asked for. */
	@Test
	public void thirdWicketOfFourASideEndsTheInnings() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		TestSupport.allOut(scoring);
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineInningOverFragment);
		assertEquals("Chennai Chargers has lost 3 wickets. The inning is over.",
				((TextView) scoring.findViewById(R.id.textInningOverDescription)).getText().toString());
		assertEquals("Total: 0/3 in 0.3 overs",
				((TextView) scoring.findViewById(R.id.textInningOverBattingTeamDetails)).getText().toString());
	}

	/** Guards all out through the menu: the third batsman timed out ends the innings too. */
	@Test
	public void thirdBatsmanTimedOutEndsTheInnings() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		for (int out = 1; out <= 3; out++) {
			shadowOf(scoring).clickMenuItem(R.id.action_timed_out);
			assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineRetiredHurtFragment);
			TestSupport.click(scoring, R.id.buttonRetiredHurtDone);
			if (out < 3) {
				assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineNextBatsmanFragment);
				TestSupport.clickButton(scoring, "Done");
			}
		}
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineInningOverFragment);
	}
}
