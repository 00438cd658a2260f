package com.rentevan.impl;

/**
 * How a match ended, sent to the portal as matchResult through getIntValue.
 */
public enum MatchResult {
	Decisive(1),
	Draw(2),
	Tie(3),
	Abandoned(4);

	private final int intValue;

	MatchResult(int intValue) {
		this.intValue = intValue;
	}

	public int getIntValue() {
		return intValue;
	}
}
