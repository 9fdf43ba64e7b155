/*
 * Checks that initData started the Umeng analytics SDK with GameActivity's app key and that event
 * and page calls are counted. It reads Umeng's own SharedPreferences file, where the key is stored
 * as appkey and the event count as ekvc. Pausing the activity makes GameActivity call
 * MobclickAgent.onPause. The test then polls up to 100 times with 50 ms sleeps, about five
 * seconds, idling the main looper between sleeps.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.fenvotor.toolkit.example.GameActivity;
import cn.fenvotor.toolkit.example.ShadowFunctionLibrary;

/**
 * Jobs 1 and 7: the real Umeng SDK, started by initData, records the game's events. Umeng keeps the
 * first context it is given for the whole process, so this class has one game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunctionLibrary.class)
public class AnalyticsTest {
	@Test
	public void umengStartsWithTheAppKeyAndRecordsEvents() throws InterruptedException {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		SharedPreferences prefs = game.get().getSharedPreferences("umeng_general_config", 0);
		assertEquals(GameActivity.UMENG_KEY, prefs.getString("appkey", null));
		FunctionLibrary.doEventByName("level_start");
		FunctionLibrary.doEventVaule("score", 120);
		FunctionLibrary.doEventPageStart("level_1");
		FunctionLibrary.doEventPageEnd("level_1");
		game.pause();
		// the SDK counts on a worker thread, which hands part of its work to the main looper
		for (int i = 0; i < 100 && !prefs.contains("ekvc"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(prefs.getInt("ekvc", 0) > 0);
	}
}
