/*
 * Turns one of this app's own components, named by its class, on or off in the package manager;
 * DONT_KILL_APP keeps the app's running process alive while the setting changes.
 */
package com.mivavan.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentUtil {
	public static void disableComponent(Context context, Class<?> cls) {
		setComponentState(context, cls, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}
	
	public static void enableComponent(Context context, Class<?> cls) {
		setComponentState(context, cls, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}
	
	private static void setComponentState(Context context, Class<?> cls, int state) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls), state,
				PackageManager.DONT_KILL_APP);
	}
}
