/*
 * Shows what a game has to do to use the SDK: one purchase button, the SDK calls and the
 * listeners. onCreate calls init, registers the login and pay listeners, then calls play, which
 * starts the login flow. A successful login enables the button, whose tap calls Pay. Each
 * lifecycle callback is passed on to VqsManager so the SDK follows the activity's state.
 */
package com.sydera.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sydera.sdk.VqsManager;
import com.sydera.sdk.http.LoginListener;
import com.sydera.sdk.http.PayListener;

/**
 * An example game: the part of a game that uses the SDK.
 */
public class GameActivity extends Activity {
	private Button buy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		buy = new Button(this);
		buy.setText("购买 60 元宝 (6 元)");
		// Stays disabled until LoginSuccess enables it, so Pay is only reachable after a login.
		buy.setEnabled(false);
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id appends the current milliseconds, giving each tap a different id,
				// for example "order" + 1700000000000.
				VqsManager.getInstance().Pay("600", "60 元宝", "order" + System.currentTimeMillis());
			}
		});
		setContentView(buy);

		// init comes first; the listeners are set before play so they are in place when login
		// results arrive.
		VqsManager.getInstance().init(this);
		VqsManager.getInstance().setLoginListener(new LoginListener() {
			@Override
			public void LoginSuccess(String msg, String userid, String username, String logintime, String sign) {
				System.out.println("LoginSuccess: " + userid + " " + username + " " + logintime + " " + sign);
				// Enabling here is the only thing that unlocks the purchase button.
				buy.setEnabled(true);
			}

			@Override
			public void LoginFailure(String msg) {
				System.out.println("LoginFailure: " + msg);
			}

			@Override
			public void LoginCanle(String msg) {
				System.out.println("LoginCanle: " + msg);
			}
		});
		VqsManager.getInstance().setPayListener(new PayListener() {
			@Override
			public void PaySuccess(String msg) {
				System.out.println("PaySuccess: " + msg);
			}

			@Override
			public void PayFailure(String msg) {
				System.out.println("PayFailure: " + msg);
			}

			@Override
			public void PayCanle(String msg) {
				System.out.println("PayCanle: " + msg);
			}
		});
		VqsManager.getInstance().play();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded after super.onResume so the activity is already resumed.
		VqsManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// Forwarded before super so the SDK reacts while the activity is still in its resumed
		// state.
		VqsManager.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		VqsManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		VqsManager.getInstance().onDestroy();
		super.onDestroy();
	}
}
