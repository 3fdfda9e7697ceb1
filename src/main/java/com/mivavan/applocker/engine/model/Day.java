/*
 * Holds one selectable day: a display name, an integer value and whether it is checked.
 */
package com.mivavan.applocker.engine.model;

public class Day {
	public String name;
	public int value;
	public boolean check;
	public Day(String name, int value, boolean check) {
		this.name = name;
		this.value = value;
		this.check = check;
	}
}
