// Stand-in for the ad service's banner view: an empty view with the members the app calls. It shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private String mAdUnitId;
	private d_2 mAdSize;

	public AdView(final Context context) {
		super(context);
	}

	public AdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(final String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSize(final d_2 adSize) {
		mAdSize = adSize;
	}

	// load an ad
	public void a(final c_2 adRequest) {
	}

	// resume
	public void a() {
	}

	// pause
	public void b() {
	}

	// destroy
	public void c() {
	}
}
