// Stand-in for the ad service's interstitial (the ad SDK is not served here): it loads no ad, so
// isLoaded() answers false and show() is never reached.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	/**
	 * Drops the unit ID; the SDK's InterstitialAd keeps it for loadAd and throws if it is set
	 * twice.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
