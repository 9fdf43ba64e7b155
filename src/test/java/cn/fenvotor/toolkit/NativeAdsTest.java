/*
 * Checks that after setAdmobNativeAds the game's banner and full-ad calls reach
 * AdmobNativeLibrary's NativeExpressAdView views. The ids match AdMob's id form, so the stub SDK
 * loads them once the main looper is idled. startGame idles before zeroing the counters, so any
 * callback from the game's own AdMob banner load has already happened and is not counted.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.fenvotor.toolkit.example.GameActivity;
import cn.fenvotor.toolkit.example.ShadowFunctionLibrary;

/** Once native ids are set, the banner and full calls go to AdmobNativeLibrary. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunctionLibrary.class)
public class NativeAdsTest {
	private static final String NATIVE_BANNER = "ca-app-pub-3940256099942544/2247696110";
	private static final String NATIVE_INSERT = "ca-app-pub-3940256099942544/1044960115";
	private GameActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowFunctionLibrary.bannerShows = 0;
		ShadowFunctionLibrary.interstitialCloses = 0;
	}

	@Test
	public void nativeBannerShowsAtTop() {
		FunctionLibrary.setAdmobNativeAds(NATIVE_BANNER, NATIVE_INSERT);
		FunctionLibrary.setBannerVisible(true);
		FunctionLibrary.setBannerIsTop(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Child 0 is the AdMob banner added by initData; the native banner is added after it, at
		// index 1.
		View banner = activity.frame.getChildAt(1);
		assertEquals(NATIVE_BANNER, ((NativeExpressAdView) banner).getAdUnitId());
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// getBannerHeight reports the native banner's layout height in pixels because that banner
		// is now visible.
		assertEquals(banner.getLayoutParams().height, FunctionLibrary.getBannerHeight(), 0f);
		assertEquals(1, ShadowFunctionLibrary.bannerShows);
	}

	@Test
	public void nativeFullAdShowsAndTellsTheGameOfItsClose() {
		FunctionLibrary.setAdmobNativeAds(NATIVE_BANNER, NATIVE_INSERT);
		// Before doRequestFullAd no native full ad has loaded, so this call makes no dialog.
		FunctionLibrary.doShowFullAd(false);
		assertNull(ShadowDialog.getLatestDialog());
		FunctionLibrary.doRequestFullAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FunctionLibrary.isFullAdFinished());
		FunctionLibrary.doShowFullAd(false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog's content frame holds the native full view, which shows the dialog carries
		// AdmobNativeLibrary's ad.
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals(NATIVE_INSERT, ((NativeExpressAdView) content.getChildAt(0)).getAdUnitId());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowFunctionLibrary.interstitialCloses);
	}
}
