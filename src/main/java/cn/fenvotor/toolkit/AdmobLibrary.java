/*
 * Shows AdMob banner and interstitial ads inside a caller's FrameLayout and retries failed loads.
 * The constructor builds a smart banner view and starts loading it. The interstitial loads only
 * when doRequestFullAd is called, and doShowFullAd shows it later. One listener type, tagged
 * Banner or Full, receives load results: a success sets the loaded flags and notifies
 * FunctionLibrary, and a failure reloads the same unit up to the retry limit, then switches once
 * to the secondary unit id if one was set. View changes are posted with runOnUiThread, and the
 * flag fields are shared between those posted runnables and the listener callbacks.
 */
package cn.fenvotor.toolkit;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobLibrary {
	private Activity mContext;
	private FrameLayout m_frameTarget = null;
	private AdView m_adView = null;
	private String m_googleBannerId = null;
	private String mSecondaryBannerId = null;
	private boolean m_isSecondaryBannerUsed = false;
	private boolean m_isBannerAtTop = false;
	/**
	 * Set on the first banner load and never cleared. After that the banner listener ignores
	 * further loads and failures, so the retry and fallback path runs only before any banner has
	 * shown.
	 */
	private boolean m_isBannerLoaded = false;
	/**
	 * Requested banner visibility. It starts false, so a newly created banner view is GONE until
	 * setBannerVisible(true) is called.
	 */
	private boolean m_bannerVisible = false;
	private int m_HorizontalPos = Gravity.CENTER_HORIZONTAL;
	private FrameLayout.LayoutParams m_layoutInfo;
	/**
	 * Counts reloads of the current banner unit. With the limit at 5, a unit gets its first load
	 * plus 5 retries, 6 attempts in all, before the fallback to the secondary id.
	 */
	private int m_BannerLoadTimes = 0;
	public static int MAX_LOAD_BANNER_TRY_TIMES = 5;
	
	private InterstitialAd m_fullAdUnit = null;
	private String m_googleFullAdId = null;
	private String mSecondaryFullId = null;
	private boolean m_isSecondaryFullUsed = false;
	/**
	 * True between a successful interstitial load and the next doShowFullAd; doRequestFullAd does
	 * nothing while it is set.
	 */
	private boolean m_isFullAdFinished = false;
	/**
	 * Keeps impRequestFullAd from starting a second load while one is outstanding; either listener
	 * outcome clears it.
	 */
	private boolean m_isFullAdRequesting = false;
	private int m_FullLoadTimes = 0;
	public static int MAX_LOAD_FULL_TRY_TIMES = 5;
	public static String tag = "AdmobLibrary";	
	
	/**
	 * Selects which branch of MyAdListener handles a callback.
	 */
	enum AdmobShowType{
		Banner,
		Full,
	};
	
	/**
	 * Only the banner starts loading here, and only for a non-empty banner id. requestBanner adds
	 * the view to the frame directly rather than through runOnUiThread, so this is expected to run
	 * on the UI thread. Secondary ids are still null at this point and are read only when a
	 * fallback happens.
	 */
	public AdmobLibrary(Activity context, FrameLayout targetView, String bannerID, String interstitialID)
	{
		mContext = context;
		m_frameTarget = targetView;
		m_googleBannerId = bannerID;
		m_googleFullAdId = interstitialID;
		if(m_googleBannerId != null && !m_googleBannerId.isEmpty())
		{
			requestBanner(true);
		}
	}
	
	/**
	 * Ids are stored without checks. A null or empty id disables the fallback for that ad type,
	 * because the listener tests for both before switching.
	 */
	public void setSecondaryUnitIds(String secondaryBannerId, String secondaryInsertId)
	{
		mSecondaryBannerId = secondaryBannerId;
		mSecondaryFullId = secondaryInsertId;
	}

	/**
	 * isForce is not read. Both flags are cleared on the UI thread whether or not an ad was shown,
	 * so the caller must call doRequestFullAd again before the next show can succeed.
	 */
	public void doShowFullAd(boolean isForce)
	{
		if(m_fullAdUnit != null)
		{
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				
					if(m_isFullAdFinished && m_fullAdUnit.isLoaded())
					{
						m_fullAdUnit.show();
						Log.e(tag, "do show full ad");				
					}
					else
					{
						Log.e(tag, "no full ad");
					}	
					m_isFullAdFinished = false;
					m_isSecondaryFullUsed = false;
				}
			});
		}		
	}
	
	/**
	 * Starts a fresh request cycle at the primary unit with the retry count at zero. It is skipped
	 * while a loaded ad is waiting, so a ready ad is not replaced.
	 */
	public void doRequestFullAd()
	{
		if(!m_isFullAdFinished)
		{
			Log.e(tag, "doRequestFullAd");
			m_isSecondaryFullUsed = false;
			m_FullLoadTimes = 0;
			impRequestFullAd();
		}
	}
	
	/**
	 * Builds a new InterstitialAd for every attempt on the UI thread, using the secondary id once
	 * the fallback flag is set. The in-flight flag is set inside the posted runnable, just before
	 * loadAd.
	 */
	private void impRequestFullAd()
	{
		if(!m_isFullAdRequesting)
		{
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						m_fullAdUnit = new InterstitialAd(mContext);
						m_fullAdUnit.setAdUnitId(m_isSecondaryFullUsed?mSecondaryFullId:m_googleFullAdId);
						m_fullAdUnit.setAdListener(new MyAdListener(AdmobShowType.Full));
						m_isFullAdRequesting = true;
						m_fullAdUnit.loadAd(getAdRequest(true));
					} catch (Exception e) {
						e.printStackTrace();
					}				
				}
			});
		}	
	}

	/**
	 * Does nothing before a banner view exists. The chosen edge is combined with the current
	 * horizontal alignment in the shared layout params.
	 */
	public void setBannerIsTop(final boolean isTop)
	{
		if(m_adView != null)
		{
			mContext.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					m_isBannerAtTop = isTop;
					m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop?Gravity.TOP:Gravity.BOTTOM);
					updateLayout(m_layoutInfo);
				}
			});
		}
	}
	
	/**
	 * The field is written before posting and read by the runnable when it runs, so with several
	 * quick calls the last value is the one applied.
	 */
	public void setBannerVisible(boolean isShow)
	{
		Log.e(tag, isShow?"VISIBLE":"INVISIBLE");
		if(m_adView != null)
		{
			m_bannerVisible = isShow;
			mContext.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(m_adView != null)
						m_adView.setVisibility(m_bannerVisible?View.VISIBLE:View.GONE);
				}
			});
		}
	}
	
	/**
	 * Returns 0 unless the view is currently VISIBLE. Otherwise it returns the smart banner height
	 * for this device in pixels, not the height of a loaded creative.
	 */
	public float getBannerHeight()
	{
		float heightInPixels = 0.0f;
		if(mContext != null && m_adView != null && m_adView.getVisibility() == View.VISIBLE)
		{
			heightInPixels = AdSize.SMART_BANNER.getHeightInPixels(mContext);
		}
		return heightInPixels;
	}
	
	/**
	 * Codes 0 to 3 pick LEFT, CENTER, RIGHT or FILL_HORIZONTAL, and any other code keeps the
	 * previous horizontal gravity. The vertical edge is then merged in, so code 2 with the banner
	 * at the bottom gives RIGHT | BOTTOM.
	 */
	public void setHorizontalAlignment(final int alignment)
	{
		mContext.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// no banner view has been created, so there is no layout to align
				if(m_layoutInfo == null)
					return;
				switch (alignment) {
				case 0:
					m_HorizontalPos = Gravity.LEFT;
					updateLayout(m_layoutInfo);
					break;
				case 1:
					m_HorizontalPos = Gravity.CENTER;
					break;
				case 2:
					m_HorizontalPos = Gravity.RIGHT;
					break;
				case 3:
					m_HorizontalPos = Gravity.FILL_HORIZONTAL;
					break;
				default:
					break;
				}
				m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop?Gravity.TOP:Gravity.BOTTOM);
				updateLayout(m_layoutInfo);
			}
		});
	}

	public boolean isFullAdLoaded()
	{
		return m_isFullAdFinished;
	}
	
	/**
	 * With isFreshView true it builds a smart banner for the current unit id, places it by the
	 * stored alignment and edge, adds it to the frame and applies the stored visibility before
	 * attaching the listener. With false it reuses the existing view for a retry. Any exception is
	 * printed and the load is skipped.
	 */
	private void requestBanner(boolean isFreshView)
	{
		try {
			if(isFreshView)
			{
				m_adView = new AdView(mContext);
				m_adView.setAdUnitId(m_isSecondaryBannerUsed?mSecondaryBannerId:m_googleBannerId);
				m_adView.setAdSize(AdSize.SMART_BANNER);
				m_layoutInfo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				m_layoutInfo.gravity = m_HorizontalPos | (m_isBannerAtTop?Gravity.TOP:Gravity.BOTTOM);
				m_adView.setLayoutParams(m_layoutInfo);
				m_frameTarget.addView(m_adView);
				setBannerVisible(m_bannerVisible);
				m_adView.setAdListener(new MyAdListener(AdmobShowType.Banner));
			}
			m_adView.loadAd(getAdRequest(false));
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private void updateLayout(FrameLayout.LayoutParams newLayout)
	{
		if(m_adView != null)
		{
			m_adView.setLayoutParams(newLayout);
		}
	}

	class MyAdListener extends AdListener
	{
		AdmobShowType mShowType = AdmobShowType.Banner;	
		MyAdListener(AdmobShowType showType){
			mShowType = showType;
		}
		@Override
		public void onAdLoaded() {
			switch (mShowType) {
			case Banner:
			{
				// Only the first banner load is handled: it re-applies the layout on the UI thread
				// and reports the banner to FunctionLibrary.
				if(m_isBannerLoaded)return;
				else m_isBannerLoaded = true;
				super.onAdLoaded();			
				mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e(tag, String.format("banner recv for unit id: %s !", m_adView.getAdUnitId()));
					m_frameTarget.requestLayout();
					m_layoutInfo.gravity = m_layoutInfo.gravity | (m_isBannerAtTop?Gravity.TOP:Gravity.BOTTOM);
					m_adView.setLayoutParams(m_layoutInfo);
				}
				});
				FunctionLibrary.onBannerShow();
			}
				break;

			case Full:
			{
				// Clearing the in-flight flag and setting the finished flag is what lets
				// doShowFullAd show this ad.
				m_isFullAdRequesting = false;
				m_isFullAdFinished = true;
				Log.e(tag, String.format("full onAdLoaded for unit id: %s !", m_fullAdUnit.getAdUnitId()));
			}
				
				break;
			default:
				break;
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			if(mShowType == AdmobShowType.Banner)
			{
				if(m_isBannerLoaded)
					return;
			}else if(mShowType == AdmobShowType.Full){
				// The failed unit's listener is detached before a replacement unit is built. Both
				// flags are cleared so the retry below is not blocked by the in-flight check.
				m_fullAdUnit.setAdListener(null);
				m_isFullAdFinished = false;
				m_isFullAdRequesting = false;
			}
			
			
			String reason = getErrorReason(errorCode);
			if(mShowType == AdmobShowType.Banner)
			{
				Log.e(tag, "bannerFaild->reason:" + reason);
				// Retries reuse the same view. Once the count reaches the limit, the secondary
				// unit is tried with a new view and the count is reset. After the secondary also
				// uses up its retries, nothing more is requested.
				if(m_BannerLoadTimes < MAX_LOAD_BANNER_TRY_TIMES)
				{
					m_BannerLoadTimes++;
					Log.e(tag, "try to load banner "+m_BannerLoadTimes+" time...");
					requestBanner(false);
				}
				else
				{
					if(!m_isSecondaryBannerUsed && mSecondaryBannerId != null && !mSecondaryBannerId.isEmpty())
					{
						m_isSecondaryBannerUsed = true;
						m_BannerLoadTimes = 0;
						Log.e(tag, "change to secondary banner unit ...");
						// Stops the old view's callbacks from driving retries, and takes it out of
						// the frame, once the new view takes over.
						m_adView.setAdListener(null);
						m_frameTarget.removeView(m_adView);
						m_adView.destroy();
						requestBanner(true);
					}
				}
			}else if(mShowType == AdmobShowType.Full){
				Log.e(tag, "full onAdFailedToLoad->reason:" + reason);
				// Same scheme as the banner, except that each retry builds a new interstitial
				// unit. doRequestFullAd and doShowFullAd reset the fallback flag.
				if(m_FullLoadTimes < MAX_LOAD_FULL_TRY_TIMES)
				{
					m_FullLoadTimes++;
					Log.e(tag, "try to load full "+m_FullLoadTimes+" time...");
					impRequestFullAd();
				}
				else
				{
					if(!m_isSecondaryFullUsed && mSecondaryFullId != null && !mSecondaryFullId.isEmpty())
					{
						m_isSecondaryFullUsed = true;
						m_FullLoadTimes = 0;
						Log.e(tag, "change to secondary full unit ...");
						impRequestFullAd();
					}
				}
			}
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			// Only interstitial closes are forwarded to native code.
			if(mShowType == AdmobShowType.Full)
			{
				FunctionLibrary.onInterstitialClosed();
			}
		}
		
	}
	
	/**
	 * The text that a failed load logs for its error code.
	 */
	static String getErrorReason(int errorCode)
	{
		String reason = "??????";
		// Any code other than these four returns the initial text unchanged.
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			reason = "Internal error";
			break;

		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			reason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			reason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			reason = "No fill";
			break;
		default:				
			break;
		}
		return reason;
	}
	
	/**
	 * Both branches build a default request with no extra options.
	 */
	private static AdRequest getAdRequest(boolean isFull)
	{
		AdRequest req ;
		if(isFull){
			req  =  new  AdRequest.Builder()  
			.build();				
		}else{
			req  =  new  AdRequest.Builder()  
			.build();			
		}

		return req;
	}
}
