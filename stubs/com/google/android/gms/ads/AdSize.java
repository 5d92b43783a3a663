// Stand-in for the ad service's AdSize (the ad SDK is not served here): only the size PlayKbc uses.
package com.google.android.gms.ads;

public final class AdSize {
	/**
	 * Carries no dimensions, unlike the SDK's full-width smart banner size.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
