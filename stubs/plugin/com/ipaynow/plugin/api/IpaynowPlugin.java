/*
 * Stand-in for the payment plugin com.ipaynow.plugin.api.IpaynowPlugin, which no package
 * registry serves; written from the SDK's own calls. Like the plugin, pay(data) starts its own
 * screen for result from the call-result activity; that screen (PayScreen, declared in the SDK's
 * manifest) finishes at once and returns respCode, errorCode and respMsg. It takes no payment:
 * it answers unpaid ("02") unless a test's own call to setRespCode sets another code.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IpaynowPlugin {
	public static final int REQUEST_CODE = 0x1f;
	private static IpaynowPlugin instance;
	private static String respCode = "02";
	private Activity callResultActivity;

	public static IpaynowPlugin getInstance() {
		if (instance == null) {
			instance = new IpaynowPlugin();
		}
		return instance;
	}

	public void init(Activity activity) {
	}

	public IpaynowPlugin setCallResultActivity(Activity activity) {
		callResultActivity = activity;
		return this;
	}

	public void pay(String data) {
		Intent intent = new Intent(callResultActivity, PayScreen.class);
		intent.putExtra("data", data);
		callResultActivity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** For tests only: the answer the next payments get. */
	public static void setRespCode(String code) {
		respCode = code;
	}

	public static class PayScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent result = new Intent();
			result.putExtra("respCode", respCode);
			result.putExtra("errorCode", respCode.equals("00") ? "" : "E" + respCode);
			result.putExtra("respMsg", respCode.equals("00") ? "" : "未支付");
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
