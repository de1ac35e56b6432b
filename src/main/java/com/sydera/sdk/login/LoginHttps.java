/*
 * Sends the account requests: quick registration, login, registration and binding. Each public
 * method passes its values in a fixed order to post. post turns them into a JSON object keyed a,
 * b, c, Base64-encodes it, gzips the result and hands the bytes to HttpManger. The server tells
 * fields apart only by position, so the order of arguments is the request format. The game id
 * comes from DeviceUtils and is empty until DeviceUtils.getGameAndAppId has run.
 */
package com.sydera.sdk.login;

import com.sydera.sdk.Constants;
import com.sydera.sdk.UserInfo;
import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;
import com.sydera.sdk.utils.DeviceUtils;
import com.sydera.sdk.utils.Encrypt;
import com.sydera.sdk.utils.JsonUtils;
import com.sydera.sdk.utils.ZipUtils;

import org.apache.http.entity.ByteArrayEntity;

/**
 * 登录、注册和绑定请求
 */
public class LoginHttps {

	public static void autoRegister(UserInfo info, HttpCallBackInterface callBack) {
		post(Constants.URL_AUTO_REGISTER, callBack, info.getDeviceinfo(), DeviceUtils.gameid);
	}

	public static void login(UserInfo info, HttpCallBackInterface callBack) {
		// Body becomes {"a":username,"b":password,"c":gameid,"d":deviceinfo}; note that gameid
		// sits third here but second in autoRegister.
		post(Constants.URL_LOGIN, callBack, info.getUsername(), info.getPassword(),
				DeviceUtils.gameid, info.getDeviceinfo());
	}

	public static void Register(UserInfo info, HttpCallBackInterface callBack, String code) {
		post(Constants.URL_REGISTER, callBack, info.getUsername(), info.getPassword(),
				info.getDeviceinfo(), DeviceUtils.gameid, code);
	}

	public static void bind(UserInfo info, HttpCallBackInterface callBack, String code) {
		post(Constants.URL_BIND, callBack, info.getUsername(), info.getPassword(),
				info.getNew_username(), info.getNew_password(), info.getDeviceinfo(),
				DeviceUtils.gameid, code);
	}

	/**
	 * Letters follow argument order, so inserting a value shifts every later key.
	 */
	private static void post(String url, HttpCallBackInterface callBack, String... values) {
		String json = JsonUtils.String2JsonABC(values).toString();
		// Base64 comes before gzip; the receiver must gunzip first and then decode.
		byte[] bytes = ZipUtils.compress(Encrypt.encode(json).getBytes());
		HttpManger.getInstance().post(url, callBack, new ByteArrayEntity(bytes));
	}
}
