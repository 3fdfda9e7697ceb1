/*
 * Subclass of MainProfileListActivity that adds no behavior of its own.
 */
package com.mivavan.applocker.ui.activity;

public class MainActivityWrapper extends MainProfileListActivity {
	
}
