/*
 * Answers edition checks from the package name: paid if it contains "paid", world edition if it
 * equals either of two fixed names.
 */
package se.welriro;

import android.app.Application;

import java.util.Locale;

public class NewspaperApplication extends Application {
	public boolean isPaidVersion() {
		return (getPackageName().toLowerCase(Locale.ENGLISH).contains("paid"));
	}

	public boolean isWorldNewspaperVersion() {
		return (getPackageName().toLowerCase(Locale.ENGLISH).equals("se.welriro") || getPackageName().toLowerCase(Locale.ENGLISH).equals("com.obvovia.newspaper.paid"));
	}
}
