package com.mivavan.common.theme;

/**
 * A theme package's resource could not be read.
 */
public class ThemeException extends Exception {

	public ThemeException(Throwable cause) {
		super(cause);
	}
}
