/*
 * Encodes outgoing request text and decodes replies as UTF-8 Base64 without line breaks. The
 * request and reply paths use the same pair.
 */
package com.sydera.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 与服务器通信的请求和应答编码
 */
public class Encrypt {

	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		// trim drops surrounding whitespace, such as a trailing newline in a reply, before
		// decoding.
		return new String(Base64.decode(text.trim(), Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
