/*
 * Wraps the SDK's shared preference file and a few small checks. initSharedPreferences must run
 * before any get or set call, because all of them use the static field it fills. Missing strings
 * read as "" and missing booleans as false.
 */
package com.sydera.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sydera.sdk.floatwindow.FloatService;

public class OtherUtils {
	/**
	 * Null until initSharedPreferences is called.
	 */
	private static SharedPreferences sharedPreferences;

	public static boolean isEmpty(Object obj) {
		return FloatService.isEmpty(obj);
	}

	public static void initSharedPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences("vqs_sdk", Context.MODE_PRIVATE);
	}

	public static void setBooleanData(String key, boolean value) {
		// commit writes synchronously before returning; its success result is not checked.
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanData(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public static void setStringData(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public static String getStringData(String key) {
		// "" default lets callers test for an empty value instead of null.
		return sharedPreferences.getString(key, "");
	}

	/**
	 * 只允许字母、数字和下划线
	 */
	public static boolean hasSpecialCharacter(String text) {
		// True when any character lies outside letters, digits and underscore: "player 4" is true
		// because of the space, and "" is false.
		return !text.matches("[A-Za-z0-9_]*");
	}

	public static void showErrorMessage(Throwable e) {
		// String.valueOf turns a null message into "null" so Log.e always gets text.
		Log.e("OtherUtils", String.valueOf(e.getMessage()), e);
	}
}
