/*
 * Builds the content provider authority by suffixing the application ID.
 */
package com.obvovia.newspaper;

import se.welriro.BuildConfig;

public class MyContentProviderAuthority {
	public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".contentprovider";
}
