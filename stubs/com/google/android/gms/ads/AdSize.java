// Stand-in for the ad service's ad sizes.
package com.google.android.gms.ads;

public class AdSize {

	/**
	 * Carries no dimensions, unlike the real smart banner size.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
