/*
 * Pairs a package name with an image path, both starting as empty strings.
 */
package com.mivavan.applocker.engine.model;

public class ImageDetail {
	public String packageName = "";
	public String imagePath = "";
}
