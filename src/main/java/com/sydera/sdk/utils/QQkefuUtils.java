/*
 * Opens the customer service page in FreegetActivity, passing its URL as the "url" extra.
 */
package com.sydera.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.sydera.sdk.Constants;
import com.sydera.sdk.pay.FreegetActivity;

/**
 * 客服中心
 */
public class QQkefuUtils {

	public static void startQQ(Context context) {
		Intent intent = new Intent(context, FreegetActivity.class);
		intent.putExtra("url", Constants.URL_USER_SERVICE);
		// NEW_TASK is needed when the context is not an Activity, such as the float service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
