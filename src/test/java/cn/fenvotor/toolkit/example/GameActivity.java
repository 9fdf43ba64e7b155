/*
 * Minimal Activity for the Robolectric tests. onCreate makes a FrameLayout as the content view,
 * keeps it in the public frame field for tests to inspect, and hands it to
 * FunctionLibrary.initData with the ad ids and the Umeng key.
 */
package cn.fenvotor.toolkit.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import cn.fenvotor.toolkit.FunctionLibrary;

/**
 * The game's Activity: it hands its frame to the toolkit before the game's native code calls
 * FunctionLibrary, and tells Umeng of resume and pause as the Umeng SDK asks of the app.
 */
public class GameActivity extends Activity {
	/** AdMob's public test unit ids. */
	public static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
	public static final String FULL_ID = "ca-app-pub-3940256099942544/1033173712";
	public static final String UMENG_KEY = "5c1a2b3c4d5e6f7a8b9c0d1e";

	public FrameLayout frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frame = new FrameLayout(this);
		setContentView(frame);
		FunctionLibrary.initData(this, frame, BANNER_ID, FULL_ID, UMENG_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Umeng is told of the pause before super.onPause, the reverse of the order in onResume.
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
