package com.rentevan.impl;

/**
 * How a batsman got out. None comes first: the wicket screen starts on it and turns it away.
 * Balls are stored and sent through getIntValue and rebuilt with fromInt.
 */
public enum WicketType {
	None(0, "None"),
	Bowled(1, "Bowled"),
	CatchOut(2, "Caught"),
	LBW(3, "LBW"),
	Stumped(4, "Stumped"),
	HitWicket(5, "Hit Wicket"),
	RunOut(6, "Run Out"),
	HandledBall(7, "Handled Ball"),
	ObstructionToField(8, "Obstructing the Field"),
	RetiredHurt(9, "Retired Hurt"),
	TimeOut(10, "Timed Out");

	private final int intValue;
	private final String value;

	WicketType(int intValue, String value) {
		this.intValue = intValue;
		this.value = value;
	}

	public int getIntValue() {
		return intValue;
	}

	public String getValue() {
		return value;
	}

	/**
	 * An unknown number gives None.
	 */
	public static WicketType fromInt(int intValue) {
		for (WicketType type : values()) {
			if (type.intValue == intValue) {
				return type;
			}
		}
		return None;
	}

	@Override
	public String toString() {
		return value;
	}
}
