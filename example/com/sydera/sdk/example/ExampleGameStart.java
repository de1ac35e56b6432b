/*
 * Boots GameActivity under Robolectric against SdkServer and prints the account name on the SDK's
 * first login dialog. It first starts SdkServer and writes the game id into the application's
 * meta-data, because the SDK reads it during init. It then polls the main looper until a showing
 * dialog has a "username" view.
 */
package com.sydera.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.sydera.sdk.SdkRunner;
import com.sydera.sdk.stub.SdkServer;
import com.sydera.sdk.utils.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game under Robolectric (the Android host here) with the server stand-in,
 * and prints what the SDK's first screen shows. Run by the README's start command; not a test.
 */
@RunWith(SdkRunner.class)
public class ExampleGameStart {

	@Test
	public void start() throws Exception {
		SdkServer.start();
		// what the game's manifest gives: <meta-data android:name="VQS_GAMEID" android:value="1001"/>
		Bundle metaData = new Bundle();
		// DeviceUtils.getGameAndAppId reads this key from the application meta-data; without it
		// the game id stays empty.
		metaData.putString("VQS_GAMEID", "1001");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Patching the mutable package info makes getApplicationInfo(..., GET_META_DATA) return
		// this bundle to the SDK.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).applicationInfo.metaData = metaData;

		Robolectric.buildActivity(GameActivity.class).setup();
		// The dialog appears only after network replies, so polling runs until this 20-second
		// deadline.
		long end = System.currentTimeMillis() + 20000;
		Dialog dialog = null;
		while (System.currentTimeMillis() < end) {
			// Runs every task posted to the main looper so far, including callbacks that
			// background requests posted back.
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(
					ViewUtils.getIdByName(dialog.getContext(), "id", "username")) != null) {
				break;
			}
			// Pausing gives background request threads time to answer before the next idle.
			Thread.sleep(50);
		}
		// The loop ends either by the break or by the deadline, and only the break ensures the
		// view exists here.
		TextView account = (TextView) dialog.findViewById(
				ViewUtils.getIdByName(dialog.getContext(), "id", "username"));
		System.out.println("SDK login dialog: " + account.getText());
	}
}
