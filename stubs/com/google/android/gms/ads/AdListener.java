// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service is not rebuilt.
package com.google.android.gms.ads;

/** Callbacks of one ad unit; the stand-in calls them on the main looper. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
