/*
 * Downloads an image on a new thread and sets it on an ImageView through the main looper. An
 * undecodable image or any exception leaves the view as it was.
 */
package com.sydera.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {

	/**
	 * 后台加载图片，在主线程显示；失败时不变
	 */
	public static void setImage(final ImageView view, final String url) {
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// decodeStream returns null for data it cannot decode, and then nothing is
					// posted.
					if (bitmap != null) {
						// Views may only be changed on the main thread, so the bitmap is posted
						// there.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// Network and stream errors are only logged.
					OtherUtils.showErrorMessage(e);
				}
			}
		}.start();
	}
}
