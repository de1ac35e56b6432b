/*
 * Sends two account-security requests, binding a mail address and changing the password, and
 * reports the outcome with toasts. Both methods build a three-field JSON object from the UserInfo,
 * pass its text through Encrypt.encode, compress the bytes with ZipUtils and post them as the body
 * through the shared HttpManger instance. The reply is run through Encrypt.decode, and its "error"
 * field decides the path: "0" means success, and any other value hands the integer "msg" code to
 * LoginError. The caller passes in the dialog that started the request so the callback can close
 * it.
 */
package com.sydera.sdk.floatwindow;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.sydera.sdk.UserInfo;
import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.login.LoginError;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.JsonUtils;
import com.sydera.sdk.utils.LoginUtils;
import com.sydera.sdk.utils.ZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class FloatFunc {

	/**
	 * 绑定邮箱
	 * 
	 * @param context
	 * @param userinfo
	 */
	public static void BindMail(final Context context, final UserInfo userinfo,
			final Dialog bindMailDialog) {
		// The three values go in as positional arguments; the mail is read straight from the
		// public field rather than through a getter.
		JSONObject object = JsonUtils.String2JsonABC(userinfo.getUsername(),
				userinfo.password, userinfo.mail);
		// The text is encoded first and the result is compressed, so the body is the compressed
		// encoded text, never the other way round.
		byte[] bytes = ZipUtils
				.compress(Encrypt.encode(object.toString()).getBytes());
		HttpEntity entity = new ByteArrayEntity(bytes);
		HttpManger.getInstance().post("https://sdk.example/sdk.php/Home/Safe/BingdingMail",
				new HttpCallBackInterface() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(
									Encrypt.decode(result));
							// A missing "error" key throws here and lands in the catch, which
							// shows the exception toast and leaves the dialog open.
							final String error = json.getString("error");
							if (error.equals("0")) {
								Toast.makeText(context, "绑定成功",
										Toast.LENGTH_SHORT).show();
								// cancel also fires any cancel listener set on the dialog, while
								// the error path below uses dismiss, which only closes it.
								bindMailDialog.cancel();
							} else {
								// If "msg" is absent or not an integer, this throws before the
								// dialog is dismissed.
								int msg = json.getInt("msg");
								LoginError.Error(context, msg);
								bindMailDialog.dismiss();
							}
						} catch (Exception e) {
							Toast.makeText(context, "绑定异常", Toast.LENGTH_SHORT)
									.show();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorID) {
						// Transport failures only show a toast; the dialog stays open so the user
						// can retry.
						Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT)
								.show();
					}
				}, entity);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param context
	 * @param userinfo
	 */
	public static void changePW(final Context context, final UserInfo userinfo,
			final Dialog changeDialog) {
		JSONObject object = JsonUtils.String2JsonABC(userinfo.getUsername(),
				userinfo.getPassword(), userinfo.getNew_password());
		byte[] bytes = ZipUtils
				.compress(Encrypt.encode(object.toString()).getBytes());
		HttpEntity entity = new ByteArrayEntity(bytes);
		HttpManger.getInstance().post("https://sdk.example/sdk.php/Home/Safe/ChangePwd",
				new HttpCallBackInterface() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(
									Encrypt.decode(result));
							// Any non-"0" error returns here, before the local password is
							// touched.
							if (!json.getString("error").equals("0")) {
								LoginError.Error(context, json.getInt("msg"));
								return;
							}
						} catch (Exception e) {
							// Parse failures reuse onFailure so the user sees the same toast as a
							// network failure.
							onFailure("");
							return;
						}
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
								.show();
						// The stored password is replaced only after the server accepts the
						// change, then persisted through LoginUtils so later logins use the new
						// value.
						userinfo.setPassword(userinfo.getNew_password());
						LoginUtils.setNativeUserinfo(userinfo);
						changeDialog.cancel();
					}

					@Override
					public void onFailure(String errorID) {
						Toast.makeText(context, "修改密码异常", Toast.LENGTH_SHORT)
								.show();
					}
				}, entity);
	}
}
