// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/** An ad's size in dp; SMART_BANNER takes its height from the screen. */
public final class AdSize {
	public static final int FULL_WIDTH = -1;
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, -2);

	private final int mHeight;

	public AdSize(int widthDp, int heightDp) {
		// The width is dropped in this stub; the SDK's AdSize keeps it and returns it from
		// getWidth.
		mHeight = heightDp;
	}

	/** A smart banner is 32dp high on screens up to 400dp high, 50dp up to 720dp, 90dp above. */
	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int heightDp = mHeight;
		if (this == SMART_BANNER) {
			float screenDp = metrics.heightPixels / metrics.density;
			heightDp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
		}
		return Math.round(heightDp * metrics.density);
	}
}
