/*
 * Holds one MatchDetail row (match id, toss winner, first and second batting team ids, overs per
 * innings and players per side), which CricFiDBHandler fills from a cursor and writes back on
 * insert or update.
 */
package com.rentevan.db;

public class DBMatch {

	private String matchId;
	private String tossWinningTeamId;
	private String firstBattingTeamId;
	private String secondBattingTeamId;
	/**
	 * Byte fields hold -128 to 127; the handler casts stored integers to byte, so larger counts
	 * wrap.
	 */
	private byte oversPerInning;
	private byte playersPerSide;

	public String getMatchId() {
		return matchId;
	}
	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}
	public String getTossWinningTeamId() {
		return tossWinningTeamId;
	}
	public void setTossWinningTeamId(String tossWinningTeamId) {
		this.tossWinningTeamId = tossWinningTeamId;
	}
	public String getFirstBattingTeamId() {
		return firstBattingTeamId;
	}
	public void setFirstBattingTeamId(String firstBattingTeamId) {
		this.firstBattingTeamId = firstBattingTeamId;
	}
	public String getSecondBattingTeamId() {
		return secondBattingTeamId;
	}
	public void setSecondBattingTeamId(String secondBattingTeamId) {
		this.secondBattingTeamId = secondBattingTeamId;
	}
	public byte getOversPerInning() {
		return oversPerInning;
	}
	public void setOversPerInning(byte oversPerInning) {
		this.oversPerInning = oversPerInning;
	}
	public byte getPlayersPerSide() {
		return playersPerSide;
	}
	public void setPlayersPerSide(byte playersPerSide) {
		this.playersPerSide = playersPerSide;
	}
}
