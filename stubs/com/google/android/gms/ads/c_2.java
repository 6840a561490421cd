// Stand-in for the ad service's ad request and its builder `a`.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

	private final List<String> mTestDevices;

	private c_2(final List<String> testDevices) {
		mTestDevices = testDevices;
	}

	public static class a {

		private final List<String> mTestDevices = new ArrayList<>();

		// add a test device
		public a b(final String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		// build
		public c_2 a() {
			return new c_2(mTestDevices);
		}
	}
}
