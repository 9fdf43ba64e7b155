/*
 * Places AdMob native-express ads in the game's frame. The constructor builds a banner view on the
 * UI thread, hidden at the bottom, and starts its load, while doRequestFullAd builds a screen-high
 * view for the full ad. Each view gets its own MyAdListener, which records loads in
 * m_isBannerLoaded and m_isFullAdFinished and calls FunctionLibrary's onBannerShow. All view
 * changes are posted with runOnUiThread, so a caller on another thread sees them only after the UI
 * thread has run the task. doShowFullAd does nothing until the full ad has loaded, and dismissing
 * its dialog clears the flag so a later request may load again.
 */
package cn.fenvotor.toolkit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Shows AdMob native-express ads: one banner in the frame and one full-screen ad in a Dialog. A
 * failed load is only logged; there are no retries and no secondary ids.
 */
public class AdmobNativeLibrary {
	private Activity mContext;
	private FrameLayout m_frameTarget = null;
	private NativeExpressAdView m_adView = null;
	private String m_nativeBannerId = null;
	/**
	 * Set on the first banner load and never cleared, so onBannerShow reaches the game once per
	 * instance however often the view loads.
	 */
	private boolean m_isBannerLoaded = false;
	private FrameLayout.LayoutParams m_layoutInfo;
	public static int NATIVE_BANNER_HEIGHT_DP = 80;

	private NativeExpressAdView m_fullAdView = null;
	private String m_nativeFullAdId = null;
	/**
	 * True from the full ad's onAdLoaded until its dialog is dismissed; it both lets doShowFullAd
	 * proceed and stops doRequestFullAd from replacing an unshown ad.
	 */
	private boolean m_isFullAdFinished = false;
	public static String tag = "AdmobNativeLibrary";

	/**
	 * A non-empty nativeBannerId adds a hidden banner at the bottom of the frame and loads it. The
	 * full ad waits for doRequestFullAd.
	 */
	public AdmobNativeLibrary(Activity context, FrameLayout targetView, String nativeBannerId, String nativeInsertId)
	{
		mContext = context;
		m_frameTarget = targetView;
		m_nativeBannerId = nativeBannerId;
		m_nativeFullAdId = nativeInsertId;
		if(m_nativeBannerId != null && !m_nativeBannerId.isEmpty())
		{
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
					m_adView = newAdView(m_nativeBannerId, NATIVE_BANNER_HEIGHT_DP, AdmobLibrary.AdmobShowType.Banner);
					// The height in pixels comes from the dp constant: 80 dp at density 2.0 gives
					// 160 px, the value getBannerHeight later reports.
					m_layoutInfo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							Math.round(NATIVE_BANNER_HEIGHT_DP * metrics.density), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
					m_adView.setLayoutParams(m_layoutInfo);
					m_adView.setVisibility(View.GONE);
					m_frameTarget.addView(m_adView);
					m_adView.loadAd(new AdRequest.Builder().build());
				}
			});
		}
	}

	/**
	 * Shows the loaded full ad; dismissing it clears the ready flag and tells the game.
	 */
	public void doShowFullAd()
	{
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!m_isFullAdFinished)
				{
					Log.e(tag, "no full ad");
					return;
				}
				Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				dialog.setContentView(m_fullAdView);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						m_isFullAdFinished = false;
						FunctionLibrary.onInterstitialClosed();
					}
				});
				dialog.show();
				Log.e(tag, "do show full ad");
			}
		});
	}

	/**
	 * Skipped without an insert id, or while a loaded ad is still unshown.
	 */
	public void doRequestFullAd()
	{
		if(m_nativeFullAdId == null || m_nativeFullAdId.isEmpty() || m_isFullAdFinished)
		{
			return;
		}
		Log.e(tag, "doRequestFullAd");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
				// The full ad's height in dp is the whole screen: 1920 px at density 3.0 gives 640
				// dp. Each request makes a new view and overwrites m_fullAdView.
				m_fullAdView = newAdView(m_nativeFullAdId, Math.round(metrics.heightPixels / metrics.density), AdmobLibrary.AdmobShowType.Full);
				m_fullAdView.loadAd(new AdRequest.Builder().build());
			}
		});
	}

	public void setBannerIsTop(final boolean isTop)
	{
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The banner view exists only if a banner id was given and the constructor's
				// posted task has already run.
				if(m_adView == null)
					return;
				// Only the vertical gravity changes; the banner stays horizontally centred.
				m_layoutInfo.gravity = Gravity.CENTER_HORIZONTAL | (isTop?Gravity.TOP:Gravity.BOTTOM);
				m_adView.setLayoutParams(m_layoutInfo);
			}
		});
	}

	public void setBannerVisible(final boolean isShow)
	{
		Log.e(tag, isShow?"VISIBLE":"INVISIBLE");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_adView != null)
					m_adView.setVisibility(isShow?View.VISIBLE:View.GONE);
			}
		});
	}

	public boolean isFullAdLoaded()
	{
		return m_isFullAdFinished;
	}

	/**
	 * Returns 0 when the banner is absent or not VISIBLE; otherwise its layout height in pixels.
	 */
	public float getBannerHeight()
	{
		return m_adView != null && m_adView.getVisibility() == View.VISIBLE ? m_layoutInfo.height : 0.0f;
	}

	private NativeExpressAdView newAdView(String unitId, int heightDp, AdmobLibrary.AdmobShowType showType)
	{
		NativeExpressAdView adView = new NativeExpressAdView(mContext);
		adView.setAdUnitId(unitId);
		adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, heightDp));
		adView.setAdListener(new MyAdListener(showType));
		return adView;
	}

	class MyAdListener extends AdListener
	{
		AdmobLibrary.AdmobShowType mShowType;
		MyAdListener(AdmobLibrary.AdmobShowType showType){
			mShowType = showType;
		}
		@Override
		public void onAdLoaded() {
			if(mShowType == AdmobLibrary.AdmobShowType.Banner)
			{
				// Only the first banner load tells the game.
				if(m_isBannerLoaded)return;
				m_isBannerLoaded = true;
				// The log reads m_adView, the banner field, rather than the view this listener is
				// attached to.
				Log.e(tag, String.format("native banner recv for unit id: %s !", m_adView.getAdUnitId()));
				FunctionLibrary.onBannerShow();
			}
			else
			{
				m_isFullAdFinished = true;
				Log.e(tag, String.format("native full onAdLoaded for unit id: %s !", m_fullAdView.getAdUnitId()));
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// A failure is only logged: m_isFullAdFinished stays false, so doShowFullAd refuses
			// and a later doRequestFullAd may try again.
			String reason = AdmobLibrary.getErrorReason(errorCode);
			Log.e(tag, (mShowType == AdmobLibrary.AdmobShowType.Banner?"native bannerFaild->reason:":"native full onAdFailedToLoad->reason:") + reason);
		}
	}
}
