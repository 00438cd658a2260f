package com.rentevan.impl;

/**
 * The match being scored. Its name is the title, "Team A vs Team B".
 */
public class Match extends Entity {
	private byte oversPerInning;
	private byte playersPerSide;

	public Match(String id, String title) {
		super(id, title);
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
