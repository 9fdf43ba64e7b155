/*
 * Gives the caller static access to ads, Umeng analytics, store links, screenshot files, sharing
 * and device queries, all sharing one activity and frame. initData builds the AdmobLibrary and
 * starts analytics. setAdmobNativeAds can later add an AdmobNativeLibrary and set per-type flags
 * that send banner or interstitial calls to it instead. The two native methods are the way back
 * out: AdmobLibrary's listener calls onBannerShow after the first banner load and
 * onInterstitialClosed when an interstitial closes.
 */
package cn.fenvotor.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Static facade. initData must run first, because most methods dereference m_targetActivity without a
 * null check.
 */
public class FunctionLibrary {
	private static Activity m_targetActivity = null;
	private static AdmobLibrary mAdmobLib = null;
	private static AdmobNativeLibrary mAdmobNativeLib = null;
	/**
	 * Also passed to the native ad library when setAdmobNativeAds creates it.
	 */
	private static FrameLayout m_frameTarget = null;
	private static String m_umengId;
	
	/**
	 * Meant to be called once with the host activity; the banner begins loading inside the
	 * AdmobLibrary constructor. The analytics session uses umengId with a fixed channel name and
	 * the game scenario type.
	 */
	public static void initData(Activity target, FrameLayout frame, String bannerId, String fullId, String umengId)
	{
		m_targetActivity = target;
		m_frameTarget = frame;
		m_umengId = umengId;
		mAdmobLib = new AdmobLibrary(target, frame, bannerId, fullId);
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(target, m_umengId, "google play", MobclickAgent.EScenarioType.E_UM_GAME);
		MobclickAgent.startWithConfigure(config);
	}
	/**
	 * Ignored if initData has not created the AdmobLibrary yet.
	 */
	public static void setAdmobSecondaryIds(String secondaryBannerId, String secondaryInsertId) 
	{
		if(mAdmobLib != null)
		{
			mAdmobLib.setSecondaryUnitIds(secondaryBannerId, secondaryInsertId);
		}
	}
	/**
	 * Routing flags: when one is true, the matching banner or interstitial calls go to the native
	 * library. They start false and are only ever set to true.
	 */
	private static boolean mIsBannerNativeAds = false;
	private static boolean mIsFullNativeAds = false;
	/**
	 * The native library is created on the first call only, with that call's ids; later calls may
	 * still switch a flag on but do not pass their ids on. A null or empty id leaves its flag as
	 * it was. For example, an empty banner id with a non-empty insert id moves only interstitials
	 * to the native library.
	 */
	public static void setAdmobNativeAds(String nativeBannerId, String nativeInsertId) 
	{
		if(mAdmobNativeLib == null)
		{
			mAdmobNativeLib = new AdmobNativeLibrary(m_targetActivity, m_frameTarget, nativeBannerId, nativeInsertId);
		}
		if(nativeBannerId!= null && !nativeBannerId.isEmpty())
		{
			mIsBannerNativeAds = true;
		}
		if(nativeInsertId!= null && !nativeInsertId.isEmpty())
		{
			mIsFullNativeAds = true;
		}
	}
	
	/**
	 * Returns the external storage root, not the screenshots folder that copyToPhoto and
	 * doShareImage use. Returns an empty string when storage is not mounted.
	 */
	public static String getScreenshotsPath()
	{
		String path = "";		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
			if(sdCardExist)   
			{                               
				sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
				path = sdDir.getAbsolutePath();
				path = (path != null) ? path : "";
			}              				
		}		
		return path;
	}
	

	/**
	 * Copies srcFileName into DCIM/Screenshots on external storage, has it media-scanned, then
	 * deletes the source. Returns false when no storage directory is found or the copy fails;
	 * otherwise true, even if the source did not exist.
	 */
	public static boolean copyToPhoto(String srcFileName,String tarFileName){
		// Stays null when storage is not mounted, which makes the method return false below.
		String strDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
			if(sdCardExist)   
			{                               
				sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
				strDir = sdDir.getAbsolutePath();
				if(strDir == null){
					return false;
				}
				else{
					strDir += "/DCIM/Screenshots/";
				}
			}
		}
		
		if(strDir == null){
			return false;
		}
		else{
			File filedir = new File(strDir);
			  //文件夹不存在时新建一个 
			if(!filedir.exists())
			{
				// The mkdirs result is not checked; if the folder cannot be made, opening the
				// output stream throws and the method returns false.
				filedir.mkdirs();
			}
			try   
			{                                                           	
				File oldfile = new File(srcFileName);
				if (oldfile.exists()) {
					try (InputStream inStream = new FileInputStream(srcFileName);
						FileOutputStream fs = new FileOutputStream( strDir+tarFileName)) {
						// The whole file is read with one read call into a buffer sized by
						// available(), and only the count that call returned is written.
						byte[] buffer=new byte[inStream.available()];
						int byteread = inStream.read(buffer);
						fs.write(buffer, 0, byteread);
					}
					
					// Before KitKat the media scan is requested by broadcast; from KitKat on it
					// goes through MediaScannerConnection.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						m_targetActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.fromFile(new File(strDir+tarFileName))));
					}else{
						MediaScannerConnection.scanFile(m_targetActivity, new String[]{strDir+tarFileName}, null, null);
					}
					// The source is removed only after the copy has been written and the scan
					// requested.
					oldfile.delete();
				}	
			} catch (Exception e) { return false; }	

			return true;
		}		
	}
	
	/**
	 * Opens the store page for this app's own package. Unlike the store helpers below, it has no
	 * try block, so a failure to start the activity reaches the caller.
	 */
	public static void doRate()
	{
		String mAddress = "market://details?id=";		
		mAddress += m_targetActivity.getPackageName();
		Intent  marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse(mAddress));
		m_targetActivity.startActivity(marketIntent);
	}
	
	/**
	 * isForce reaches only AdmobLibrary, because the native library's show takes no argument. The
	 * interstitial flag alone decides the route, whatever the banner flag says.
	 */
	public static void doShowFullAd(boolean isForce)
	{
		if(mIsFullNativeAds)
		{
			if(mAdmobNativeLib != null)
			{
				mAdmobNativeLib.doShowFullAd();
			}
		}else
		{
			if(mAdmobLib != null)
			{
				mAdmobLib.doShowFullAd(isForce);
			}
		}
	}
	
	/**
	 * When the interstitial flag is set but the native library is null, the call does nothing
	 * rather than falling back to AdmobLibrary.
	 */
	public static void doRequestFullAd()
	{
		if(mIsFullNativeAds)
		{
			if(mAdmobNativeLib != null)
			{
				mAdmobNativeLib.doRequestFullAd();
			}
		}else
		{
			if(mAdmobLib != null)
			{
				mAdmobLib.doRequestFullAd();
			}
		}
	}

	/**
	 * Returns false when the chosen library has not been created.
	 */
	public static boolean isFullAdFinished()
	{
		if(mIsFullNativeAds)
		{
			return mAdmobNativeLib != null ? mAdmobNativeLib.isFullAdLoaded() : false;
		}
		return mAdmobLib != null ? mAdmobLib.isFullAdLoaded() : false;
	}
	
	/**
	 * The banner flag picks the library, and the call does nothing when that library is null, even
	 * if the other one exists.
	 */
	public static void setBannerIsTop(boolean isTop)
	{
		if(mIsBannerNativeAds)
		{
			if(mAdmobNativeLib != null)
			{
				mAdmobNativeLib.setBannerIsTop(isTop);
			}
		}else
		{
			if(mAdmobLib != null)
			{
				mAdmobLib.setBannerIsTop(isTop);
			}
		}
	}
	

	public static void setBannerVisible(boolean isShow)
	{
		if(mIsBannerNativeAds)
		{
			if(mAdmobNativeLib != null)
			{
				mAdmobNativeLib.setBannerVisible(isShow);
			}
		}else
		{
			if(mAdmobLib != null)
			{
				mAdmobLib.setBannerVisible(isShow);
			}
		}
	}
	
	/**
	 * Returns 0 when the chosen library has not been created.
	 */
	public static float getBannerHeight()
	{
		if(mIsBannerNativeAds)
		{
			return mAdmobNativeLib != null ? mAdmobNativeLib.getBannerHeight() : 0;
		}
		return mAdmobLib != null ? mAdmobLib.getBannerHeight() : 0;
	}
	
	public static void doEventByName(String name)
	{
		MobclickAgent.onEvent(m_targetActivity , name);
	}
	
	/**
	 * Sends an empty attribute map with the numeric value, so only the name and value are
	 * recorded.
	 */
	public static void doEventVaule(String name,int value)
	{
		MobclickAgent.onEventValue(m_targetActivity, name, new HashMap<String, String>(), value);
	}
	
	public static void doEventPageStart(String name)
	{
		MobclickAgent.onPageStart(name);
	}
	public static void doEventPageEnd(String name)
	{
		MobclickAgent.onPageEnd(name ) ;
	}
	public static native void onInterstitialClosed();
	
	/**
	 * The app is launched if installed, otherwise its store page opens.
	 * Exceptions from either start are caught and logged.
	 */
	public static void doOpenStoreUrl(String packageName)
	{
		boolean isAppInstalled = false;
		// The package list is fetched outside the try block, so a failure there is not caught. The
		// installed check is a linear match on package name.
		final PackageManager pm = m_targetActivity.getPackageManager();
		final List<PackageInfo> packs = pm
				.getInstalledPackages(0);
		try  {
			for (int i = 0; i < packs.size(); i++) {
				final PackageInfo p = packs.get(i);

				if (p != null && p.packageName.equals(packageName)) {
					isAppInstalled = true;
					break;
				}
			}
			if (!isAppInstalled) {
				String mAddress = "market://details?id="
						+ packageName;
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(mAddress));
				m_targetActivity.startActivity(marketIntent);
			} 
			else {
				Intent intent = m_targetActivity.getPackageManager()
				.getLaunchIntentForPackage(packageName);
				m_targetActivity.startActivity(intent);				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * publisherName is used for a store search.
	 */
	public static void doListDeveloperApps(String publisherName)
	{
		try{
			String mAddress = "market://search?q=pub:"
					+ publisherName;
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(mAddress));
			m_targetActivity.startActivity(marketIntent);	
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Opens the mail composer with an empty message.
	 */
	public static void doSendEmail()
	{
		try{
			Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			m_targetActivity.startActivity(mailIntent);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Forwarded to AdmobLibrary even when banners are routed to the native library.
	 */
	public static void setHorizontalAlignment(int alignment)
	{
		if(mAdmobLib != null)
		{
			mAdmobLib.setHorizontalAlignment(alignment);
		}
	}
	
	/**
	 * Landscape and undefined orientation both return false.
	 */
	public static boolean isScreenOriatationPortrait() {		
	    return m_targetActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}	
	public static void alert(final String msg)
	{
		// Unlike most methods here, it returns quietly when initData has not run. The toast is
		// shown on the UI thread.
		if(m_targetActivity == null)return;
		m_targetActivity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				Toast.makeText(m_targetActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	public static void doShake(int milliseconds)
	{
		// milliseconds is passed to the vibrator as the duration.
		Vibrator vibrator =(Vibrator)m_targetActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
		Log.e("111", "shake"+milliseconds);
	}
	/**
	 * True when the FLAG_SYSTEM bit is clear in the application flags.
	 */
	public static boolean filterApp(ApplicationInfo info) {
	    return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	}
	
	/**
	 * Returns "0" for every key.
	 */
	public static String GetOnlineParam(String key) {
		return "0";
	}
	/**
	 * Builds package;label entries joined by commas, skipping packages without a version name and
	 * those filterApp rejects; labels lose their spaces. For example, com.example.game labelled
	 * Sky Run adds com.example.game;SkyRun. If no app matches, the result is an empty string.
	 */
	public static String GetInstallApps() {
		Log.e("111","GetInstallApps");
		
		final PackageManager pm = m_targetActivity.getPackageManager();
		// get all apps (filtered later)
		final List<PackageInfo> packs = pm
				.getInstalledPackages(0);
		String info = "";
		for (int i = 0; i < packs.size(); i++) {
			final PackageInfo pack = packs.get(i);
			if (pack.versionName == null)
				continue;
			if(filterApp(pack.applicationInfo)){
				String appName = pack.applicationInfo.loadLabel(m_targetActivity.getPackageManager()).toString().replaceAll(" ", "");
				String entry = pack.packageName+";"+appName;
				if(info.length() == 0)
				{
					info = entry;
				}else{
					info += "," + entry;
				}
				
				
			}
			

		}
		return info;
	}



	/**
	 * Shares DCIM/Screenshots/name from external storage as an image with the given text and
	 * subject. Nothing is sent when storage is not mounted, and the file's existence is not
	 * checked.
	 */
	public static void doShareImage(String name,String txt,String title)
	{			
		String strDir = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File sdDir = null;
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在 
			if(sdCardExist)   
			{                               
				sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
				strDir = sdDir.getAbsolutePath();
				if(strDir == null){
					return;
				}
				else{
					strDir += "/DCIM/Screenshots/";
				}
			}
		}
		
		if(strDir != null)
		{
			Log.e("111", "shareimg:"+name);
			
			Intent intent=new Intent(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri =Uri.fromFile(new File(strDir+name));
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT, txt);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
	 
			intent.setType("image/*");
			m_targetActivity.startActivity(Intent.createChooser(intent, "\ufffd\ufffd\ufffd\ufffd"));
		}
	}
	
	/**
	 * Tries each source in order and stops at the first non-empty one: the Wi-Fi MAC with colons
	 * removed and prefixed wifi, then the device id prefixed imei, then the SIM serial prefixed
	 * sn. Returns an empty string when none is available or when any call throws, for example when
	 * a permission is missing.
	 */
	public static String GetDeviceIdentify() {
		String result = "";
		try{ 
			String deviceId = "";
			WifiManager wifi=(WifiManager)m_targetActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
			WifiInfo info=wifi.getConnectionInfo();  
			if(info != null){  
				String wifiMac = info.getMacAddress();
				if(wifiMac != null && wifiMac.length() > 0){	    
					deviceId = "wifi" + wifiMac;	    	
					deviceId = deviceId.replaceAll(":", "");
					Log.e("111", "deviceId:" +deviceId);
					return deviceId;
				}		      
			}  

			TelephonyManager tm = (TelephonyManager) m_targetActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null && imei.length() > 0) {
				deviceId = "imei" + imei;
		    	Log.e("111", "deviceId:" + deviceId);
		    	result = deviceId;
		    } else {
		    	String sn = tm.getSimSerialNumber();
		    	if (sn != null && sn.length() > 0) {
		    		deviceId = "sn" + sn;
		        	Log.e("111", "deviceId:" + deviceId);
		        	result = deviceId;
		        }
		        else
		        {
		        	result = "";
		        }
		    }
		} catch(Exception e) {
		} 

		return result;
	}
	
	public static void showAppWall()
	{
	}
	
	
	public static native void onBannerShow();
}
