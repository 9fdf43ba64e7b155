/*
 * Runs one game session end to end and prints what happened, without asserting anything. It shows
 * the banner, loads, shows and dismisses the interstitial, then sends Umeng events and waits for
 * them to be counted. Each ad step is followed by an idle of the main looper, because the stub SDK
 * answers loads there and the dismissal's callback reaches ShadowFunctionLibrary through it. The
 * closing wait polls Umeng's preferences for ekvc for up to five seconds, as AnalyticsTest does.
 */
package cn.fenvotor.toolkit.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.fenvotor.toolkit.FunctionLibrary;

/** A short game session, run with: mvn -B test -Dtest=ExampleGame */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunctionLibrary.class)
public class ExampleGame {
	@Test
	public void play() throws InterruptedException {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		FunctionLibrary.setBannerVisible(true);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("banner shown: onBannerShow calls " + ShadowFunctionLibrary.bannerShows
				+ ", height " + FunctionLibrary.getBannerHeight() + " px");

		FunctionLibrary.doRequestFullAd();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("interstitial loaded: " + FunctionLibrary.isFullAdFinished());
		FunctionLibrary.doShowFullAd(false);
		Dialog ad = ShadowDialog.getLatestDialog();
		System.out.println("interstitial shown: " + (ad != null && ad.isShowing()));
		ad.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("interstitial closed: onInterstitialClosed calls " + ShadowFunctionLibrary.interstitialCloses);

		FunctionLibrary.doEventByName("level_start");
		FunctionLibrary.doEventPageStart("level_1");
		FunctionLibrary.doEventPageEnd("level_1");
		// Pausing runs GameActivity.onPause, whose MobclickAgent.onPause lets Umeng count the
		// session's events.
		game.pause();
		// Umeng counts on a worker thread, which hands part of its work to the main looper
		SharedPreferences umeng = game.get().getSharedPreferences("umeng_general_config", 0);
		for (int i = 0; i < 100 && !umeng.contains("ekvc"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("event and page sent: Umeng appkey " + umeng.getString("appkey", null)
				+ ", events counted " + umeng.getInt("ekvc", 0));
	}
}
