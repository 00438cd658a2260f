package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.Player;
import com.rentevan.impl.Team;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** Resume from this device: Score Now, then Play replays the stored balls into the same figures, striker, over counters and over strip. */
	@Test
	public void resumeFromThisDeviceReplaysBalls() {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		CricFiApplication app = (CricFiApplication) scoring.getApplication();
		// The sequence covers a wicket, a change of bowler, a wide and a penalty, so the replay
		// has to handle each kind of ball and non-ball.
		TestSupport.click(scoring, R.id.button1, R.id.button4);
		TestSupport.click(scoring, R.id.buttonWicket);
		TestSupport.select(scoring, R.id.spinnerWicketType, 1);
		TestSupport.click(scoring, R.id.buttonWicketDone);
		TestSupport.click(scoring, R.id.buttonNextBatsmanDone);
		TestSupport.click(scoring, R.id.button0, R.id.button2, R.id.button0);
		// Position 1 gives the second over to a different bowler, who shows up as u6 in the
		// snapshot.
		TestSupport.select(scoring, R.id.spinnerBowlerInNextOver, 1);
		TestSupport.clickButton(scoring, "Done");
		TestSupport.click(scoring, R.id.button1, R.id.buttonWide, R.id.button0);
		shadowOf(scoring).clickMenuItem(R.id.action_penalty);
		TestSupport.shown(scoring);
		TestSupport.type(scoring, R.id.editTextPenalty, "2");
		TestSupport.click(scoring, R.id.buttonPenaltyDone);
		TestSupport.shown(scoring);
		// Both snapshots are taken before leaving, since the application object read after the
		// resume is the same one.
		String figures = figures(app);
		String screen = screen(scoring);
		// The suffix pins the batsmen in, the bowler and the innings, over and non-ball counters,
		// which are the values that the wide and the penalty affect during a replay.
		assertTrue(figures, figures.endsWith("striker u3 runner u1 bowler u6 balls 9 2 1"));

		// A fresh MainActivity stands for reopening the app, and it goes straight on to the home
		// screen with no login typed.
		HomeActivity home = TestSupport.next(Robolectric.buildActivity(MainActivity.class).setup().get(), HomeActivity.class);
		ScheduledMatchActivity matches = TestSupport.openMatches(home, "Score Now");
		TestSupport.click(TestSupport.row(matches, "m1").findViewById(R.id.buttonPlay));
		ScoringEngineActivity resumed = TestSupport.next(matches, ScoringEngineActivity.class);
		// The stored balls end partway through an over, so resuming lands on ball-by-ball scoring
		// rather than on the next-over screen.
		assertTrue(TestSupport.shown(resumed) instanceof ScoringEngineBallByBallFragment);
		assertEquals(figures, figures(app));
		assertEquals(screen, screen(resumed));
	}

	/** Resume from the portal: a change of scorer uploads the scorecard and drops the rows, and the new scorer's Play imports it and scores on. */
	@Test
	public void changeOfScorerThenResumeFromPortalScorecard() throws Exception {
		ScoringEngineActivity scoring = TestSupport.startScoring();
		CricFiApplication app = (CricFiApplication) scoring.getApplication();
		// The runs off the bat are 1+4+1+6+1 = 13, and with the wide they make the 14 that the
		// single 2 after the resume takes to 16.
		TestSupport.click(scoring, R.id.button1, R.id.button4, R.id.buttonWide, R.id.button1, R.id.button6, R.id.button1);
		String figures = figures(app);
		assertTrue(figures, figures.endsWith("striker u2 runner u1 bowler u5 balls 5 5 0"));

		shadowOf(scoring).clickMenuItem(R.id.action_change_scorer);
		TestSupport.shown(scoring);
		// Confirming with the spinner untouched picks the current scorer, which is refused before
		// anything is uploaded.
		TestSupport.click(scoring, R.id.buttonScorerConfirm);
		assertEquals("You are already scoring the match", ShadowToast.getTextOfLatestToast());
		// Position 1 is another player, and accepting the dialog uploads the scorecard and hands
		// the match over.
		TestSupport.select(scoring, R.id.spinnerPlayersForScoring, 1);
		TestSupport.click(scoring, R.id.buttonScorerConfirm);
		TestSupport.confirmDialog();
		ScheduledMatchActivity list = TestSupport.next(scoring, ScheduledMatchActivity.class);
		assertEquals("Scorer successfully updated", ShadowToast.getTextOfLatestToast());
		CricFiDBHandler db = CricFiDBHandler.getInstance(scoring);
		// The handover removes the match row and every ball row from this device, so the later
		// Play has to rebuild them from the portal.
		assertNull(db.getMatch("m1"));
		assertTrue(db.getBallsOfMatch("m1").isEmpty());
		JSONArray bens = PortalServer.get("users/u2").getJSONArray("upcomingMatches");
		assertEquals("u2", bens.getJSONObject(0).getString("scorerId"));
		assertFalse(PortalServer.get("matches/m1").isNull("detailScorecard"));

		// The test logs out and logs back in as the newly chosen scorer, whose Score Now list then
		// offers m1.
		shadowOf(list).clickMenuItem(R.id.action_logout);
		MainActivity login = TestSupport.next(list, MainActivity.class);
		TestSupport.type(login, R.id.email, "ben@example.com");
		TestSupport.type(login, R.id.password, "ben123");
		TestSupport.clickButton(login, "Login");
		ScheduledMatchActivity matches = TestSupport.openMatches(TestSupport.next(login, HomeActivity.class), "Score Now");
		TestSupport.click(TestSupport.row(matches, "m1").findViewById(R.id.buttonPlay));
		ScoringEngineActivity resumed = TestSupport.next(matches, ScoringEngineActivity.class);
		// The imported figures equal the snapshot from before the handover, and the import writes
		// the match row and five ball rows back to the local database.
		assertEquals(figures, figures(app));
		assertNotNull(db.getMatch("m1"));
		assertEquals(5, db.getBallsOfMatch("m1").size());
		// One more ball adds exactly one row, which shows that scoring carries on from the
		// imported state.
		TestSupport.click(resumed, R.id.button2);
		assertEquals(6, db.getBallsOfMatch("m1").size());
		assertEquals("16", text(resumed, R.id.textRuns));
	}

	/** Both teams' and every player's figures, then who is in, and the ball counters of the innings and over. */
	private static String figures(CricFiApplication app) {
		// One line per team, then one line per player, then the summary of who is in, so any
		// difference shows up as a differing line.
		StringBuilder s = new StringBuilder();
		for (Team t : app.getTeams()) {
			s.append(t.getId()).append(' ').append(t.getRuns()).append('/').append(t.getWickets()).append(" in ").append(t.getBalls())
					.append(" wd ").append(t.getWides()).append(" pen ").append(t.getPenalty()).append('\n');
		}
		// Player ids are sorted so that the String does not depend on the map's iteration order
		// and two snapshots compare line by line.
		for (String id : new TreeSet<String>(app.getPlayerIdToPlayerMap().keySet())) {
			Player p = app.getPlayerIdToPlayerMap().get(id);
			s.append(id).append(' ').append(p.getRunScored()).append('(').append(p.getBallfaced()).append(") ").append(p.getFourHit())
					.append('x').append(p.getSixHit()).append(' ').append(p.getOutType()).append(", ").append(p.getRunGiven()).append('/')
					.append(p.getWicketTaken()).append(" in ").append(p.getBallBowled()).append(" ex ").append(p.getExtraGiven()).append('\n');
		}
		return s.append("batting ").append(app.getCurrentBattingTeam().getId()).append(" striker ").append(app.getStriker().getId())
				.append(" runner ").append(app.getRunner().getId()).append(" bowler ").append(app.getBowler().getId()).append(" balls ")
				.append(app.getTotalBallsInInning()).append(' ').append(app.getTotalBallsInCurrentOver()).append(' ')
				.append(app.getTotalNonBallsInCurrentOver()).toString();
	}

	/** The team panel and this over's strip as the ball-by-ball screen shows them. */
	private static String screen(Activity scoring) {
		return text(scoring, R.id.textRuns) + "/" + text(scoring, R.id.textWickets) + " " + text(scoring, R.id.textOvers) + " |"
				+ text(scoring, R.id.textScroll) + "|";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
