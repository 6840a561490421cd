// Stand-in for the ad service's ad request and its builder.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

	private final List<String> mTestDevices;

	private AdRequest(final List<String> testDevices) {
		mTestDevices = testDevices;
	}

	public static class Builder {

		private final List<String> mTestDevices = new ArrayList<>();

		public Builder addTestDevice(final String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(mTestDevices);
		}
	}
}
