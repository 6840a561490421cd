// Stand-in for the ad service's ad sizes; `g` is the smart banner.
package com.google.android.gms.ads;

public class d_2 {

	public static final d_2 g = new d_2(-1, -2);

	private final int mWidth;
	private final int mHeight;

	private d_2(final int width, final int height) {
		mWidth = width;
		mHeight = height;
	}
}
