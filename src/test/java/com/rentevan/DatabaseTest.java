/*
 * Checks the ball and match tables of CricFiDBHandler directly. The balls come from a helper that
 * fills only the ids and the team and player ids. Each test writes rows keyed by match id, ball id
 * and batting team, then reads or deletes them and compares the ball ids returned, as a list
 * string. tearDown has TestSupport forget the database after each test.
 */
package com.rentevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentevan.db.CricFiDBHandler;
import com.rentevan.db.DBMatch;
import com.rentevan.impl.BallDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.forgetDatabase();
	}

	/** createBall refuses a second ball with the same id in the same innings, getBallsInRange includes both bounds, and getBall finds one ball by the text ids. */
	@Test
	public void storesBallsOncePerIdAndReadsRangesInclusively() {
		CricFiDBHandler db = CricFiDBHandler.getInstance(RuntimeEnvironment.getApplication());
		for (int id = 1; id <= 5; id++) {
			assertTrue(db.createBall(ball("m1", id, "t1")) != -1);
		}
		// A return of -1 is the refusal: ball 3 already exists in m1 for t1.
		assertEquals(-1, db.createBall(ball("m1", 3, "t1")));
		// The same ball id in another match makes a new row.
		assertTrue(db.createBall(ball("m2", 3, "t1")) != -1);
		assertEquals("[2, 3, 4]", ids(db.getBallsInRange("m1", 2, 4)));
		assertEquals("[1, 2, 3, 4, 5]", ids(db.getBallsOfMatch("m1")));
		assertEquals("m2", db.getBall(3, "m2", "t1").getMatchId());
		// The batting team is part of the lookup: ball 3 of m2, stored under t1, is not found
		// under t2.
		assertNull(db.getBall(3, "m2", "t2"));
	}

	/** deleteBalls from an id with and without it, deleteBall of one id, and deleteMatch, which leaves the balls; other matches keep theirs. */
	@Test
	public void deletesBallsFromAnIdOneBallAndTheMatchRow() {
		CricFiDBHandler db = CricFiDBHandler.getInstance(RuntimeEnvironment.getApplication());
		for (int id = 1; id <= 8; id++) {
			// In m1, balls 1 to 4 are t1's innings and balls 5 to 8 are t2's. m2 gets balls 1 to
			// 8, so the deletes can be shown to stay inside m1.
			db.createBall(ball("m1", id, id <= 4 ? "t1" : "t2"));
			db.createBall(ball("m2", id, "t3"));
		}
		DBMatch match = new DBMatch();
		match.setMatchId("m1");
		match.setFirstBattingTeamId("t1");
		db.createMatch(match);

		// With false the given id stays, so deleting from 6 removes 7 and 8 and returns 2. With
		// true the id is included, so deleting from 5 removes 5 and 6.
		assertEquals(2, db.deleteBalls("m1", 6, false));
		assertEquals("[1, 2, 3, 4, 5, 6]", ids(db.getBallsOfMatch("m1")));
		assertEquals(2, db.deleteBalls("m1", 5, true));
		assertEquals("[1, 2, 3, 4]", ids(db.getBallsOfMatch("m1")));
		assertEquals(1, db.deleteBall("m1", 2));
		assertEquals("[1, 3, 4]", ids(db.getBallsOfMatch("m1")));

		// deleteMatch removes the single match row and returns 1. The balls of m1 stay until they
		// are deleted on their own.
		assertEquals(1, db.deleteMatch("m1"));
		assertNull(db.getMatch("m1"));
		assertEquals("[1, 3, 4]", ids(db.getBallsOfMatch("m1")));
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8]", ids(db.getBallsOfMatch("m2")));
	}

	private static BallDetail ball(String matchId, int id, String battingTeamId) {
		BallDetail ball = new BallDetail();
		ball.setMatchId(matchId);
		ball.setBallId(id);
		ball.setBattingTeamId(battingTeamId);
		ball.setBowlingTeamId("tx");
		ball.setStrikerId("u1");
		ball.setRunnerId("u2");
		ball.setBowlerId("u5");
		return ball;
	}

	/**
	 * Reduces a list of balls to its ball ids in list order, e.g. "[1, 3, 4]".
	 */
	private static String ids(List<BallDetail> balls) {
		List<Integer> ids = new ArrayList<Integer>();
		for (BallDetail ball : balls) {
			ids.add(ball.getBallId());
		}
		return ids.toString();
	}
}
