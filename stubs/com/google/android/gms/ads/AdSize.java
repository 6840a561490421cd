// Stand-in for the ad service's ad sizes.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int mWidth;
	private final int mHeight;

	private AdSize(final int width, final int height) {
		mWidth = width;
		mHeight = height;
	}
}
