package com.rentevan.impl;

/**
 * The extra on a ball. Balls are stored and sent through getIntValue and rebuilt with fromInt,
 * so the two must stay inverse.
 */
public enum ExtraType {
	None(0, "None"),
	Wide(1, "Wide"),
	NoBall(2, "No Ball"),
	Bye(3, "Bye"),
	LegBye(4, "Leg Bye"),
	Penalty(5, "Penalty"),
	EndInning(6, "End Inning");

	private final int intValue;
	private final String value;

	ExtraType(int intValue, String value) {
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
	public static ExtraType fromInt(int intValue) {
		for (ExtraType type : values()) {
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
