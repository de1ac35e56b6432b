package com.sydera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.sydera.sdk.pay.PayActivity;
import com.sydera.sdk.pay.PayVqsActivity;
import com.sydera.sdk.utils.ViewUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTest {

	private PayActivity openPay(String order) {
		VqsManager.getInstance().Pay("600", "60 元宝", order);
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	/** The payment plugin's screen runs and its answer comes back to the activity that paid. */
	private String pluginAnswer(Activity from) {
		await(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		Activity screen = Robolectric.buildActivity(IpaynowPlugin.PayScreen.class, started.intent).setup().get();
		shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return started.intent.getStringExtra("data");
	}

	private JSONObject lastOrder() {
		return server.orders.get(server.orders.size() - 1);
	}

	@Test
	public void payNeedsLoginThenGoesThroughThePluginAndHearsUnpaid() {
		VqsManager.getInstance().Pay("600", "60 元宝", "order9");
		assertEquals("请先登录才能支付", ShadowToast.getTextOfLatestToast());
		String userid = quickLogin()[1];
		server.credit(userid, 50);
		PayActivity pay = openPay("order9");
		assertEquals("6.0", text(find(pay, "commodityamount_tv")));
		await(() -> text(find(pay, "vqs_coin")).equals("50"));
		GridView grid = (GridView) find(pay, "gridview");
		for (int i = 0; i < 3; i++) {
			assertNotNull(((ImageView) ViewUtils.find(grid.getAdapter().getView(i, null, grid), "id", "image")).getDrawable());
		}
		grid.performItemClick(null, 1, 0);
		assertEquals("6.0元", text(find(pay, "fianlamount_tv")));
		click(find(pay, "pay_bt"));
		assertTrue(pluginAnswer(pay).contains("mhtOrderName=vqs游戏&mhtOrderAmt=600&payChannelType=13"));
		assertEquals("PayCanle canle", heard.get(1));
		assertEquals("order9", lastOrder().optString("paygameorder"));
		assertEquals(userid, lastOrder().optString("consumerName"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void coinsPayFromTheBalanceOrFallShort() {
		String userid = quickLogin()[1];
		PayActivity pay = openPay("order9c");
		((GridView) find(pay, "gridview")).performItemClick(null, 2, 0);
		assertEquals("600 456币", text(find(pay, "fianlamount_tv")));
		click(find(pay, "pay_bt"));
		awaitToast("余额不足");
		assertEquals("PayFailure ", heard.get(1));
		server.credit(userid, 650);
		click(find(pay, "pay_bt"));
		awaitToast("支付成功");
		assertEquals("PaySuccess 平台币success", heard.get(2));
		assertEquals(50, server.find(userid, null).coins);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void emptyGameOrderClosesPay() {
		quickLogin();
		VqsManager.getInstance().Pay("600", "60 元宝", "");
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).create().get();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void rechargeSetsTheAmountPaysThroughThePluginAndRefreshesTheBalance() throws Exception {
		String userid = quickLogin()[1];
		PayActivity pay = openPay("order10");
		click(find(pay, "recharge_tv"));
		Intent recharge = shadowOf(pay).getNextStartedActivityForResult().intent;
		PayVqsActivity vqs = Robolectric.buildActivity(PayVqsActivity.class, recharge).setup().get();
		EditText amount = (EditText) find(vqs, "pay_other_edittext");
		click(find(vqs, "tv2"));
		assertEquals("100", amount.getText().toString());
		assertEquals("(10000 456币)", text(find(vqs, "prvqs")));
		amount.setText("5000");
		assertEquals("2000", amount.getText().toString());
		assertEquals("2000", text(find(vqs, "fianlamount_tv")));

		IpaynowPlugin.setRespCode("00");
		try {
			click(find(vqs, "pay_bt"));
			assertTrue(pluginAnswer(vqs).contains("mhtOrderAmt=200000&payChannelType=12"));
		} finally {
			IpaynowPlugin.setRespCode("02");
		}
		assertEquals("PaySuccess success", heard.get(1));
		assertEquals("2", lastOrder().optString("pay_style"));
		server.credit(userid, 200000);
		shadowOf(pay).receiveResult(recharge, shadowOf(vqs).getResultCode(), null);
		await(() -> text(find(pay, "vqs_coin")).equals("200000"));
	}
}
