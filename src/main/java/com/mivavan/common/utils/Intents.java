/*
 * Starts outside activities: the store page of a package (handed on to the store library's
 * Intents), a URL in a viewer, or a mail composer filled with one recipient, a subject and a body.
 */
package com.mivavan.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Intents {
	public static void startMarketAppActivity(Context context, String packageName) {
		com.mivavan.store.util.Intents.startMarketAppActivity(context, packageName);
	}
	
	/**
	 * Like startMarketAppActivity, a failure (no browser) is printed and the caller gets no signal.
	 */
	public static void openUrl(Context context, String url) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void startEmailIntent(Context context, String to, String subject, String body) {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type asks for apps that send an e-mail message.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, body);
			context.startActivity(i);
		} catch (Throwable t) {
			// A failure, such as no app that takes the intent, is only printed, and the caller
			// gets no signal.
			t.printStackTrace();
		}
	}
}
