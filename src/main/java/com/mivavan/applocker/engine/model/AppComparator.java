/*
 * Orders Apps by name, ignoring case, and treats null apps or a null first name as equal.
 */
package com.mivavan.applocker.engine.model;

import java.util.Comparator;

public class AppComparator implements Comparator<App> {

	@Override
	public int compare(App o1, App o2) {
		if (o1 == null || o2 == null || o1.getName() == null)
			return 0;
		return o1.getName().compareToIgnoreCase(o2.getName());
	}

}
