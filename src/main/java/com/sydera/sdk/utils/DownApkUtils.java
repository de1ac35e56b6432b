/*
 * Asks the server for a download link and hands it to the system DownloadManager. The reply is
 * Base64-decoded and parsed as JSON, and its "data" field is taken as the URI. Any error in
 * parsing or enqueueing goes through onFailure, which shows the same toast as a failed request.
 */
package com.sydera.sdk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.sydera.sdk.http.HttpCallBackInterface;
import com.sydera.sdk.http.HttpManger;

import org.json.JSONObject;

/**
 * 下载助手应用
 */
public class DownApkUtils {

	public static void downUrl(final Context context, String url) {
		HttpManger.getInstance().post(url, new HttpCallBackInterface() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(Encrypt.decode(result));
					Uri uri = Uri.parse(json.getString("data"));
					DownloadManager.Request request = new DownloadManager.Request(uri);
					// The system notification stays visible after the download completes.
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					manager.enqueue(request);
				} catch (Exception e) {
					// Reuses the failure path, so bad JSON, a missing "data" field or an enqueue
					// error all give the same toast.
					onFailure("");
				}
			}

			@Override
			public void onFailure(String errorID) {
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
