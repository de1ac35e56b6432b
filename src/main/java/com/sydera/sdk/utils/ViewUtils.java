/*
 * Finds resources and views by name instead of generated R ids, looking names up in the running
 * app's package.
 */
package com.sydera.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class ViewUtils {

	/**
	 * 按名字取资源 id
	 */
	public static int getIdByName(Context context, String type, String name) {
		// getIdentifier returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Both overloads resolve the name against the context that owns the view or activity.
	 */
	public static View find(View view, String type, String name) {
		return view.findViewById(getIdByName(view.getContext(), type, name));
	}

	public static View find(Activity activity, String type, String name) {
		return activity.findViewById(getIdByName(activity, type, name));
	}
}
