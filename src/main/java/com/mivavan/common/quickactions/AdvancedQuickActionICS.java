package com.mivavan.common.quickactions;

import android.app.Activity;
import android.view.View;

/**
 * The same popup as AdvancedQuickAction, under the name the about, social and help popups use.
 */
public class AdvancedQuickActionICS extends AdvancedQuickAction {

	public AdvancedQuickActionICS(Activity activity, View content) {
		super(activity, content);
	}
}
