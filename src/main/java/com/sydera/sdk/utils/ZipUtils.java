/*
 * Gzips request bodies and checks e-mail syntax.
 */
package com.sydera.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {

	/**
	 * gzip 压缩
	 */
	public static byte[] compress(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			// Closing writes the gzip trailer; reading the buffer before close would give an
			// incomplete stream.
			gzip.close();
		} catch (IOException e) {
			// On an IOException the bytes written so far are still returned.
			OtherUtils.showErrorMessage(e);
		}
		return out.toByteArray();
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
