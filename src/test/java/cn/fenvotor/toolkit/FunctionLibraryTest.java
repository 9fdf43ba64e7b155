/*
 * Tests FunctionLibrary's device and store helpers against Robolectric's shadows, each on a fresh
 * GameActivity whose onCreate gave the toolkit its context. Results are read from what the shadows
 * recorded: the next started Intent, files on the shadow external storage, media-scanner paths,
 * toasts, vibration and the shadow package manager's installs. Tests that depend on shared state,
 * such as storage state, qualifiers, permissions or Wi-Fi and telephony values, set that state
 * before calling the helper.
 */
package cn.fenvotor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import cn.fenvotor.toolkit.example.GameActivity;
import cn.fenvotor.toolkit.example.ShadowFunctionLibrary;

/** Screenshots, store links, device facts, feedback and email. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFunctionLibrary.class)
public class FunctionLibraryTest {
	private GameActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/**
	 * Pops the oldest started Intent not yet read, so each call pairs in order with one store,
	 * share or mail call.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void screenshotIsCopiedScannedAndShared() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String root = FunctionLibrary.getScreenshotsPath();
		// With storage mounted, the screenshots path is the external storage root; copyToPhoto
		// puts its files under DCIM/Screenshots below it.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), root);
		File src = new File(activity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(src)) {
			out.write(new byte[] {1, 2, 3});
		}
		// The copy must keep all three bytes and be handed to the media scanner, and the source
		// file must be gone, as checked next.
		assertTrue(FunctionLibrary.copyToPhoto(src.getPath(), "level1.png"));
		File copy = new File(root + "/DCIM/Screenshots/level1.png");
		assertEquals(3, Files.readAllBytes(copy.toPath()).length);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
		assertFalse(src.exists());

		// doShareImage gets only the file name and is expected to find the file under
		// DCIM/Screenshots of the same root.
		FunctionLibrary.doShareImage("level1.png", "My score", "Share");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void screenshotsNeedMountedStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted storage gives an empty path and makes copyToPhoto return false; here the
		// source file is never even created.
		assertEquals("", FunctionLibrary.getScreenshotsPath());
		assertFalse(FunctionLibrary.copyToPhoto(new File(activity.getCacheDir(), "x.png").getPath(), "x.png"));
	}

	@Test
	public void storeLinksOpenTheMarket() {
		FunctionLibrary.doRate();
		// doRate uses the game's own package name, while doListDeveloperApps builds a pub: search
		// for the name it is given.
		assertEquals("market://details?id=" + activity.getPackageName(), nextStarted().getDataString());
		FunctionLibrary.doOpenStoreUrl("com.other.game");
		assertEquals("market://details?id=com.other.game", nextStarted().getDataString());
		FunctionLibrary.doListDeveloperApps("Fenvotor");
		assertEquals("market://search?q=pub:Fenvotor", nextStarted().getDataString());
	}

	@Test
	public void storeUrlLaunchesAnInstalledApp() {
		installApp("com.friend.game", "Friend Game", "1.0", 0);
		ComponentName main = new ComponentName("com.friend.game", "com.friend.game.Main");
		// The launcher filter lets the package manager resolve a launch Intent for the package, so
		// doOpenStoreUrl starts the app instead of the market.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
		FunctionLibrary.doOpenStoreUrl("com.friend.game");
		assertEquals(main, nextStarted().getComponent());
	}

	/**
	 * flags feeds ApplicationInfo.flags, where FLAG_SYSTEM marks a system app; a null versionName
	 * makes a package GetInstallApps leaves out.
	 */
	private void installApp(String name, String label, String versionName, int flags) {
		PackageInfo pack = new PackageInfo();
		pack.packageName = name;
		pack.versionName = versionName;
		pack.applicationInfo = new ApplicationInfo();
		pack.applicationInfo.packageName = name;
		pack.applicationInfo.nonLocalizedLabel = label;
		pack.applicationInfo.flags = flags;
		shadowOf(activity.getPackageManager()).installPackage(pack);
	}

	@Test
	public void installedAppsLeaveOutSystemAppsAndThoseWithoutVersion() {
		installApp("com.friend.game", "Friend Game", "1.0", 0);
		installApp("com.android.system", "System", "1.0", ApplicationInfo.FLAG_SYSTEM);
		installApp("com.no.version", "No Version", null, 0);
		// The expected form is package;label with the label's space removed, so Friend Game
		// becomes FriendGame; only one app remains, so no separator between entries appears.
		assertEquals("com.friend.game;FriendGame", FunctionLibrary.GetInstallApps());
	}

	@Test
	public void orientationIsRead() {
		assertTrue(FunctionLibrary.isScreenOriatationPortrait());
		// The +land qualifier switches the running configuration to landscape, which the next call
		// reads.
		RuntimeEnvironment.setQualifiers("+land");
		assertFalse(FunctionLibrary.isScreenOriatationPortrait());
	}

	@Test
	public void deviceIdentifyFallsBackFromMacToImeiToSimSerial() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(wifi).setConnectionInfo(info);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("351234567890123");
		shadowOf(tm).setSimSerialNumber("8986001234");
		// The MAC loses its colons behind a wifi prefix. Each null then moves the helper to the
		// next source, imei and then sn, and with none left the result is empty.
		assertEquals("wifi0a1b2c3d4e5f", FunctionLibrary.GetDeviceIdentify());
		shadowOf(info).setMacAddress(null);
		assertEquals("imei351234567890123", FunctionLibrary.GetDeviceIdentify());
		shadowOf(tm).setDeviceId(null);
		assertEquals("sn8986001234", FunctionLibrary.GetDeviceIdentify());
		shadowOf(tm).setSimSerialNumber(null);
		assertEquals("", FunctionLibrary.GetDeviceIdentify());
	}

	@Test
	public void alertToastsAndShakeVibrates() {
		FunctionLibrary.alert("Level up!");
		assertEquals("Level up!", ShadowToast.getTextOfLatestToast());
		FunctionLibrary.doShake(300);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The shadow vibrator keeps the duration that doShake passed, 300 ms.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void sendEmailOpensTheMailComposer() {
		FunctionLibrary.doSendEmail();
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Only the action and the mailto scheme are checked, not the address or the subject.
		assertEquals("mailto", mail.getData().getScheme());
	}
}
