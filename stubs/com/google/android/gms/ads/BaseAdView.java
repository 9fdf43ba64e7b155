// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** The view that AdView and NativeExpressAdView share; it draws nothing of the ad. */
public abstract class BaseAdView extends View {
	private final AdUnit mUnit = new AdUnit();

	BaseAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		// A second id replaces the first here; the SDK's view throws IllegalStateException
		// instead.
		mUnit.mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mUnit.mAdUnitId;
	}

	/** The stand-in draws no ad, so the size is not kept; the layout sizes the view. */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		mUnit.mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mUnit.load(request);
	}

	/** Ends the ad: a load still under way tells no one. */
	public void destroy() {
		mUnit.mListener = null;
	}
}
