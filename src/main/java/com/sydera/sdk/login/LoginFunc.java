/*
 * Drives the SDK's account dialogs around the LoginHttps requests for binding, auto-registration,
 * registration and login. Each method shows or expects a wait dialog and then sends the request
 * with an anonymous callback. That callback closes the wait dialog, passes the reply through
 * Encrypt.decode and parses it as JSON. An "error" of "0" counts as success: the shared userInfo
 * is updated, saved with LoginUtils.setNativeUserinfo and the next dialog is shown. Any other
 * value passes the integer "msg" to LoginError.Error. Network failures only toast, except in
 * Login, which also informs the LoginListener.
 */
package com.sydera.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.sdk.HybridHttp;
import com.sydera.sdk.UserInfo;
import com.sydera.sdk.floatwindow.FloatService;
import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.LoginListener;
import com.sydera.sdk.pay.PayFunc;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.LoginUtils;
import com.sydera.sdk.utils.OtherUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFunc {
	/**
	 * Shown when auto-registration fails on the network or leaves no username.
	 */
	public static void autoRegisterError(Context context) {
		Toast.makeText(context, "请检测网络是否正常", Toast.LENGTH_SHORT).show();
	}

	/**
	 * info carries the new credentials being bound; userInfo is the stored record that takes them
	 * on success. code is passed through to LoginHttps.bind.
	 */
	public static void bind(final Context context, final Dialog waitDialog,
			final Dialog fastloginDialog, final TextView username_tv,
			final Dialog bindDialog, final UserInfo userInfo,
			final UserInfo info, String code) {
		waitDialog.show();
		LoginHttps.bind(info, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				// The wait dialog closes first, so it goes away whatever the reply holds.
				waitDialog.cancel();
				try {
					JSONObject json = new JSONObject(Encrypt.decode(result));
					String error = json.getString("error");
					if (error.equals("0")) {
						// getJSONObject throws if "data" is absent, so such a reply skips the
						// update and lands in the catch.
						JSONObject data = json.getJSONObject("data");
						userInfo.setUsername(info.getNew_username());
						userInfo.setPassword(info.getNew_password());
						userInfo.setIsBind("1");
						username_tv.setText(userInfo.getUsername());
						LoginUtils.setNativeUserinfo(userInfo);
						bindDialog.cancel();
						// A successful bind closes the bind dialog and returns to the fast-login
						// dialog.
						fastloginDialog.show();
						Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
					} else {
						int msg = json.getInt("msg");
						LoginError.Error(context, msg);
					}
				} catch (JSONException e) {
					// A parse error is only printed, so no toast appears and the bind dialog stays
					// open.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorID) {
				waitDialog.cancel();
				Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
			}
		}, code);
	}

	/**
	 * Sends the same request as bind. On success it marks the account bound, opens the web view
	 * for DeviceUtils.gameid and sets the ISBIND preference instead of returning to fast login.
	 */
	public static void otherBind(final Context context, final Dialog waitDialog,
			final Dialog fastloginDialog, final TextView username_tv,
			final Dialog bindDialog, final UserInfo userInfo,
			final UserInfo info, String code) {
		waitDialog.show();
		LoginHttps.bind(info, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				waitDialog.cancel();
				try {
					JSONObject json = new JSONObject(Encrypt.decode(result));
					String error = json.getString("error");
					if (error.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						userInfo.setUsername(info.getNew_username());
						userInfo.setPassword(info.getNew_password());
						userInfo.setIsBind("1");
						username_tv.setText(userInfo.getUsername());
						LoginUtils.setNativeUserinfo(userInfo);
						bindDialog.cancel();
						HybridHttp.startWeb(context, DeviceUtils.gameid);
						OtherUtils.setBooleanData(HybridHttp.SHAREDPREFERENCE_ISBIND, true);
						Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();
					} else {
						int msg = json.getInt("msg");
						LoginError.Error(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorID) {
				waitDialog.cancel();
				Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
			}
		}, code);
	}

	/**
	 * The wait dialog is only cancelled here, so showing it is left to the caller.
	 */
	public static void autoRegister(final Context context, final UserInfo userInfo,
			final Dialog waitDialog, final Dialog bsDialog,
			final Dialog fastloginDialog, final TextView username_tv) {
		LoginHttps.autoRegister(userInfo, new HttpCallBackInterface() {
			@Override
			public void onSuccess(String result) {
				// These default to 0, so a parse failure acts like an unbound reply with no prior
				// account.
				int bind = 0;
				int had_account = 0;
				String username;
				try {
					JSONObject json = new JSONObject(Encrypt.decode(result));
					JSONObject data = json.getJSONObject("data");
					bind = data.getInt("is_binding");
					had_account = data.getInt("had_account");
					username = data.getString("player_account");
					String password = data.getString("player_pwd");
					userInfo.setUsername(username);
					userInfo.setPassword(password);
					// is_binding is stored as text, so 0 becomes "0" for the check below.
					userInfo.setIsBind(bind + "");
					LoginUtils.setNativeUserinfo(userInfo);
				} catch (JSONException e) {
					// A parse failure leaves userInfo as it was, so the next check tests whatever
					// username it already held.
					e.printStackTrace();
				}

				if (OtherUtils.isEmpty(userInfo.getUsername())) {
					autoRegisterError(context);
					waitDialog.cancel();
				} else {
					waitDialog.cancel();
					username_tv.setText("账号：" + userInfo.getUsername());
					// The bsDialog appears only for an unbound account where had_account is 1. For
					// example, is_binding 0 with had_account 1 opens bsDialog, while is_binding 0
					// with had_account 0 opens fast login.
					if (userInfo.getIsBind().equals("0") && had_account == 1) {
						bsDialog.show();
					} else {
						fastloginDialog.show();
					}
				}
			}

			@Override
			public void onFailure(String errorID) {
				autoRegisterError(context);
				waitDialog.cancel();
			}
		});
	}

	/**
	 * info holds the typed credentials, which are copied into userInfo only on success. Registered
	 * accounts are marked bound ("1").
	 */
	public static void register(final Context context, final UserInfo userInfo,
			final UserInfo info, final Dialog waitDialog,
			final TextView username_tv, final Dialog registerDialog,
			final Dialog fastloginDialog, String code) {
		waitDialog.show();
		LoginHttps.Register(info, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				waitDialog.cancel();
				try {
					JSONObject json = new JSONObject(Encrypt.decode(result));
					String error = json.getString("error");
					if (error.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						userInfo.setUsername(info.getUsername());
						userInfo.setPassword(info.getPassword());
						userInfo.setIsBind("1");
						LoginUtils.setNativeUserinfo(userInfo);
						username_tv.setText("账号：" + userInfo.getUsername());
						registerDialog.cancel();
						fastloginDialog.show();
						Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
					} else {
						int msg = json.getInt("msg");
						LoginError.Error(context, msg);
					}
				} catch (JSONException e) {
					// Unlike bind, a malformed reply here shows a toast.
					Toast.makeText(context, "注册异常", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorID) {
				waitDialog.cancel();
				Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
			}
		}, code);
	}

	/**
	 * Only this flow reports to the LoginListener. On success it also records the server's player
	 * id and promocode.
	 */
	public static void Login(final LoginListener loginListener,
			final Context context, final UserInfo userInfo,
			final UserInfo info, final Dialog waitDialog,
			final Dialog fastloginDialog, final Dialog loginDialog) {
		waitDialog.show();
		LoginHttps.login(info, new HttpCallBackInterface() {
			@Override
			public void onSuccess(String result) {
				waitDialog.cancel();
				try {
					JSONObject json = new JSONObject(Encrypt.decode(result));
					String error = json.getString("error");

					if (error.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						// The promocode goes to a static PayFunc field, so it is shared
						// process-wide.
						PayFunc.PROMOCODE = data.getString("promocode");
						String id = data.getString("player_id");
						userInfo.setUserid(id);
						userInfo.setUsername(info.getUsername());
						userInfo.setPassword(info.getPassword());
						// The account is saved before the dialogs close and before the listener is
						// told.
						LoginUtils.setNativeUserinfo(userInfo);
						fastloginDialog.cancel();
						loginDialog.cancel();
						String logintime = data.getString("logintime");
						String sign = data.getString("sign");

						// The listener receives "success" with the id and name, plus logintime and
						// sign taken from the server reply.
						loginListener.LoginSuccess("success",
								userInfo.getUserid(), userInfo.getUsername(),
								logintime, sign);

						Intent intent = new Intent(context, FloatService.class);
						// userid and deviceinfo are read as fields, and the other extras through
						// getters.
						intent.putExtra("userid", userInfo.userid);
						intent.putExtra("username", userInfo.getUsername());
						intent.putExtra("password", userInfo.getPassword());
						intent.putExtra("deviceinfo", userInfo.deviceinfo);
						intent.putExtra("isBind", userInfo.getIsBind());
						// The floating service starts only when IS_SHOW_LOGO is set; the listener
						// has already been notified either way.
						if (HybridHttp.IS_SHOW_LOGO) {
							FloatService.startService(context, intent);
						}
					} else {
						int msg = json.getInt("msg");
						// The listener gets "Error:" followed by the code, for example msg 3
						// becomes "Error:3".
						loginListener.LoginFailure("Error:" + msg);
						LoginError.Error(context, msg);
					}
				} catch (JSONException e) {
					// This path toasts but never calls loginListener.
					Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorID) {
				waitDialog.cancel();
				Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
				// Network failures reach the listener with the same text the toast shows.
				loginListener.LoginFailure("网络链接失败");
			}
		});

	}
}
