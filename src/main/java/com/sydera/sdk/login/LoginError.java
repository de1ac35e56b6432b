/*
 * Shows a short toast for a numeric server error code. Codes 1001 to 1007 map to fixed messages,
 * and any other code is shown as a number.
 */
package com.sydera.sdk.login;

import android.content.Context;
import android.widget.Toast;

/**
 * 服务器错误码提示
 */
public class LoginError {

	public static void Error(Context context, int msg) {
		String text;
		switch (msg) {
		case 1001:
			text = "密码错误";
			break;
		case 1002:
			text = "账号不存在";
			break;
		case 1003:
			text = "用户名已被注册";
			break;
		case 1004:
			text = "邀请码不正确";
			break;
		case 1005:
			text = "礼包已领完";
			break;
		case 1006:
			text = "您已领取过该礼包";
			break;
		case 1007:
			text = "没有找到相关信息";
			break;
		default:
			// Unknown codes are shown as a number, for example 1010 becomes "错误码：1010".
			text = "错误码：" + msg;
			break;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
