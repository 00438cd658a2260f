package com.rentevan.impl;

/**
 * None is the unselected first choice, which signup turns away. getCharValue is what signup sends
 * as gender.
 */
public enum GenderType {
	None('N', "Select gender"),
	Male('M', "Male"),
	Female('F', "Female");

	private final char charValue;
	private final String value;

	GenderType(char charValue, String value) {
		this.charValue = charValue;
		this.value = value;
	}

	public char getCharValue() {
		return charValue;
	}

	@Override
	public String toString() {
		return value;
	}
}
