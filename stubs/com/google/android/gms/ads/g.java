// Stand-in for the ad service's interstitial: a load makes it ready and a show uses it up. It shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class g {

	private String mAdUnitId;
	private boolean mLoaded;

	public g(final Context context) {
	}

	// set the ad unit id
	public void a(final String adUnitId) {
		mAdUnitId = adUnitId;
	}

	// load an ad
	public void a(final c_2 adRequest) {
		mLoaded = true;
	}

	// is loaded
	public boolean a() {
		return mLoaded;
	}

	// show
	public void b() {
		mLoaded = false;
	}
}
