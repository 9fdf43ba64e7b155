// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

/**
 * What every ad format keeps: its unit id, its listener and whether it loaded. A load answers later
 * on the main looper: an id of AdMob's form ca-app-pub-digits/digits loads, any other fails.
 */
final class AdUnit {
	private static final Pattern ADMOB_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

	String mAdUnitId;
	AdListener mListener;
	boolean mLoaded;

	void load(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = mAdUnitId != null && ADMOB_ID.matcher(mAdUnitId).matches();
				// The listener is read when the answer comes, so one cleared meanwhile hears nothing.
				AdListener listener = mListener;
				if (listener == null) {
					return;
				}
				if (mLoaded) {
					listener.onAdLoaded();
				} else {
					// Every failure gives ERROR_CODE_INVALID_REQUEST in this stub, while the SDK
					// also reports network, no-fill and internal errors.
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}
}
