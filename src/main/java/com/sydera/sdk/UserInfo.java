/*
 * Holds one player account as the login code passes it around. LoginHttps reads it to build
 * request bodies, and LoginUtils copies userid, username, password and isBind to and from
 * preferences. Some fields are public and some are reached only through accessors.
 */
package com.sydera.sdk;

/**
 * 玩家账号信息
 */
public class UserInfo {
	public String userid;
	public String password;
	/**
	 * Has a setter but no getter here.
	 */
	public String mail;
	public String deviceinfo;
	private String username;
	/**
	 * Kept as text, as the server and preferences give it, not as a boolean.
	 */
	private String isBind;
	/**
	 * new_username and new_password are sent only by the bind request, next to the current
	 * username and password.
	 */
	private String new_username;
	private String new_password;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIsBind() {
		return isBind;
	}

	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

	public String getDeviceinfo() {
		return deviceinfo;
	}

	public void setDeviceinfo(String deviceinfo) {
		this.deviceinfo = deviceinfo;
	}

	public String getNew_username() {
		return new_username;
	}

	public void setNew_username(String new_username) {
		this.new_username = new_username;
	}

	public String getNew_password() {
		return new_password;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
}
