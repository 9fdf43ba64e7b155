// Stand-in for the Google Mobile Ads SDK, which is not served here: an ad service is not rebuilt.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/** A full-screen ad; show() stands for it with a plain full-screen Dialog. */
public final class InterstitialAd {
	private final Context mContext;
	private final AdUnit mUnit = new AdUnit();

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mUnit.mAdUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return mUnit.mAdUnitId;
	}

	public void setAdListener(AdListener listener) {
		mUnit.mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mUnit.load(request);
	}

	public boolean isLoaded() {
		return mUnit.mLoaded;
	}

	/** Dismissing the dialog (back) closes the ad: it is no longer loaded and the listener hears onAdClosed. */
	public void show() {
		if (!mUnit.mLoaded) {
			return;
		}
		TextView ad = new TextView(mContext);
		ad.setText("Ad");
		Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				mUnit.mLoaded = false;
				if (mUnit.mListener != null) {
					mUnit.mListener.onAdClosed();
				}
			}
		});
		// No opening callback is sent here, unlike the SDK, which calls onAdOpened when the ad
		// shows.
		dialog.show();
	}
}
