/*
 * Reads the game id and channel from the host app's manifest meta-data into static fields that
 * request code reads, builds a device key for quick accounts, and checks whether a package is
 * installed. getGameAndAppId must run before any request that sends gameid.
 */
package com.sydera.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class DeviceUtils {
	/**
	 * Both fields stay "" until getGameAndAppId fills them.
	 */
	public static String gameid = "";
	public static String channel = "";

	/**
	 * 从游戏清单 application 的 meta-data 读取 VQS_GAMEID 和 VQS_CHANNEL
	 */
	public static void getGameAndAppId(Activity activity) {
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			gameid = getMetaData(info.metaData, "VQS_GAMEID");
			channel = getMetaData(info.metaData, "VQS_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			// On failure both fields keep their earlier values.
			OtherUtils.showErrorMessage(e);
		}
	}

	private static String getMetaData(Bundle metaData, String key) {
		// A missing bundle or key gives "" instead of null.
		if (metaData == null || metaData.get(key) == null) {
			return "";
		}
		// String.valueOf is needed because the platform stores a numeric manifest value such as
		// 1001 as an Integer, not a String.
		return String.valueOf(metaData.get(key));
	}

	/**
	 * 设备标识，快速账号以它为键
	 */
	public static String getDeviceInfo(Context context) {
		// Android ID and model joined by "_", so the same device always gives the same key.
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID) + "_" + Build.MODEL;
	}

	public static boolean isAppInstall(PackageManager packageManager, String packageName) {
		try {
			// Flags 0 only tests presence: a found package returns true, and NameNotFoundException
			// returns false.
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
