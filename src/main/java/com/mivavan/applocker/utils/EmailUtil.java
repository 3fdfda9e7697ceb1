package com.mivavan.applocker.utils;

import android.content.Context;

import com.mivavan.applocker.engine.model.App;
import com.mivavan.applocker.engine.model.LockMethod;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.dalritro.ad.R;

/**
 * The recovery e-mail: its text carries the app's code, and it is sent by SMTP with no user
 * action through the server named in mail.properties, which ships with the app.
 */
public class EmailUtil {
	private static final String SUBJECT = "App Locker code recovery";

	public static String buildRecoveryMessage(Context context, App app) {
		int line;
		String code = app.LockContent;
		switch (LockMethod.getMethod(app.LockMethod)) {
		case PIN:
			line = R.string.email_pin;
			break;
		case PASSWORD:
			line = R.string.email_pass;
			break;
		case PATTERN:
			line = R.string.email_pattern;
			break;
		case DIAL:
			line = R.string.email_content;
			code = app.DialNumber;
			break;
		default:
			line = R.string.email_content;
			break;
		}
		return context.getString(R.string.recovery_message, app.getName()) + "\n\n"
				+ context.getString(line, code);
	}

	/**
	 * Blocks until the server has taken the message. Returns "0" when it is sent, otherwise the
	 * error.
	 */
	public static String sendEmail(String to, String message) {
		try {
			Properties settings = new Properties();
			settings.load(EmailUtil.class.getResourceAsStream("mail.properties"));
			MimeMessage mail = new MimeMessage(Session.getInstance(settings));
			mail.setFrom();
			mail.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
			mail.setSubject(SUBJECT);
			mail.setText(message);
			Transport.send(mail);
			return "0";
		} catch (Exception e) {
			return e.toString();
		}
	}
}
