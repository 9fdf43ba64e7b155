/*
 * Drives the AdMob banner and interstitial through FunctionLibrary's static calls, inside a
 * Robolectric GameActivity whose onCreate already ran initData with AdMob test ids. The stub SDK
 * posts ad answers to the main looper, so each test calls idle() before it checks the outcome.
 * Load results are read from the lines AdmobLibrary logs under its tag. ShadowFunctionLibrary
 * counts the two game callbacks, and startGame zeroes those static counters before each activity
 * is built. The fallback tests run initData again with ids the stub rejects, and they register
 * secondary ids before the posted loads are answered.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.fenvotor.toolkit.example.GameActivity;
import cn.fenvotor.toolkit.example.ShadowFunctionLibrary;

/** The banner and the interstitial, as the game calls them after initData. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunctionLibrary.class)
public class AdsTest {
	/**
	 * These ids have AdMob's ca-app-pub-digits/digits form, so the stub SDK loads them; the bad-
	 * ids do not match that form and always fail.
	 */
	private static final String SECONDARY_BANNER = "ca-app-pub-1111111111111111/2222222222";
	private static final String SECONDARY_FULL = "ca-app-pub-1111111111111111/3333333333";
	private GameActivity activity;

	@Before
	public void startGame() {
		ShadowFunctionLibrary.bannerShows = 0;
		ShadowFunctionLibrary.interstitialCloses = 0;
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts only lines logged under AdmobLibrary's tag that start with prefix.
	 * AdmobNativeLibrary's lines use their own tag and are never counted.
	 */
	private static int logs(String prefix) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdmobLibrary.tag)) {
			if (item.msg.startsWith(prefix)) count++;
		}
		return count;
	}

	private FrameLayout initWithBadPrimary(String secondaryBanner, String secondaryFull) {
		// Settles the game's own loads first, so their answers and bannerShows calls don't mix
		// with those of the bad ids.
		idle();
		ShadowFunctionLibrary.bannerShows = 0;
		FrameLayout frame = new FrameLayout(activity);
		FunctionLibrary.initData(activity, frame, "bad-banner", "bad-full", GameActivity.UMENG_KEY);
		// Called before any idle, so the secondary ids are in place when the posted failures of
		// the bad primaries are answered.
		FunctionLibrary.setAdmobSecondaryIds(secondaryBanner, secondaryFull);
		return frame;
	}

	@Test
	public void initDataAddsHiddenBannerThatLoads() {
		AdView banner = (AdView) activity.frame.getChildAt(0);
		assertEquals(GameActivity.BANNER_ID, banner.getAdUnitId());
		assertEquals(View.GONE, banner.getVisibility());
		idle();
		assertEquals(1, logs("banner recv"));
	}

	@Test
	public void bannerShowsOnceAndReportsItsHeight() {
		FunctionLibrary.setBannerVisible(true);
		idle();
		assertEquals(1, ShadowFunctionLibrary.bannerShows);
		assertEquals(View.VISIBLE, activity.frame.getChildAt(0).getVisibility());
		assertTrue(FunctionLibrary.getBannerHeight() > 0);
		FunctionLibrary.setBannerVisible(false);
		idle();
		assertEquals(View.GONE, activity.frame.getChildAt(0).getVisibility());
		assertEquals(0f, FunctionLibrary.getBannerHeight(), 0f);
		assertEquals(1, ShadowFunctionLibrary.bannerShows);
	}

	@Test
	public void bannerPlacementFollowsTopAndAlignment() {
		idle();
		View banner = activity.frame.getChildAt(0);
		// The test runs on the main thread, where Activity.runOnUiThread runs its task at once, so
		// placement changes need no idle.
		FunctionLibrary.setBannerIsTop(true);
		FunctionLibrary.setHorizontalAlignment(0);
		assertEquals(Gravity.LEFT | Gravity.TOP, gravity(banner));
		FunctionLibrary.setHorizontalAlignment(2);
		assertEquals(Gravity.RIGHT | Gravity.TOP, gravity(banner));
		FunctionLibrary.setBannerIsTop(false);
		FunctionLibrary.setHorizontalAlignment(3);
		assertEquals(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, gravity(banner));
		FunctionLibrary.setHorizontalAlignment(1);
		assertEquals(Gravity.CENTER | Gravity.BOTTOM, gravity(banner));
		// an unknown alignment keeps the horizontal gravity
		FunctionLibrary.setBannerIsTop(true);
		FunctionLibrary.setHorizontalAlignment(7);
		assertEquals(Gravity.CENTER | Gravity.TOP, gravity(banner));
	}

	private static int gravity(View view) {
		return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
	}

	@Test
	public void bannerFallsBackToSecondaryUnit() {
		FrameLayout frame = initWithBadPrimary(SECONDARY_BANNER, null);
		idle();
		// 1 + MAX_LOAD_BANNER_TRY_TIMES failures are logged for the primary. The secondary then
		// loads and is the only view left in the frame.
		assertEquals(1 + AdmobLibrary.MAX_LOAD_BANNER_TRY_TIMES, logs("bannerFaild"));
		assertEquals(1, frame.getChildCount());
		assertEquals(SECONDARY_BANNER, ((AdView) frame.getChildAt(0)).getAdUnitId());
		assertEquals(1, ShadowFunctionLibrary.bannerShows);
	}

	@Test
	public void secondaryBannerKeepsTopAndAlignment() {
		FrameLayout frame = initWithBadPrimary(SECONDARY_BANNER, null);
		FunctionLibrary.setBannerIsTop(true);
		FunctionLibrary.setHorizontalAlignment(0);
		idle();
		assertEquals(Gravity.LEFT | Gravity.TOP, gravity(frame.getChildAt(frame.getChildCount() - 1)));
	}

	@Test
	public void bannerFallsBackOnlyOnce() {
		FrameLayout frame = initWithBadPrimary("bad-secondary", null);
		idle();
		// The primary and the secondary each fail 1 + MAX_LOAD_BANNER_TRY_TIMES times. The frame
		// still holds one view, and the game is never told of a banner.
		assertEquals(2 * (1 + AdmobLibrary.MAX_LOAD_BANNER_TRY_TIMES), logs("bannerFaild"));
		assertEquals(1, frame.getChildCount());
		assertEquals(0, ShadowFunctionLibrary.bannerShows);
	}

	@Test
	public void interstitialLoadsShowsAndTellsTheGameOfItsClose() {
		FunctionLibrary.doRequestFullAd();
		idle();
		assertTrue(FunctionLibrary.isFullAdFinished());
		FunctionLibrary.doShowFullAd(false);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertEquals(1, ShadowFunctionLibrary.interstitialCloses);
		assertFalse(FunctionLibrary.isFullAdFinished());
	}

	@Test
	public void interstitialRetriesThenSwitchesToSecondaryUnit() {
		initWithBadPrimary(null, SECONDARY_FULL);
		FunctionLibrary.doRequestFullAd();
		idle();
		// Failures are counted before the secondary unit loads: 1 + MAX_LOAD_FULL_TRY_TIMES of
		// them, and then the ad is ready.
		assertEquals(1 + AdmobLibrary.MAX_LOAD_FULL_TRY_TIMES, logs("full onAdFailedToLoad"));
		assertTrue(FunctionLibrary.isFullAdFinished());
	}

	@Test
	public void interstitialNotLoadedIsNotShown() {
		FunctionLibrary.doRequestFullAd();
		// Without an idle, the load answer is still queued, so the ad is not loaded and no dialog
		// appears.
		FunctionLibrary.doShowFullAd(false);
		assertNull(ShadowDialog.getLatestDialog());
		idle();
		assertEquals(0, ShadowFunctionLibrary.interstitialCloses);
	}

	@Test
	public void requestWaitsWhileLoadedAdIsUnshown() {
		FunctionLibrary.doRequestFullAd();
		idle();
		FunctionLibrary.doRequestFullAd();
		idle();
		// The second request is skipped while the first ad is loaded and unshown, so only one
		// onAdLoaded line is logged.
		assertEquals(1, logs("full onAdLoaded"));
	}
}
