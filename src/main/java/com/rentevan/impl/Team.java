/*
 * Holds one side's players and innings totals. CricFiApplication.updateObjects adds each ball's
 * runs, counted balls, wickets and extras here, and resetObjects zeroes every total except the
 * player list.
 */
package com.rentevan.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A side in the current match: its players, its innings totals and its extras by type.
 */
public class Team extends Entity {
	/**
	 * Starts as an empty list; setPlayers replaces the list instead of copying into it.
	 */
	private List<Player> players = new ArrayList<Player>();
	/**
	 * Counts only balls that count for the bowler, so wides and no-balls leave it unchanged.
	 */
	private short balls;
	private short runs;
	private byte wickets;
	/**
	 * These five totals hold extra runs, not deliveries: one wide run for 2 adds 3 here, which
	 * shows as wd 3.
	 */
	private short wides;
	private short noballs;
	private short byes;
	private short legbyes;
	private short penalty;

	public Team(String id, String name) {
		super(id, name);
	}

	public List<Player> getPlayers() {
		return players;
	}

	public void setPlayers(List<Player> players) {
		this.players = players;
	}

	public short getBalls() {
		return balls;
	}

	public void setBalls(short balls) {
		this.balls = balls;
	}

	public short getRuns() {
		return runs;
	}

	public void setRuns(short runs) {
		this.runs = runs;
	}

	public byte getWickets() {
		return wickets;
	}

	public void setWickets(byte wickets) {
		this.wickets = wickets;
	}

	public short getWides() {
		return wides;
	}

	public void setWides(short wides) {
		this.wides = wides;
	}

	public short getNoballs() {
		return noballs;
	}

	public void setNoballs(short noballs) {
		this.noballs = noballs;
	}

	public short getByes() {
		return byes;
	}

	public void setByes(short byes) {
		this.byes = byes;
	}

	public short getLegbyes() {
		return legbyes;
	}

	public void setLegbyes(short legbyes) {
		this.legbyes = legbyes;
	}

	public short getPenalty() {
		return penalty;
	}

	public void setPenalty(short penalty) {
		this.penalty = penalty;
	}
}
