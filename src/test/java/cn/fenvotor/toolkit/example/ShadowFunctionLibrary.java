/*
 * Robolectric runs these methods in place of FunctionLibrary's onBannerShow and
 * onInterstitialClosed in every test class that lists this shadow in @Config. The counters are
 * static and never reset here, so each test zeroes them before use.
 */
package cn.fenvotor.toolkit.example;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.fenvotor.toolkit.FunctionLibrary;

/** Stands for the game's C++ side of FunctionLibrary's two native callbacks: prints and counts each call. */
@Implements(FunctionLibrary.class)
public class ShadowFunctionLibrary {
	public static int bannerShows;
	public static int interstitialCloses;

	@Implementation
	protected static void onBannerShow() {
		bannerShows++;
		System.out.println("game: onBannerShow()");
	}

	@Implementation
	protected static void onInterstitialClosed() {
		interstitialCloses++;
		System.out.println("game: onInterstitialClosed()");
	}
}
