package com.rentevan.impl;

/**
 * Anything with an id and a name. Spinners and ArrayAdapters show it through toString, so that
 * gives the name.
 */
public class Entity {
	protected String id;
	protected String name;

	public Entity(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
