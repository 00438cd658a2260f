/*
 * Keeps the session and the state of the match being scored: the user id and two flags, teams and
 * players by id, the current sides and roles, the over counters and the last six balls.
 * updateObjects adds one ball's figures to its batting team, striker and bowler and claims any
 * common players it names. resetObjects zeroes those figures, the claims and the kept balls, so
 * feeding the stored balls back through updateObjects in order rebuilds the same figures.
 * updateStriker is a separate call that only swaps the two batsmen. The maps are handed out and
 * replaced whole, so every screen sees the same objects.
 */
package com.rentevan.impl;

import android.app.Application;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The session and match state that every screen reads. Each saved ball is applied to it through
 * updateObjects, and the same calls replay stored balls on resume and after an undo.
 */
public class CricFiApplication extends Application {

	/**
	 * Cap on lastSixBalls: once a seventh ball is applied, the first one is dropped, so balls 2 to
	 * 7 remain.
	 */
	private static final int LAST_BALLS_KEPT = 6;

	private String userId;
	private boolean possiblyInProgress;
	private boolean switchScoringEngineView;

	private Match match;
	private List<Team> teams;
	/**
	 * Start empty, so updateObjects and resetObjects can run before any setter; the setters
	 * replace these maps instead of filling them.
	 */
	private Map<String, Team> teamIdToTeamMap = new HashMap<String, Team>();
	private Map<String, Player> playerIdToPlayerMap = new HashMap<String, Player>();
	/**
	 * Holds only players listed for both sides: the value is the team they play for, and "" means
	 * not yet claimed since the last resetObjects.
	 */
	private Map<String, String> playerIdToTeamIdMapForCommonPlayers = new HashMap<String, String>();
	private List<Entity> possibleScorers;

	private Team tossWinningTeam;
	private Team firstBattingTeam;
	private Team secondBattingTeam;
	private Team currentBattingTeam;
	private Team currentBowlingTeam;

	private Player striker;
	private Player runner;
	private Player bowler;

	/**
	 * These three counters are only stored here; neither updateObjects nor resetObjects changes
	 * them.
	 */
	private int totalBallsInInning;
	private int totalBallsInCurrentOver;
	private int totalNonBallsInCurrentOver;

	/**
	 * Oldest ball first, newest last.
	 */
	private LinkedList<BallDetail> lastSixBalls = new LinkedList<BallDetail>();

	/**
	 * Applies one saved ball to the batting team and to the players it names. Teams and players
	 * are found by the ids on the ball, not through the current striker, so stored balls can be
	 * replayed before the striker is set.
	 */
	public void updateObjects(BallDetail ball) {
		// Every id on the ball must be a key of these maps: an unknown id gives null, and the next
		// use throws NullPointerException.
		Team battingTeam = teamIdToTeamMap.get(ball.getBattingTeamId());
		// Team, striker and bowler each take their own run value from the ball. For example, a
		// team on 15 gets a ball with teamRun 2 and moves to 17.
		battingTeam.setRuns((short) (battingTeam.getRuns() + ball.getTeamRun()));
		// The team's ball count follows the bowler's rule, so a ball that does not count for the
		// bowler adds runs but no ball.
		if (ball.doesCurrentBallCountForBowler()) {
			battingTeam.setBalls((short) (battingTeam.getBalls() + 1));
		}
		if (ball.doesCurrentWicketCountForTeam()) {
			battingTeam.setWickets((byte) (battingTeam.getWickets() + 1));
		}
		// At most one extras total grows per ball. None and EndInning fall to default and add
		// nothing. For example, a Wide with extraRun 3 raises wides by 3.
		switch (ball.getExtraType()) {
		case Wide:
			battingTeam.setWides((short) (battingTeam.getWides() + ball.getExtraRun()));
			break;
		case NoBall:
			battingTeam.setNoballs((short) (battingTeam.getNoballs() + ball.getExtraRun()));
			break;
		case Bye:
			battingTeam.setByes((short) (battingTeam.getByes() + ball.getExtraRun()));
			break;
		case LegBye:
			battingTeam.setLegbyes((short) (battingTeam.getLegbyes() + ball.getExtraRun()));
			break;
		case Penalty:
			battingTeam.setPenalty((short) (battingTeam.getPenalty() + ball.getExtraRun()));
			break;
		default:
			break;
		}

		Player ballStriker = playerIdToPlayerMap.get(ball.getStrikerId());
		ballStriker.setRunScored((short) (ballStriker.getRunScored() + ball.getBatsmanRun()));
		// Balls faced follow the batsman's own rule, which is separate from the bowler's.
		if (ball.doesCurrentBallCountForBatsman()) {
			ballStriker.setBallfaced((short) (ballStriker.getBallfaced() + 1));
		}
		if (ball.isFour()) {
			ballStriker.setFourHit((byte) (ballStriker.getFourHit() + 1));
		}
		if (ball.isSix()) {
			ballStriker.setSixHit((byte) (ballStriker.getSixHit() + 1));
		}

		Player ballBowler = playerIdToPlayerMap.get(ball.getBowlerId());
		ballBowler.setRunGiven((short) (ballBowler.getRunGiven() + ball.getBowlerRun()));
		// Only wide and no-ball extras go to the bowler's extras; byes, leg byes and penalties do
		// not.
		if (ball.getExtraType() == ExtraType.Wide || ball.getExtraType() == ExtraType.NoBall) {
			ballBowler.setExtraGiven((short) (ballBowler.getExtraGiven() + ball.getExtraRun()));
		}
		if (ball.doesCurrentBallCountForBowler()) {
			ballBowler.setBallBowled((short) (ballBowler.getBallBowled() + 1));
		}
		if (ball.doesCurrentWicketCountForBowler()) {
			ballBowler.setWicketTaken((byte) (ballBowler.getWicketTaken() + 1));
		}

		// The striker and runner are claimed for the batting side and the bowler for the bowling
		// side; this is the only place the runner id is used.
		claimCommonPlayer(ball.getStrikerId(), ball.getBattingTeamId());
		claimCommonPlayer(ball.getRunnerId(), ball.getBattingTeamId());
		claimCommonPlayer(ball.getBowlerId(), ball.getBowlingTeamId());

		// The batsman who is out is found by id and may be the striker or the runner; a null id
		// means no wicket on this ball.
		if (ball.getOutBatsmanId() != null) {
			playerIdToPlayerMap.get(ball.getOutBatsmanId()).setOutType(ball.getWicketType());
		}

		// Filled here rather than by callers, so a replay after resetObjects rebuilds the kept
		// balls as well.
		lastSixBalls.addLast(ball);
		if (lastSixBalls.size() > LAST_BALLS_KEPT) {
			lastSixBalls.removeFirst();
		}
	}

	/**
	 * A player listed for both teams plays for the side of the first ball he takes part in.
	 */
	private void claimCommonPlayer(String playerId, String teamId) {
		// The value is "" only for a common player who is still unclaimed. A player who is not
		// common gives null, and one already claimed gives a team id, so both are left as they are
		// and the first ball after a reset decides.
		if ("".equals(playerIdToTeamIdMapForCommonPlayers.get(playerId))) {
			playerIdToTeamIdMapForCommonPlayers.put(playerId, teamId);
		}
	}

	/**
	 * Swaps striker and runner when the ball says the batsmen changed ends.
	 */
	public void updateStriker(BallDetail ball) {
		// updateObjects does not call this, so a caller must apply it separately for each ball.
		if (ball.switchStriker()) {
			Player previousStriker = striker;
			striker = runner;
			runner = previousStriker;
		}
	}

	/**
	 * The newest ball applied, or null when none is kept.
	 */
	public BallDetail peekLastBall() {
		// LinkedList.peekLast gives null on an empty list.
		return lastSixBalls.peekLast();
	}

	public void clearLastSixBalls() {
		lastSixBalls.clear();
	}

	/**
	 * Zeroes every team's and player's figures, so that the stored balls can be replayed.
	 */
	public void resetObjects() {
		// Only figures are zeroed; the current sides, striker, runner and bowler keep their
		// values.
		for (Team team : teamIdToTeamMap.values()) {
			team.setBalls((short) 0);
			team.setRuns((short) 0);
			team.setWickets((byte) 0);
			team.setWides((short) 0);
			team.setNoballs((short) 0);
			team.setByes((short) 0);
			team.setLegbyes((short) 0);
			team.setPenalty((short) 0);
		}
		for (Player player : playerIdToPlayerMap.values()) {
			player.setBallfaced((short) 0);
			player.setRunScored((short) 0);
			player.setBallBowled((short) 0);
			player.setFourHit((byte) 0);
			player.setSixHit((byte) 0);
			player.setWicketTaken((byte) 0);
			player.setRunGiven((short) 0);
			player.setExtraGiven((short) 0);
			// Back to None, so that replaying a wicket ball sets it again.
			player.setOutType(WicketType.None);
		}
		// setValue writes through to the map; the keys stay, so these players can be claimed again
		// during the replay.
		for (Map.Entry<String, String> common : playerIdToTeamIdMapForCommonPlayers.entrySet()) {
			common.setValue("");
		}
		// The replay refills the kept balls from empty.
		clearLastSixBalls();
	}

	/**
	 * The id of the user who logged in. Not getUserId: ContextWrapper already has a getUserId()
	 * that returns an int.
	 */
	public String getLoggedInUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isPossiblyInProgress() {
		return possiblyInProgress;
	}

	public void setPossiblyInProgress(boolean possiblyInProgress) {
		this.possiblyInProgress = possiblyInProgress;
	}

	public boolean isSwitchScoringEngineView() {
		return switchScoringEngineView;
	}

	public void setSwitchScoringEngineView(boolean switchScoringEngineView) {
		this.switchScoringEngineView = switchScoringEngineView;
	}

	public Match getMatch() {
		return match;
	}

	public void setMatch(Match match) {
		this.match = match;
	}

	public List<Team> getTeams() {
		return teams;
	}

	public void setTeams(List<Team> teams) {
		this.teams = teams;
	}

	public Map<String, Team> getTeamIdToTeamMap() {
		return teamIdToTeamMap;
	}

	public void setTeamIdToTeamMap(Map<String, Team> teamIdToTeamMap) {
		this.teamIdToTeamMap = teamIdToTeamMap;
	}

	public Map<String, Player> getPlayerIdToPlayerMap() {
		return playerIdToPlayerMap;
	}

	public void setPlayerIdToPlayerMap(Map<String, Player> playerIdToPlayerMap) {
		this.playerIdToPlayerMap = playerIdToPlayerMap;
	}

	public Map<String, String> getPlayerIdToTeamIdMapForCommonPlayers() {
		return playerIdToTeamIdMapForCommonPlayers;
	}

	public void setPlayerIdToTeamIdMapForCommonPlayers(
			Map<String, String> playerIdToTeamIdMapForCommonPlayers) {
		this.playerIdToTeamIdMapForCommonPlayers = playerIdToTeamIdMapForCommonPlayers;
	}

	public List<Entity> getPossibleScorers() {
		return possibleScorers;
	}

	public void setPossibleScorers(List<Entity> possibleScorers) {
		this.possibleScorers = possibleScorers;
	}

	public Team getTossWinningTeam() {
		return tossWinningTeam;
	}

	public void setTossWinningTeam(Team tossWinningTeam) {
		this.tossWinningTeam = tossWinningTeam;
	}

	public Team getFirstBattingTeam() {
		return firstBattingTeam;
	}

	public void setFirstBattingTeam(Team firstBattingTeam) {
		this.firstBattingTeam = firstBattingTeam;
	}

	public Team getSecondBattingTeam() {
		return secondBattingTeam;
	}

	public void setSecondBattingTeam(Team secondBattingTeam) {
		this.secondBattingTeam = secondBattingTeam;
	}

	public Team getCurrentBattingTeam() {
		return currentBattingTeam;
	}

	public void setCurrentBattingTeam(Team currentBattingTeam) {
		this.currentBattingTeam = currentBattingTeam;
	}

	public Team getCurrentBowlingTeam() {
		return currentBowlingTeam;
	}

	public void setCurrentBowlingTeam(Team currentBowlingTeam) {
		this.currentBowlingTeam = currentBowlingTeam;
	}

	public Player getStriker() {
		return striker;
	}

	public void setStriker(Player striker) {
		this.striker = striker;
	}

	public Player getRunner() {
		return runner;
	}

	public void setRunner(Player runner) {
		this.runner = runner;
	}

	public Player getBowler() {
		return bowler;
	}

	public void setBowler(Player bowler) {
		this.bowler = bowler;
	}

	public int getTotalBallsInInning() {
		return totalBallsInInning;
	}

	public void setTotalBallsInInning(int totalBallsInInning) {
		this.totalBallsInInning = totalBallsInInning;
	}

	public int getTotalBallsInCurrentOver() {
		return totalBallsInCurrentOver;
	}

	public void setTotalBallsInCurrentOver(int totalBallsInCurrentOver) {
		this.totalBallsInCurrentOver = totalBallsInCurrentOver;
	}

	public int getTotalNonBallsInCurrentOver() {
		return totalNonBallsInCurrentOver;
	}

	public void setTotalNonBallsInCurrentOver(int totalNonBallsInCurrentOver) {
		this.totalNonBallsInCurrentOver = totalNonBallsInCurrentOver;
	}
}
