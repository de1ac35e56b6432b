/*
 * Callbacks for login outcomes; success carries user id, name, login time and sign.
 */
package com.sydera.sdk.http;

public interface LoginListener {

	void LoginSuccess(String msg, String userid, String username,
			String logintime, String sign);

	void LoginFailure(String msg);

	void LoginCanle(String msg);

}
