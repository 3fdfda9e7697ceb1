package com.mivavan.common.theme.model;

/**
 * A theme the ThemeManager found: this app's own default look or an installed theme package.
 */
public class ThemeInfo {
	/** The theme package's "version" meta-data, 1 when it has none. */
	public int version;
	/** The theme package's "pro_only" meta-data, false when it has none. */
	public boolean proOnly;
	public String packageName;
	/** The file the package is installed from. */
	public String fileName;
}
