/*
 * Connects a channel build to a portal server for login, channel status and payment. Each request
 * builds a JSON payload, encodes and compresses it, and posts it as raw bytes. Each response is
 * decoded and treated as success only when its "error" field is "0". A login result is stored as
 * the native user info and then either passed to the listener, sent to account binding through
 * VqsManager, or used to open a game web page. Channel status and a bind flag are kept in shared
 * preferences, where VqsManager.play reads them later. Failure paths fall back to HybridLogin and
 * show a toast.
 */
package com.sydera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.http.LoginListener;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.JsonUtils;
import com.sydera.sdk.utils.LoginUtils;
import com.sydera.sdk.utils.OtherUtils;
import com.sydera.sdk.utils.ZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HybridHttp {

	/**
	 * 是否用自己的logo
	 */
	public static boolean IS_SHOW_LOGO = true;
	/**
	 * 渠道标示
	 */
	public static String CHANNEL = "";
	/**
	 * These are preference keys. ISBIND is set true after a closed, already-bound account logs in.
	 * ISCHANNELOPEN is written by initChannelOpen and read by isChannelOpen.
	 */
	public static String SHAREDPREFERENCE_ISBIND = "Otherbind";
	public static String SHAREDPREFERENCE_ISCHANNELOPEN = "ChannelOpen";
	/**
	 * The portal endpoints are non-final statics and can be reassigned at runtime. INTERFACE_WEB
	 * ends in "id=" so that startWeb can append a game id to it.
	 */
	public static String INTERFACE_LOGIN = "http://sdk-server.example/portal.php/Sdk/login";
	public static String INTERFACE_ISCHANNELOPEN = "http://sdk-server.example/portal.php/Sdk/checkChannel";
	public static String INTERFACE_PAY = "http://sdk-server.example/portal.php/Sdk/pay";
	public static String INTERFACE_WEB = "http://sdk-server.example/portal.php/Game/getgame?id=";

	// //////////////////////////////以下为海外常用SDK接口///////////////////////////////////

	// 初始化
	public static void HybridInit(Activity activity) {

	}

	// 登录
	public static void HybridLogin(Context context, LoginListener loginlistener) {

	}

	// 支付
	public static void HybridPay(Context context, String productname,
			String userid, String orderid, String money) {

	}

	// //////////////////////////////以上为海外常用SDK接口///////////////////////////////////

	// //////////////////////////////以下为本地常用SDK接口///////////////////////////////////
	// 登录
	public static void Login(final Context context, final String userid,
			final String username, final String sign, final String logintime,
			final LoginListener loginlistener) {
		// The request JSON is built from the caller's userid, sign and logintime, plus CHANNEL,
		// the device info and the game id.
		String url = JsonUtils.String2JsonABC(userid, sign, CHANNEL,
				DeviceUtils.getDeviceInfo(context), DeviceUtils.gameid,
				logintime).toString();
		// The body is the compressed bytes of the encoded JSON text. Responses are only passed
		// through Encrypt.decode, not decompressed.
		byte[] bytes = ZipUtils.compress(Encrypt.encode(url).getBytes());
		HttpEntity httpentity = new ByteArrayEntity(bytes);
		HttpManger.getInstance().post(INTERFACE_LOGIN, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(Encrypt.decode(result));
					String error = obj.getString("error");
					// Any value other than "0" takes the fallback branch. A missing field makes
					// getString throw, which lands in the catch block below.
					if (error.equals("0")) {
						JSONObject data = obj.getJSONObject("data");
						String vqs_userid = data.getString("userid");
						String vqs_username = data.getString("player_account");
						String vqs_logintime = data.getString("logintime");
						String vqs_sign = data.getString("sign");
						String vqs_password = data.getString("player_pwd");
						String closed = data.getString("closed");
						String bind = data.getString("is_binding");
						UserInfo info = new UserInfo();
						info.setUserid(vqs_userid);
						info.setUsername(vqs_username);
						info.setPassword(vqs_password);
						info.setIsBind(bind);
						// The user info is stored before the closed check runs, so every branch
						// below sees the new native user.
						LoginUtils.setNativeUserinfo(info);
						// When closed is "0", the listener gets the raw, still-encoded response
						// string, not the decoded JSON.
						if(closed.equals("0")){
							loginlistener.LoginSuccess(result, vqs_userid,
									vqs_username, vqs_logintime, vqs_sign);
						}
						else{
							// For an unbound account, VqsManager.OtherBind binds it using the
							// server-issued account and password. For a bound account, the flag is
							// saved first, so a later play() opens the web page directly. The page
							// is then opened now.
							if(bind.equals("0")){
								VqsManager.getInstance().OtherBind(vqs_username,vqs_password);
							}
							else{
								OtherUtils.setBooleanData(SHAREDPREFERENCE_ISBIND, true);
								startWeb(context,DeviceUtils.gameid);
							}
						}
						
					} else {
						// The server rejected the login. The user falls back to HybridLogin and
						// the error code is shown in the toast.
						HybridLogin(context,loginlistener);
						Toast.makeText(context, "服务器验证失败" + error,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// This also catches JSON errors from a missing "data" field or missing fields
					// inside it.
					HybridLogin(context,loginlistener);
					Toast.makeText(context, "服务器验证失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String errorID) {
				// On a network failure the toast shows the game id, not errorID.
				HybridLogin(context,loginlistener);
				Toast.makeText(context, "网络链接失败" + DeviceUtils.gameid,
						Toast.LENGTH_SHORT).show();
			}
		}, httpentity);
	}

	public static void initChannelOpen() {

		// Only CHANNEL is sent to ask whether this channel is open.
		String url = JsonUtils.String2JsonABC(CHANNEL).toString();
		byte[] bytes = ZipUtils.compress(Encrypt.encode(url).getBytes());
		HttpEntity httpentity = new ByteArrayEntity(bytes);
		HttpManger.getInstance().post(INTERFACE_ISCHANNELOPEN, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(Encrypt.decode(result));
					String error = obj.getString("error");
					// The preference is written only when error is "0". On a server error, a parse
					// error or a network failure, the previously stored value is kept.
					if (error.equals("0")) {
						JSONObject data = obj.getJSONObject("data");
						String closed = data.getString("closed");
						if (closed.equals("0")) {
							OtherUtils.setBooleanData(SHAREDPREFERENCE_ISCHANNELOPEN, true);
						} else {
							OtherUtils.setBooleanData(SHAREDPREFERENCE_ISCHANNELOPEN, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String errorID) {
			}
		}, httpentity);
	}

	// 支付
	public static void OtherPay(final Context context, final String userid,
			final String money, final String productname, final String orderid) {
		// The payload holds the game id, user, amount, product, order and CHANNEL. Here money is
		// still the caller's original string.
		String url = JsonUtils.String2JsonABC(DeviceUtils.gameid, userid, money,
				productname, orderid,CHANNEL).toString();
		byte[] bytes = ZipUtils.compress(Encrypt.encode(url).getBytes());
		HttpEntity httpentity = new ByteArrayEntity(bytes);
		HttpManger.getInstance().post(INTERFACE_PAY, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(Encrypt.decode(result));
					String error = obj.getString("error");
					if (error.equals("0")) {
						// The amount is divided by 100 before being passed on. For example, "600"
						// becomes 6.0 and is passed as "6.0". A money value that is not numeric
						// throws here and is reported as "充值失败2".
						float m = Float.valueOf(money);
						HybridPay(context,productname, userid, orderid, m / 100 + "");
					} else {
						// VqsManager.payListener is static and is read when the callback runs, so
						// it must be set before OtherPay is called.
						VqsManager.payListener.PayFailure("充值失败1");
					}
				} catch (Exception e) {
					VqsManager.payListener.PayFailure("充值失败2");
				}
			}

			@Override
			public void onFailure(String errorID) {
				VqsManager.payListener.PayFailure(errorID);
			}
		}, httpentity);
	}

	// ////////////////////////////以上为本地SDK常用接口///////////////////////////////////
	public static boolean isChannelOpen() {
		// Returns the flag last saved by initChannelOpen.
		if (OtherUtils.getBooleanData(SHAREDPREFERENCE_ISCHANNELOPEN)) {
			return true;
		}
		return false;
	}

	/**
	 * Hands the game page for gameid to whatever app handles a VIEW intent for that address.
	 */
	public static void startWeb(Context context, String gameid) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(INTERFACE_WEB + gameid);
		intent.setData(content_url);
		context.startActivity(intent);
	}
	
	public static void setCallback(Activity activity,String data){
		// Sets which activity receives the payment result, then starts a payment with the given
		// data string.
		IpaynowPlugin.getInstance().setCallResultActivity(activity).pay(data);
	}
	public static void payInit(Activity activity){
		// VqsManager.initVqs calls this first, before preferences and the HTTP client are set up.
		IpaynowPlugin.getInstance().init(activity);
		
	}
	/**
	 * These lifecycle hooks are what VqsManager's onResume, onPause, onStop and onDestroy forward
	 * to.
	 */
	public static void onResume(Activity activity){
		
	}
	public static void onPause(Activity activity){
	
	}
	public static void onStop(Activity activity){
		
	}
	public static void onDestroy(Activity activity){
		
	}
}
