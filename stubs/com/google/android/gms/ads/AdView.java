// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner ad view. */
public final class AdView extends BaseAdView {
	public AdView(Context context) {
		super(context);
	}
}
