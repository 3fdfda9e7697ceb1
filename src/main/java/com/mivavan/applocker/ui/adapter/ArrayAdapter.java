package com.mivavan.applocker.ui.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The base of the app's adapters: the platform's ArrayAdapter over the caller's own list, each
 * subclass drawing its rows in getView.
 */
public abstract class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context context, ArrayList<T> objects) {
		super(context, 0, objects);
	}
}
