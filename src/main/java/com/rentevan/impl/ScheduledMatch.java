package com.rentevan.impl;

import com.rentevan.UIUtils;

/**
 * One row of the match lists, as the portal summarises a match. The title reads "Team A vs
 * Team B".
 */
public class ScheduledMatch {
	private static final String TEAM_SEPARATOR = " vs ";

	private String matchId;
	private String matchTitle;
	private String tournamentName;
	private String location;
	private String date;
	private String scorerId;
	private String scorerName;
	private String liveScore;

	public static ScheduledMatch buildScheduledMathcObject(String matchId, String matchTitle,
			String tournamentName, String location, String date, String scorerId,
			String scorerName, String liveScore) {
		ScheduledMatch match = new ScheduledMatch();
		match.matchId = matchId;
		match.matchTitle = matchTitle;
		match.tournamentName = tournamentName;
		match.location = location;
		match.date = date;
		match.scorerId = scorerId;
		match.scorerName = scorerName;
		match.liveScore = liveScore;
		return match;
	}

	public String getMatchId() {
		return matchId;
	}

	public String getMatchTitle() {
		return matchTitle;
	}

	public String getTournamentName() {
		return tournamentName;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * The begin date as the lists show it, e.g. "5 March 2027, 2:30 PM"; null when it does not
	 * parse.
	 */
	public String getDate() {
		return UIUtils.constructAppropriatelyFormatedDateString(date);
	}

	public String getScorerId() {
		return scorerId;
	}

	public String getScorerName() {
		return scorerName;
	}

	public String getLiveScore() {
		return liveScore;
	}

	/**
	 * The portal sends JSON null for a match with no scorer, which getString reads as "null".
	 */
	public boolean isScorerSet() {
		return !UIUtils.isNullString(scorerId);
	}

	public String getTeamName1() {
		return matchTitle.split(TEAM_SEPARATOR)[0];
	}

	public String getTeamName2() {
		return matchTitle.split(TEAM_SEPARATOR)[1];
	}
}
