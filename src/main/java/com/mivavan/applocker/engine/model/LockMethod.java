/*
 * Maps each lock method to a stored integer type; getMethod converts an integer back.
 */
package com.mivavan.applocker.engine.model;

public enum LockMethod {
	NONE(0), 
	PIN(1), 
	PASSWORD(2), 
	PATTERN(3), 
	FORCE_CLOSE(4), 
	DIAL(5), 
	TEXT_SCREEN(6), 
	IMAGE_SCREEN(7), 
	/**
	 * BLACK_SCREEN shares type 0 with NONE, so getMethod(0) returns NONE, as does any unknown
	 * type.
	 */
	BLACK_SCREEN(0);
	int mType;
	LockMethod(int type) {
		mType = type;
	}
	public int getType() {
		return mType;
	}
	public static LockMethod getMethod(int type) {
		switch (type) {
		case 1:
			return PIN;
		case 2:
			return PASSWORD;
		case 3:
			return PATTERN;
		case 4:
			return FORCE_CLOSE;
		case 5:
			return DIAL;
		case 6:
			return TEXT_SCREEN;
		case 7:
			return IMAGE_SCREEN;
		default:
			return NONE;
		}
	}
	@Override
	public String toString() {
		return super.toString();
	}
}
