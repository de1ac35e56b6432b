/*
 * Tests the login flows from init to the float service: meta-data and server switches, the notice,
 * quick account, name and password login, registration, binding, forgotten password and assistant
 * download, channel login and pay, and teardown. Each test drives dialogs found by view name and
 * waits for server replies. Login and pay results are checked through heard, which holds each
 * callback as text such as "LoginFailure Error:1001". Server state is changed between steps to
 * steer which branch runs.
 */
package com.sydera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.sydera.sdk.floatwindow.FloatService;
import com.sydera.sdk.pay.PayFunc;
import com.sydera.sdk.stub.SdkServer;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.Md5Util;
import com.sydera.sdk.utils.OtherUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTest {

	@Test
	public void initReadsMetaDataAndFetchesDiscountAndSwitches() {
		// DeviceUtils already holds the game's meta-data when the test starts.
		assertEquals("1001", DeviceUtils.gameid);
		assertEquals("qd01", DeviceUtils.channel);
		// The discount comes from the server after init, so it has to be awaited.
		await(() -> PayFunc.DISCOUNT == 0.9f);
		assertFalse(VqsManager.showCode);
		// Changing the switches and calling init again must turn showCode on.
		server.setSwitches(true, false);
		VqsManager.getInstance().init(game);
		await(() -> VqsManager.is_have_amount.equals("0"));
		assertTrue(VqsManager.showCode);
	}

	@Test
	public void noticeShowsThePageThenSkipsToTheQuickAccount() {
		// The notice is cleared again in finally even when an assertion fails.
		server.setNotice("1001", SdkServer.HOST + "News/page?id=1001");
		try {
			VqsManager.getInstance().play();
			Dialog notice = dialogWith("webView");
			assertEquals(SdkServer.HOST + "News/page?id=1001",
					shadowOf((WebView) find(notice, "webView")).getLastLoadedUrl());
			click(find(notice, "close"));
			// Closing the notice moves on to the quick account dialog with a generated "vqs" name.
			assertTrue(text(find(dialogWith("faststart"), "username")).startsWith("账号：vqs"));
		} finally {
			server.setNotice("1001", null);
		}
	}

	@Test
	public void quickAccountLogsInWithOneClickAndStartsTheFloatButton() {
		// While the server is down, play shows the network toast and closes its dialog.
		server.down = true;
		try {
			VqsManager.getInstance().play();
			awaitToast("请检测网络是否正常");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.down = false;
		}
		// The result mirrors LoginSuccess: index 1 user id, 2 name, 3 login time, 4 sign.
		String[] success = quickLogin();
		SdkServer.Account account = server.find(success[1], null);
		assertEquals(account.name, success[2]);
		// The sign must match SdkServer.sign of the id and login time.
		assertEquals(SdkServer.sign(account.id, success[3]), success[4]);
		// Login starts FloatService with the user id and the stored password hash.
		Intent service = shadowOf(game).getNextStartedService();
		assertEquals(FloatService.class.getName(), service.getComponent().getClassName());
		assertEquals(account.id, service.getStringExtra("userid"));
		assertEquals(account.password, service.getStringExtra("password"));
	}

	@Test
	public void loginWithNameAndPassword() {
		register("player4", "secret4");
		Dialog login = loginDialog();
		// Local checks run in order: special characters, then an empty name, then an empty
		// password; none of them reaches a listener.
		type(login, "login_username", "player 4");
		click(find(login, "login_login"));
		assertEquals("不能使用特殊字符作为密码！", ShadowToast.getTextOfLatestToast());
		type(login, "login_username", "");
		click(find(login, "login_login"));
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(login, "login_username", "player4");
		click(find(login, "login_login"));
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(heard.isEmpty());

		// Server code 1001 gives both a toast and "LoginFailure Error:1001".
		type(login, "login_password", "wrong4");
		click(find(login, "login_login"));
		awaitToast("密码错误");
		assertEquals("LoginFailure Error:1001", heard.get(0));
		// An unknown name gives code 1002's toast.
		type(login, "login_username", "nobody4");
		click(find(login, "login_login"));
		awaitToast("账号不存在");

		type(login, "login_username", "player4");
		type(login, "login_password", "secret4");
		click(find(login, "login_login"));
		// The third callback is the success, and the dialog closes.
		await(() -> heard.size() == 3);
		assertTrue(heard.get(2).startsWith("LoginSuccess " + server.find(null, "player4").id + " player4 "));
		assertFalse(login.isShowing());
	}

	@Test
	public void registerComesBackToFastLoginWithTheNewName() {
		register("taken5", "secret5");
		// Both switches on make the invite-code row visible on the register dialog.
		server.setSwitches(true, true);
		VqsManager.getInstance().init(game);
		await(() -> VqsManager.showCode);
		VqsManager.getInstance().play();
		click(find(dialogWith("faststart"), "register"));
		Dialog reg = dialogWith("reg_register");
		assertEquals(View.VISIBLE, find(reg, "reg_code_ll").getVisibility());
		type(reg, "reg_username", "taken5");
		type(reg, "reg_password", "pw5");
		// Mismatched passwords are refused locally.
		type(reg, "reg_password2", "pw6");
		click(find(reg, "reg_register"));
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, "reg_password2", "pw5");
		click(find(reg, "reg_register"));
		// Server code 1003 is shown for a name already taken.
		awaitToast("用户名已被注册");
		type(reg, "reg_username", "newbie5");
		type(reg, "reg_code", "NOCODE");
		click(find(reg, "reg_register"));
		// An unknown invite code gives 1004; an existing account's promocode is accepted.
		awaitToast("邀请码不正确");
		type(reg, "reg_code", server.find(null, "taken5").promocode);
		click(find(reg, "reg_register"));
		awaitToast("注册成功");
		// After registering, the fast-start dialog shows the new name, and the server stores the
		// MD5 of the password.
		assertEquals("账号：newbie5", text(find(dialogWith("faststart"), "username")));
		assertEquals(Md5Util.md5("pw5"), server.find(null, "newbie5").password);
	}

	@Test
	public void knownUnboundQuickAccountIsAskedToBind() {
		// The first play creates a quick account; the second play finds it unbound and offers to
		// bind.
		VqsManager.getInstance().play();
		String quick = text(find(dialogWith("faststart"), "username")).substring(3);
		VqsManager.getInstance().play();
		click(find(dialogWith("bs_bind"), "bs_bind"));
		Dialog bind = dialogWith("bind_bind");
		type(bind, "bind_username", "bound6");
		type(bind, "bind_password", "pw6");
		type(bind, "bind_password2", "pw6");
		click(find(bind, "bind_bind"));
		awaitToast("绑定成功");
		assertEquals("bound6", text(find(dialogWith("faststart"), "username")));
		SdkServer.Account account = server.find(null, "bound6");
		assertEquals("1", account.bound);
		assertEquals(Md5Util.md5("pw6"), account.password);
		// Binding renames the quick account: the old name no longer exists and bound is "1".
		assertEquals(null, server.find(null, quick));
	}

	@Test
	public void otherBindOpensTheGamePageAndRemembersIt() {
		register("other7", "secret7");
		// OtherBind receives an already hashed password.
		VqsManager.getInstance().OtherBind("other7", Md5Util.md5("secret7"));
		Dialog bind = dialogWith("other_bind_bind");
		type(bind, "other_bind_username", "mine7");
		type(bind, "other_bind_password", "pw7");
		type(bind, "other_bind_password2", "pw7");
		click(find(bind, "other_bind_bind"));
		awaitToast("绑定成功");
		// Success opens the web page for game 1001 and sets the bind flag in preferences.
		assertEquals(HybridHttp.INTERFACE_WEB + "1001", shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(OtherUtils.getBooleanData(HybridHttp.SHAREDPREFERENCE_ISBIND));
		assertEquals("1", server.find(null, "mine7").bound);
	}

	@Test
	public void forgetPasswordAndAssistantDownload() {
		VqsManager.getInstance().play();
		Dialog fast = dialogWith("faststart");
		click(find(fast, "forget_pw"));
		// forget_pw opens the password recovery page in a browser.
		assertEquals("http://sdk.example/index.php/Home/Accont/findpassword.html",
				shadowOf(game).getNextStartedActivity().getDataString());

		click(find(fast, "fastlogin_down"));
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download is enqueued later, and its URI uses https.
		await(() -> shadowOf(downloads).getRequestCount() == 1);
		assertEquals(SdkServer.HOST.replace("http:", "https:") + "Game/download?id=assistant",
				shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

		PackageInfo assistant = new PackageInfo();
		assistant.packageName = "com.sydera.iphoneassess";
		shadowOf(game.getPackageManager()).installPackage(assistant);
		click(find(fast, "fastlogin_down"));
		// Once the assistant package is installed, the button only toasts.
		assertEquals("已经安装了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void channelLoginBindAndPayGoThroughThePortal() {
		// Channel qd15 replaces the game's channel, and init must see it open before login.
		HybridHttp.CHANNEL = "qd15";
		server.setChannelClosed("qd15", false);
		VqsManager.getInstance().init(game);
		await(HybridHttp::isChannelOpen);

		HybridHttp.Login(game, "cu1", "cu", SdkServer.sign("cu1", "100"), "100", this);
		await(() -> !heard.isEmpty());
		// SdkServer maps the channel user "qd15/cu1" to a platform account whose id must be the
		// one reported.
		String userid = server.channelUsers.get("qd15/cu1").id;
		assertTrue(heard.get(0).startsWith("LoginSuccess " + userid + " "));
		HybridHttp.Login(game, "cu1", "cu", "forged", "100", this);
		// A forged sign fails server verification.
		awaitToast("服务器验证失败1");

		server.setChannelClosed("qd15", true);
		// With the channel closed, login shows the bind dialog and no callback.
		HybridHttp.Login(game, "cu2", "cu", SdkServer.sign("cu2", "100"), "100", this);
		dialogWith("other_bind_bind");
		assertEquals(1, heard.size());

		// Pay for a known user records order15 on the server; an unknown user gets PayFailure.
		HybridHttp.OtherPay(game, userid, "600", "gems", "order15");
		await(() -> !server.orders.isEmpty() && server.orders.get(server.orders.size() - 1)
				.optString("orderid").equals("order15"));
		HybridHttp.OtherPay(game, "nobody", "600", "gems", "order16");
		await(() -> heard.size() == 2);
		assertEquals("PayFailure 充值失败1", heard.get(1));
	}

	@Test
	public void onDestroyStopsTheFloatService() {
		quickLogin();
		// onDestroy must stop the float service that login started.
		VqsManager.getInstance().onDestroy();
		assertEquals(FloatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
