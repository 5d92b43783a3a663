// Stand-in for the ad service's banner view (the ad SDK is not served here): an empty View that
// loads no ad, so its listener is never told of one and the banner area stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignores the size; the SDK's AdView keeps it and throws if it is set twice.
	 */
	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Drops the unit ID, which the SDK keeps and also lets be set only once.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
	}
}
