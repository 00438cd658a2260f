/*
 * Checks the ball arithmetic of BallDetail and CricFiApplication.updateObjects without any screen.
 * setUp puts a match, two teams with their players, and the striker, runner and bowler straight
 * into the Robolectric application, and each test then builds BallDetail objects against that
 * state. The first test reads one ball at a time through split. The second feeds ten balls through
 * updateObjects in order and checks the totals they add up to on the team, the striker, the bowler
 * and the out types. tearDown has TestSupport forget the database after each test.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.rentevan.impl.BallDetail;
import com.rentevan.impl.CricFiApplication;
import com.rentevan.impl.ExtraType;
import com.rentevan.impl.Match;
import com.rentevan.impl.Player;
import com.rentevan.impl.Team;
import com.rentevan.impl.WicketType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The ball rules the scoring screens rest on, over an application state built by hand. */
@RunWith(RobolectricTestRunner.class)
public class BallRulesTest {
	private CricFiApplication app;
	private Team chennai;
	private Player asha, ben, chitra, esha;

	@Before
	public void setUp() {
		// The Robolectric application object is the app's own CricFiApplication, so the cast
		// holds, and every BallDetail below is built with this app.
		app = (CricFiApplication) RuntimeEnvironment.getApplication();
		app.setMatch(new Match("m1", "Chennai Chargers vs Mumbai Mavericks"));
		// The batting side is t1, with Asha, Ben and Chitra; the wicket balls later name them by
		// the ids u1, u2 and u3.
		chennai = team("t1", asha = new Player("u1", "Asha Rao"), ben = new Player("u2", "Ben Mathew"),
				chitra = new Player("u3", "Chitra Nair"));
		app.setCurrentBattingTeam(chennai);
		// The bowling side is t2: Esha (u5) bowls, and Farhan's id u6 is the other id passed on
		// the caught ball.
		app.setCurrentBowlingTeam(team("t2", esha = new Player("u5", "Esha Iyer"), new Player("u6", "Farhan Ali")));
		app.setStriker(asha);
		app.setRunner(ben);
		app.setBowler(esha);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/**
	 * Team names equal their ids here. Each team and player also goes into the app's id maps, so
	 * lookups by id find them.
	 */
	private Team team(String id, Player... players) {
		Team team = new Team(id, id);
		team.setPlayers(Arrays.asList(players));
		app.getTeamIdToTeamMap().put(id, team);
		for (Player player : players) {
			app.getPlayerIdToPlayerMap().put(player.getId(), player);
		}
		return team;
	}

	/** batsman/bowler/extra shares of a ball, its four flag and whether the batsmen change ends. */
	private String split(int teamRun, ExtraType type, boolean four, boolean toBatsman) {
		// The fifth argument is the six flag, which the six ball in the other test sets to true;
		// it stays false because no case here is a six. The last argument says whether a no-ball's
		// runs came off the bat.
		BallDetail ball = new BallDetail(app, (byte) teamRun, type, four, false, toBatsman);
		return ball.getBatsmanRun() + "/" + ball.getBowlerRun() + "/" + ball.getExtraRun()
				+ (ball.isFour() ? " four" : "") + (ball.switchStriker() ? " swap" : "");
	}

	/** Guards the split of a ball's runs per extra type and the strike change on odd runs run. */
	@Test
	public void runSplitAndStrikeChangePerExtraType() {
		// On plain balls all runs go to both batsman and bowler. The 3 runs are odd, so the ends
		// change.
		assertEquals("4/4/0 four", split(4, ExtraType.None, true, false));
		assertEquals("3/3/0 swap", split(3, ExtraType.None, false, false));
		// A wide keeps its run as an extra charged to the bowler. With 2, one run was run, which
		// is odd, so the ends change; a lone wide does not change them.
		assertEquals("0/1/1", split(1, ExtraType.Wide, false, false));
		assertEquals("0/2/2 swap", split(2, ExtraType.Wide, false, false));
		// Byes and leg byes go only to extras. The four flag asked for on the bye does not show in
		// the result.
		assertEquals("0/0/4", split(4, ExtraType.Bye, true, false));
		assertEquals("0/0/1 swap", split(1, ExtraType.LegBye, false, false));
		// On a no-ball hit by the batsman, 5 splits into 4 and the four for the batsman plus 1
		// extra. With 2, the batsman gets 1, and that single changes ends.
		assertEquals("4/5/1 four", split(5, ExtraType.NoBall, true, true));
		assertEquals("1/2/1 swap", split(2, ExtraType.NoBall, false, true));
		// On a no-ball not off the bat, all runs are extras charged to the bowler, and the four is
		// not kept.
		assertEquals("0/5/5", split(5, ExtraType.NoBall, true, false));
		assertEquals("0/2/2 swap", split(2, ExtraType.NoBall, false, false));
		// Penalty runs go only to extras, charge nothing to the bowler and do not change ends.
		assertEquals("0/0/5", split(5, ExtraType.Penalty, false, false));
	}

	/** Guards updateObjects: team total and extras, striker and bowler figures, wickets, out types. */
	@Test
	public void updateObjectsAppliesEachBall() {
		// The ten balls in order are a four, a six, 2 wides, a no-ball hit for 1 of its 2, a bye,
		// 2 leg byes and 5 penalty runs. Then Asha is caught, Ben is run out on a ball with 1 run,
		// and Chitra retires hurt.
		BallDetail[] balls = {
				new BallDetail(app, (byte) 4, ExtraType.None, true, false, false),
				new BallDetail(app, (byte) 6, ExtraType.None, false, true, false),
				new BallDetail(app, (byte) 2, ExtraType.Wide, false, false, false),
				new BallDetail(app, (byte) 2, ExtraType.NoBall, false, false, true),
				new BallDetail(app, (byte) 1, ExtraType.Bye, false, false, false),
				new BallDetail(app, (byte) 2, ExtraType.LegBye, false, false, false),
				new BallDetail(app, (byte) 5, ExtraType.Penalty, false, false, false),
				new BallDetail(app, (byte) 0, WicketType.CatchOut, ExtraType.None, false, "u1", "u6", null),
				new BallDetail(app, (byte) 1, WicketType.RunOut, ExtraType.None, false, "u2", "u5", null),
				new BallDetail(app, (byte) 0, WicketType.RetiredHurt, ExtraType.None, false, "u3", null, null) };
		for (BallDetail ball : balls) {
			app.updateObjects(ball);
		}
		// 23 runs = 4+6+2+2+1+2+5+0+1+0. The 6 balls leave out the wide, the no-ball, the penalty
		// and the retired-hurt ball. The 2 wickets are the catch and the run out, not retiring
		// hurt.
		assertEquals("23 runs 6 balls 2 wkts wd 2 nb 1 b 1 lb 2 pen 5",
				chennai.getRuns() + " runs " + chennai.getBalls() + " balls " + chennai.getWickets() + " wkts wd "
						+ chennai.getWides() + " nb " + chennai.getNoballs() + " b " + chennai.getByes() + " lb "
						+ chennai.getLegbyes() + " pen " + chennai.getPenalty());
		// Asha's 12 = 4 + 6 + 1 from the no-ball + 1 on the run-out ball, all credited to her as
		// striker.
		assertEquals("12 off 7, 1x4 1x6, Caught", asha.getRunScored() + " off " + asha.getBallfaced() + ", "
				+ asha.getFourHit() + "x4 " + asha.getSixHit() + "x6, " + asha.getOutType());
		// Esha's 15 = 4+6+2+2+1, leaving out byes, leg byes and penalty. Her extras of 3 are the 2
		// wides and the no-ball's 1. Only the catch counts as her wicket, not the run out.
		assertEquals("15 in 6 balls, extras 3, 1 wkt", esha.getRunGiven() + " in " + esha.getBallBowled()
				+ " balls, extras " + esha.getExtraGiven() + ", " + esha.getWicketTaken() + " wkt");
		assertEquals(WicketType.RunOut, ben.getOutType());
		assertEquals(WicketType.RetiredHurt, chitra.getOutType());
		// assertSame shows that peekLastBall returns the very object applied last.
		assertSame(balls[9], app.peekLastBall());
	}
}
