/*
 * Robolectric tests of the toss screen and the opening-players screen, each reached through
 * TestSupport.toss as a logged-in scorer of a portal match. The refusal helpers set the fields or
 * spinners, press the button, and check both the toast and that no activity was started. Accepted
 * entries are followed into the next screen, and the MatchDetail row is read back through
 * CricFiDBHandler. Some checks can be reached only by changing the application's live teams or
 * common-player map, which the screens read when their button is pressed.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.db.DBMatch;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.Player;
import com.rentevan.impl.Team;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Jobs 7 and 8: the toss and the opening players, with their checks. */
@RunWith(RobolectricTestRunner.class)
public class TossAndOpenersTest {
	@Rule
	public PortalServer portal = new PortalServer();

	@After
	public void tearDown() throws Exception {
		// This drops the static handler, which otherwise keeps this test's Context for the next
		// test.
		TestSupport.forgetDatabase();
	}

	/** Presses Done with these entries and checks the toast and that the screen stays. */
	private static void turnedAway(TossActivity toss, String players, String overs, String toast) {
		TestSupport.type(toss, R.id.textboxPlayersPerSide, players);
		TestSupport.type(toss, R.id.textboxOversPerInning, overs);
		TestSupport.clickButton(toss, "Done");
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A null next intent shows that Done was refused rather than only raising a toast.
		assertNull(shadowOf(toss).getNextStartedActivity());
	}

	/** Presses Start Match with these spinner positions and checks the toast and that the screen stays. */
	private static void refused(OpeningPlayersActivity openers, int striker, int runner, int bowler, String toast) {
		TestSupport.select(openers, R.id.spinnerStriker, striker);
		TestSupport.select(openers, R.id.spinnerRunner, runner);
		TestSupport.select(openers, R.id.spinnerBowler, bowler);
		TestSupport.clickButton(openers, "Start Match");
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(openers).getNextStartedActivity());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void pad(List<Player> players) {
		// Squads are padded to 15 so they exceed the ceiling of 14, which lets both the per-team
		// size check and the maximum check be reached.
		while (players.size() < 15) {
			players.add(new Player("x" + players.size(), "Extra " + players.size()));
		}
	}

	/** Guards the toss checks: players per side 0/1/negative, more than a team has, above 14, unparsable; overs 0/negative, above 50. */
	@Test
	public void tossChecksTurnAwayBadEntries() {
		TossActivity toss = TestSupport.toss("asha@example.com", "asha123", "m1");
		// For m1 the screen starts with 2 overs and 4 players per side.
		assertEquals("2 4", text(toss, R.id.textboxOversPerInning) + " " + text(toss, R.id.textboxPlayersPerSide));
		turnedAway(toss, "0", "2", "A match must have atleast 2 players");
		turnedAway(toss, "1", "2", "A match must have atleast 2 players");
		turnedAway(toss, "-3", "2", "A match must have atleast 2 players");
		// The seeded Chennai squad has 4 players, so 5 fails the team-size check before the
		// ceiling of 14 is tested.
		turnedAway(toss, "5", "2", "Chennai Chargers has less players than player per side selected");
		// An unparsable count draws the above-14 message, not a message of its own.
		turnedAway(toss, "four", "2", "Maximum players per side allowed is 14");
		turnedAway(toss, "4", "0", "A match must have more than 0 overs per innings");
		turnedAway(toss, "4", "-2", "A match must have more than 0 overs per innings");
		turnedAway(toss, "4", "51", "Maximum overs per inning allowed is 50");
		// An empty overs field draws the above-50 message as well.
		turnedAway(toss, "4", "", "Maximum overs per inning allowed is 50");
		// Squads of 15 reach the checks that the seeded squads of 4 stop before.
		List<Team> teams = ((CricFiApplication) toss.getApplication()).getTeams();
		pad(teams.get(0).getPlayers());
		// Once Chennai has 15 players, the 4-player Mumbai squad fails next, so Chennai is checked
		// before Mumbai.
		turnedAway(toss, "5", "2", "Mumbai Mavericks has less players than player per side selected");
		pad(teams.get(1).getPlayers());
		turnedAway(toss, "15", "2", "Maximum players per side allowed is 14");
		// After every refusal, no MatchDetail row exists for m1 and the application's match still
		// has 2 overs.
		assertNull(CricFiDBHandler.getInstance(toss).getMatch("m1"));
		assertEquals(2, ((CricFiApplication) toss.getApplication()).getMatch().getOversPerInning());
	}

	/** The toss winner's choice sets the batting order, and the MatchDetail row is saved, then updated. */
	@Test
	public void tossSavesTheMatchAndOpensOpeners() {
		TossActivity toss = TestSupport.toss("asha@example.com", "asha123", "m1");
		// Position 1 makes Mumbai (t2) the toss winner, and choosing to bowl sends Chennai (t1) in
		// first.
		TestSupport.select(toss, R.id.spinnerTossWonBY, 1);
		TestSupport.click(toss, R.id.radioTossBowl);
		TestSupport.type(toss, R.id.textboxPlayersPerSide, "3");
		TestSupport.type(toss, R.id.textboxOversPerInning, "3");
		TestSupport.clickButton(toss, "Done");
		OpeningPlayersActivity openers = TestSupport.next(toss, OpeningPlayersActivity.class);
		assertEquals("Chennai Chargers", text(openers, R.id.textTeam1));
		assertEquals("Mumbai Mavericks", text(openers, R.id.textTeam2));
		CricFiDBHandler db = CricFiDBHandler.getInstance(toss);
		DBMatch row = db.getMatch("m1");
		assertEquals("t2 t1 t2 3 3", row.getTossWinningTeamId() + " " + row.getFirstBattingTeamId() + " "
				+ row.getSecondBattingTeamId() + " " + row.getOversPerInning() + " " + row.getPlayersPerSide());

		// Done is pressed a second time on the same toss screen, now choosing to bat, so t2 bats
		// first.
		TestSupport.click(toss, R.id.radioTossBat);
		TestSupport.clickButton(toss, "Done");
		assertEquals("Mumbai Mavericks", text(TestSupport.next(toss, OpeningPlayersActivity.class), R.id.textTeam1));
		// The count stays at 1, so the second Done updates the m1 row rather than adding another.
		assertEquals(1, db.getAllMatches().size());
		assertEquals("t2 t1", db.getMatch("m1").getFirstBattingTeamId() + " " + db.getMatch("m1").getSecondBattingTeamId());
	}

	/** The chosen striker, runner and bowler open the scoring screen. */
	@Test
	public void openersStartScoring() {
		TossActivity toss = TestSupport.toss("asha@example.com", "asha123", "m1");
		TestSupport.clickButton(toss, "Done");
		OpeningPlayersActivity openers = TestSupport.next(toss, OpeningPlayersActivity.class);
		// Striker position 2 is Chitra Nair, runner 0 is Asha Rao, and bowler 2 is Gita Menon.
		TestSupport.select(openers, R.id.spinnerStriker, 2);
		TestSupport.select(openers, R.id.spinnerRunner, 0);
		TestSupport.select(openers, R.id.spinnerBowler, 2);
		TestSupport.clickButton(openers, "Start Match");
		ScoringEngineActivity scoring = TestSupport.next(openers, ScoringEngineActivity.class);
		assertTrue(TestSupport.shown(scoring) instanceof ScoringEngineBallByBallFragment);
		// The striker is shown as batsman 1 with the on-strike mark, and every count starts at
		// zero.
		assertEquals("Chitra Nair 0 0 * | Asha Rao | Gita Menon 0 0.0 0 | 0/0 0.0",
				text(scoring, R.id.textBatsman1Name) + " " + text(scoring, R.id.textBatsman1Runs) + " "
						+ text(scoring, R.id.textBatsman1Balls) + " " + text(scoring, R.id.textBatsman1OnStrike) + " | "
						+ text(scoring, R.id.textBatsman2Name) + " | " + text(scoring, R.id.textBowlerName) + " "
						+ text(scoring, R.id.textBowlerRuns) + " " + text(scoring, R.id.textBowlerOvers) + " "
						+ text(scoring, R.id.textBowlerWickets) + " | " + text(scoring, R.id.textRuns) + "/"
						+ text(scoring, R.id.textWickets) + " " + text(scoring, R.id.textOvers));
	}

	/**
	 * Guards the openers' checks in m4, where Esha Iyer (u5) is in both squads: striker=runner,
	 * striker=bowler, runner=bowler, and a player already marked for the other team.
	 */
	@Test
	public void openerChecksTurnAwayClashes() {
		TossActivity toss = TestSupport.toss("esha@example.com", "esha123", "m4");
		TestSupport.clickButton(toss, "Done");
		OpeningPlayersActivity openers = TestSupport.next(toss, OpeningPlayersActivity.class);
		// In m4 Mumbai (t2) bats first by default.
		assertEquals("Mumbai Mavericks", text(openers, R.id.textTeam1));
		// Equal positions on the two batting spinners name the same player.
		refused(openers, 0, 0, 0, "Striker and runner can not be the same player");
		// Batting position 0 and bowling position 3 are both Esha (u5), who is in both squads.
		refused(openers, 0, 1, 3, "Striker and bowler can not be the same player");
		refused(openers, 1, 0, 3, "Runner and bowler can not be the same player");
		// The portal lists u5 as common (""); a team id there marks the team u5 has played for.
		Map<String, String> common = ((CricFiApplication) openers.getApplication()).getPlayerIdToTeamIdMapForCommonPlayers();
		assertEquals("", common.get("u5"));
		// The screen reads this map itself when Start Match is pressed, so marking u5 for t4, the
		// bowling side, refuses her as Mumbai's striker or runner even against a different bowler.
		common.put("u5", "t4");
		refused(openers, 0, 1, 0, "Striker can not play for both teams in the same match");
		refused(openers, 1, 0, 0, "Runner can not play for both teams in the same match");
		// Marking u5 for t2, the batting side, now refuses her as the bowler at position 3.
		common.put("u5", "t2");
		refused(openers, 1, 2, 3, "Bowler can not play for both teams in the same match");
	}
}
