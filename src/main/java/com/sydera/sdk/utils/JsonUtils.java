/*
 * Builds JSON request bodies, either keyed by position or from key-value pairs.
 */
package com.sydera.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 按参数顺序以 a, b, c ... 为键
	 */
	public static JSONObject String2JsonABC(String... values) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < values.length; i++) {
				// Keys follow the argument index: 'a'+0 is "a" and 'a'+3 is "d". Past 26 values
				// the keys leave the alphabet.
				json.put(String.valueOf((char) ('a' + i)), values[i]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 参数按键值成对传入
	 */
	public static JSONObject String2Json(String... pairs) {
		JSONObject json = new JSONObject();
		try {
			// i + 1 < length drops an unpaired last key, so ("k","v","x") gives {"k":"v"}.
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
