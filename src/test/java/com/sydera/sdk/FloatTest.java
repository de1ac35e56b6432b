/*
 * Tests the float window and the screens it opens: the user centre, gifts, and the customer
 * service and share pages. floatItem reads the service start that login asked for, creates
 * FloatService with it, taps a numbered item and returns the activity Intent it started. The tests
 * then build that activity from the Intent. inFront controls whether the game's process looks
 * foreground, which decides the float layout's visibility. The tests drive SdkServer and check
 * both the screens and the server's records.
 */
package com.sydera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.sydera.sdk.floatwindow.FloatService;
import com.sydera.sdk.floatwindow.GiftActivity;
import com.sydera.sdk.floatwindow.UserActivity;
import com.sydera.sdk.pay.FreegetActivity;
import com.sydera.sdk.pay.PayFunc;
import com.sydera.sdk.pay.PayVqsActivity;
import com.sydera.sdk.stub.SdkServer;
import com.sydera.sdk.utils.Md5Util;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.ViewUtils;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatTest extends SdkTest {
	/**
	 * Set by floatItem; floatLayout reads its window manager.
	 */
	private FloatService service;

	/**
	 * Reports one running process for the game, foreground or cached, then advances the main
	 * looper 500 ms so the service's visibility check can run.
	 */
	private void inFront(boolean front) {
		String pkg = game.getPackageName();
		RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, 1, new String[] { pkg });
		process.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		process.processState = 2;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
	}

	/**
	 * The newest view added through the service's window manager is taken as the float layout.
	 */
	private View floatLayout() {
		WindowManager manager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
		return views.get(views.size() - 1);
	}

	/** Starts the float service the way login asked for it, taps an item and gives what it started. */
	private Intent floatItem(int item) {
		inFront(true);
		// Uses the FloatService start that login requested, so a login must come first in each
		// test.
		service = Robolectric.buildService(FloatService.class, shadowOf(game).getNextStartedService())
				.create().startCommand(0, 1).get();
		// item 1 selects "float_item1", and so on.
		click(ViewUtils.find(floatLayout(), "id", "float_item" + item));
		// Taking the next started activity consumes it, so each click is checked against its own
		// Intent.
		return shadowOf(service).getNextStartedActivity();
	}

	@Test
	public void floatButtonShowsWhileTheGameIsInFrontAndOpensItsItems() {
		// Index 1 of quickLogin's result is used as the user id.
		String userid = quickLogin()[1];
		Intent user = floatItem(1);
		View layout = floatLayout();
		assertEquals(View.VISIBLE, layout.getVisibility());
		// Moving the game to the background hides the layout.
		inFront(false);
		assertEquals(View.GONE, layout.getVisibility());
		// An empty process list also keeps the layout hidden.
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, layout.getVisibility());
		inFront(true);
		assertEquals(View.VISIBLE, layout.getVisibility());
		// Tapping the button expands the layout to 2.5 times the service width in integer math; a
		// width of 100 gives 100 * 5 / 2 = 250.
		click(ViewUtils.find(layout, "id", "iv_float"));
		assertEquals(service.width * 5 / 2, layout.getLayoutParams().width);

		// Item 1 opened UserActivity with type 1 and the logged-in user id.
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(1, user.getIntExtra("type", 0));
		assertEquals(userid, user.getStringExtra("userid"));
		click(ViewUtils.find(layout, "id", "float_item2"));
		Intent gifts = shadowOf(service).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), gifts.getComponent().getClassName());
		assertEquals(userid, gifts.getStringExtra("userid"));
		// Item 3 opens the customer service page with NEW_TASK, since a service starts it.
		click(ViewUtils.find(layout, "id", "float_item3"));
		Intent kefu = shadowOf(service).getNextStartedActivity();
		assertEquals(FreegetActivity.class.getName(), kefu.getComponent().getClassName());
		assertEquals(Constants.URL_USER_SERVICE, kefu.getStringExtra("url"));
		assertTrue((kefu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void userCentreShowsTheAccountBindsMailAndChangesPassword() {
		// Registering and then logging in by name leaves that account as the current one.
		register("user12", "secret12");
		Dialog login = loginDialog();
		type(login, "login_username", "user12");
		type(login, "login_password", "secret12");
		click(find(login, "login_login"));
		await(() -> !heard.isEmpty());
		SdkServer.Account account = server.find(null, "user12");
		// Crediting 300 on the server must show up as the "coin" text.
		server.credit(account.id, 300);
		UserActivity user = Robolectric.buildActivity(UserActivity.class, floatItem(1)).setup().get();
		await(() -> text(find(user, "coin")).equals("300"));
		assertEquals("账号：user12", text(find(user, "username")));
		assertEquals("ID : " + account.id, text(find(user, "userid")));

		click(find(user, "user_bind"));
		Dialog mail = dialogWith("user_bind_bt");
		type(mail, "user_bind_et", "user12.example.com");
		click(find(mail, "user_bind_bt"));
		// The malformed address is rejected with a toast straight away, with no wait.
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		type(mail, "user_bind_et", "user12@example.com");
		click(find(mail, "user_bind_bt"));
		awaitToast("绑定成功");
		assertEquals("user12@example.com", account.mail);

		click(find(user, "user_change"));
		Dialog change = dialogWith("change_change");
		// A wrong old password is refused at once, with no await, before any request is sent.
		type(change, "change_pw0", "wrong12");
		type(change, "change_pw1", "new12");
		type(change, "change_pw2", "new12");
		click(find(change, "change_change"));
		assertEquals("您的密码有误！", ShadowToast.getTextOfLatestToast());
		type(change, "change_pw0", "secret12");
		type(change, "change_pw2", "new13");
		click(find(change, "change_change"));
		assertEquals("两次密码不一致！", ShadowToast.getTextOfLatestToast());
		type(change, "change_pw2", "new12");
		click(find(change, "change_change"));
		awaitToast("修改成功");
		// Both the server and local preferences keep the MD5 of the new password, not the plain
		// text.
		assertEquals(Md5Util.md5("new12"), account.password);
		assertEquals(Md5Util.md5("new12"), OtherUtils.getStringData(Constants.LOGIN_USER_PWD));

		// Changing the server password directly makes the local check pass but the server refuse:
		// the toast shows code 1001's text and the saved password is left as it was.
		account.password = Md5Util.md5("elsewhere12");
		click(find(user, "user_change"));
		change = dialogWith("change_change");
		type(change, "change_pw0", "new12");
		type(change, "change_pw1", "new14");
		type(change, "change_pw2", "new14");
		click(find(change, "change_change"));
		awaitToast("密码错误");
		assertEquals(Md5Util.md5("new12"), OtherUtils.getStringData(Constants.LOGIN_USER_PWD));
	}

	@Test
	public void shareAsksForANewEnoughAssistantAndRechargeOpensPayVqs() {
		String userid = quickLogin()[1];
		UserActivity user = Robolectric.buildActivity(UserActivity.class, floatItem(1)).setup().get();
		click(find(user, "user_share"));
		// With no assistant installed, sharing shows an install prompt.
		assertTrue(text(find(dialogWith("down_down"), "down_textview")).startsWith("请安装骑士助手"));
		PackageInfo assistant = new PackageInfo();
		assistant.packageName = "com.sydera.iphoneassess";
		// Version 537 gets the "too old" prompt and 538 is accepted, so the threshold lies between
		// them.
		assistant.versionCode = 537;
		shadowOf(game.getPackageManager()).installPackage(assistant);
		click(find(user, "user_share"));
		assertTrue(text(find(dialogWith("down_down"), "down_textview")).startsWith("骑士助手版本过低"));
		assistant.versionCode = 538;
		shadowOf(game.getPackageManager()).installPackage(assistant);
		click(find(user, "user_share"));
		Intent share = shadowOf(user).getNextStartedActivity();
		assertEquals(FreegetActivity.class.getName(), share.getComponent().getClassName());
		// The share page receives the server's account name as "username".
		assertEquals(server.find(userid, null).name, share.getStringExtra("username"));

		click(find(user, "vqs_recharge"));
		Intent recharge = shadowOf(user).getNextStartedActivity();
		assertEquals(PayVqsActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals(userid, recharge.getStringExtra("consumerName"));
	}

	@Test
	public void giftsAreListedReceivedOnceCopiedAndRefusedWhenGone() {
		String userid = quickLogin()[1];
		GiftActivity activity = Robolectric.buildActivity(GiftActivity.class, floatItem(2)).setup().get();
		ListView list = (ListView) find(activity, "listview");
		// SdkServer offers two gifts for game "1001"; the header shows the game name and "2款".
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("示例游戏", text(find(activity, "gamename")));
		assertEquals("2款", text(find(activity, "gifts")));

		View first = list.getAdapter().getView(0, null, list);
		click(ViewUtils.find(first, "id", "lingqu"));
		Dialog dialog = dialogWith("gift_code");
		SdkServer.Gift gift = server.games.get("1001").gifts.get(0);
		// The claimed code is stored on the server under the user id and locally under "GIFT1".
		await(() -> gift.codes.containsKey(userid));
		String code = gift.codes.get(userid);
		assertEquals(code, text(find(dialog, "gift_code")));
		assertEquals(code, OtherUtils.getStringData("GIFT1"));
		dialog.dismiss();
		int remain = gift.remain;
		// A second tap reshows the saved code; the unchanged remain count shows no new claim was
		// made.
		click(ViewUtils.find(first, "id", "lingqu"));
		assertTrue(dialog.isShowing());
		assertEquals(code, text(find(dialog, "gift_code")));
		// Copy puts the code on the clipboard.
		click(find(dialog, "copy"));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(remain, gift.remain);

		// The second gift has none left, so the server's 1005 code shows "礼包已领完".
		click(ViewUtils.find(list.getAdapter().getView(1, null, list), "id", "lingqu"));
		awaitToast("礼包已领完");
	}

	@Test
	public void freegetShowsCustomerServiceFreeCoinsAndShare() throws Exception {
		// With a "url" extra the page loads that URL under the 客服中心 title.
		FreegetActivity kefu = Robolectric.buildActivity(FreegetActivity.class,
				new Intent().putExtra("url", Constants.URL_USER_SERVICE)).setup().get();
		assertEquals(Constants.URL_USER_SERVICE, shadowOf((WebView) find(kefu, "webview")).getLastLoadedUrl());
		assertEquals("客服中心", text(find(kefu, "web_back")));
		// With no extras the free-coins page loads instead.
		FreegetActivity free = Robolectric.buildActivity(FreegetActivity.class).setup().get();
		assertEquals("http://sdk-host.example/sdk.php/Home/CustomerService/getamount",
				shadowOf((WebView) find(free, "webview")).getLastLoadedUrl());
		// PROMOCODE becomes the share link's code parameter.
		PayFunc.PROMOCODE = "P10000";
		FreegetActivity share = Robolectric.buildActivity(FreegetActivity.class,
				new Intent().putExtra("username", "sharer")).setup().get();
		assertEquals("分享赚钱", text(find(share, "web_back")));
		// The share URL is loaded later, so the test waits for it.
		await(() -> shadowOf((WebView) find(share, "webview")).getLastLoadedUrl() != null);
		// icon and downurl are URL-encoded, and name and code are appended as given.
		assertEquals("http://sdk-host.example/sdk.php/Home/Share/shareeverything?icon="
				+ URLEncoder.encode(SdkServer.HOST + "Player/head?id=1001", "UTF-8") + "&name=sharer&code=P10000"
				+ "&downurl=" + URLEncoder.encode(SdkServer.HOST + "Game/download?id=1001", "UTF-8"),
				shadowOf((WebView) find(share, "webview")).getLastLoadedUrl());
		// The page's "contact" JavaScript interface is called through reflection, as a page script
		// would call it.
		Object contact = shadowOf((WebView) find(share, "webview")).getJavascriptInterface("contact");
		Method method = contact.getClass().getMethod("share", String.class, String.class, String.class, String.class, String.class);
		method.setAccessible(true);
		// A last argument of "qq" ends in the "分享异常" toast.
		method.invoke(contact, "title", "text", "url", "img", "qq");
		assertEquals("分享异常", ShadowToast.getTextOfLatestToast());
		method.invoke(contact, "title", "text", "url", "img", "2");
		// A last argument of "2" starts an activity with category 2.
		assertEquals(2, shadowOf(share).getNextStartedActivity().getIntExtra("category", 0));
	}
}
