/*
 * Saves the logged-in account to preferences and loads it back through OtherUtils.
 * OtherUtils.initSharedPreferences must run first. After a load, keys never saved read as "".
 */
package com.sydera.sdk.utils;

import com.sydera.sdk.Constants;
import com.sydera.sdk.UserInfo;

/**
 * 本地保存的登录账号
 */
public class LoginUtils {

	/**
	 * Only id, username, password and bind flag are kept; mail and deviceinfo are not.
	 */
	public static void setNativeUserinfo(UserInfo info) {
		OtherUtils.setStringData(Constants.LOGIN_USER_ID, info.getUserid());
		OtherUtils.setStringData(Constants.LOGIN_USER_USERNAME, info.getUsername());
		OtherUtils.setStringData(Constants.LOGIN_USER_PWD, info.getPassword());
		OtherUtils.setStringData(Constants.LOGIN_USER_BIND, info.getIsBind());
	}

	/**
	 * Fills the caller's object in place instead of returning a new one.
	 */
	public static void getNativeUserinfo(UserInfo info) {
		info.setUserid(OtherUtils.getStringData(Constants.LOGIN_USER_ID));
		info.setUsername(OtherUtils.getStringData(Constants.LOGIN_USER_USERNAME));
		info.setPassword(OtherUtils.getStringData(Constants.LOGIN_USER_PWD));
		info.setIsBind(OtherUtils.getStringData(Constants.LOGIN_USER_BIND));
	}
}
