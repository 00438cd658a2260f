/*
 * Holds one player's figures for the match being scored, batting and bowling side by side. All
 * counts start at zero and outType at None. CricFiApplication.updateObjects adds to them ball by
 * ball, and resetObjects puts them back to these starting values before a replay.
 */
package com.rentevan.impl;

/**
 * A player's batting and bowling figures in the current match. outType stays None until the
 * player is out.
 */
public class Player extends Entity {
	private short ballfaced;
	private short runScored;
	private short ballBowled;
	private byte fourHit;
	private byte sixHit;
	private byte wicketTaken;
	private short runGiven;
	/**
	 * Counts only wide and no-ball extra runs, because those are the only two types updateObjects
	 * adds here.
	 */
	private short extraGiven;
	/**
	 * Starts at None, so a new player reads as not out; resetObjects sets it back to None.
	 */
	private WicketType outType = WicketType.None;

	public Player(String id, String name) {
		super(id, name);
	}

	public short getBallfaced() {
		return ballfaced;
	}

	public void setBallfaced(short ballfaced) {
		this.ballfaced = ballfaced;
	}

	public short getRunScored() {
		return runScored;
	}

	public void setRunScored(short runScored) {
		this.runScored = runScored;
	}

	public short getBallBowled() {
		return ballBowled;
	}

	public void setBallBowled(short ballBowled) {
		this.ballBowled = ballBowled;
	}

	public byte getFourHit() {
		return fourHit;
	}

	public void setFourHit(byte fourHit) {
		this.fourHit = fourHit;
	}

	public byte getSixHit() {
		return sixHit;
	}

	public void setSixHit(byte sixHit) {
		this.sixHit = sixHit;
	}

	public byte getWicketTaken() {
		return wicketTaken;
	}

	public void setWicketTaken(byte wicketTaken) {
		this.wicketTaken = wicketTaken;
	}

	public short getRunGiven() {
		return runGiven;
	}

	public void setRunGiven(short runGiven) {
		this.runGiven = runGiven;
	}

	public short getExtraGiven() {
		return extraGiven;
	}

	public void setExtraGiven(short extraGiven) {
		this.extraGiven = extraGiven;
	}

	public WicketType getOutType() {
		return outType;
	}

	public void setOutType(WicketType outType) {
		this.outType = outType;
	}
}
