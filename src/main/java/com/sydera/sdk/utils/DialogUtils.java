/*
 * Builds an untitled dialog around a given view, cancelable or not, without showing it.
 */
package com.sydera.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class DialogUtils {

	public static Dialog build(Context context, View view, boolean cancelable) {
		Dialog dialog = new Dialog(context);
		// Must precede setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
