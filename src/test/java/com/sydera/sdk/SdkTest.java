package com.sydera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.sydera.sdk.floatwindow.FloatService;
import com.sydera.sdk.http.LoginListener;
import com.sydera.sdk.http.PayListener;
import com.sydera.sdk.login.LoginHttps;
import com.sydera.sdk.pay.PayActivity;
import com.sydera.sdk.pay.PayFunc;
import com.sydera.sdk.stub.SdkServer;
import com.sydera.sdk.utils.Md5Util;
import com.sydera.sdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A game activity with the SDK initialised on it, the server stand-in, and what the game hears. */
@RunWith(SdkRunner.class)
public abstract class SdkTest implements LoginListener, PayListener {
	private static int devices;
	protected SdkServer server;
	protected Activity game;
	protected final List<String> heard = new ArrayList<String>();

	@Before
	public void startGame() throws Exception {
		server = SdkServer.start();
		server.setSwitches(false, true);
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putInt("VQS_GAMEID", 1001);
		metaData.putString("VQS_CHANNEL", "qd01");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = metaData;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + ++devices);
		VqsManager.showCode = false;
		VqsManager.is_have_amount = "";
		PayFunc.DISCOUNT = 0;
		HybridHttp.CHANNEL = "";
		PayActivity.mPosition = 0;
		FloatService.show = true;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		VqsManager.getInstance().init(game);
		VqsManager.getInstance().setLoginListener(this);
		VqsManager.getInstance().setPayListener(this);
		await(() -> VqsManager.is_have_amount.equals("1"));
	}

	/** Runs the main looper until the condition holds (answers come from HttpManger's threads). */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The dialog now shown, once it holds a view of that id. */
	protected static Dialog dialogWith(String id) {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog(), id) != null);
		return ShadowDialog.getLatestDialog();
	}

	protected static View find(Dialog dialog, String id) {
		return dialog.findViewById(ViewUtils.getIdByName(dialog.getContext(), "id", id));
	}

	protected static View find(Activity activity, String id) {
		return ViewUtils.find(activity, "id", id);
	}

	protected static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Dialog dialog, String id, String text) {
		((TextView) find(dialog, id)).setText(text);
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** An account made through the SDK's own register request. */
	protected void register(String name, String password) {
		UserInfo info = new UserInfo();
		info.setUsername(name);
		info.setPassword(Md5Util.md5(password));
		LoginHttps.Register(info, null, "");
		await(() -> server.find(null, name) != null);
	}

	protected Dialog loginDialog() {
		VqsManager.getInstance().play();
		click(find(dialogWith("faststart"), "login"));
		return dialogWith("login_login");
	}

	/** play() and the quick account's one-click login, as a player starts the game. */
	protected String[] quickLogin() {
		VqsManager.getInstance().play();
		click(find(dialogWith("faststart"), "faststart"));
		await(() -> !heard.isEmpty());
		assertEquals("LoginSuccess", heard.get(0).split(" ")[0]);
		return heard.get(0).split(" ");
	}

	public void LoginSuccess(String msg, String userid, String username, String logintime, String sign) {
		heard.add("LoginSuccess " + userid + " " + username + " " + logintime + " " + sign);
	}

	public void LoginFailure(String msg) {
		heard.add("LoginFailure " + msg);
	}

	public void LoginCanle(String msg) {
		heard.add("LoginCanle " + msg);
	}

	public void PaySuccess(String msg) {
		heard.add("PaySuccess " + msg);
	}

	public void PayFailure(String msg) {
		heard.add("PayFailure " + msg);
	}

	public void PayCanle(String msg) {
		heard.add("PayCanle " + msg);
	}
}
