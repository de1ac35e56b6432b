/*
 * Runs HTTP POST requests on a fresh background thread per call and hands the outcome back through
 * a Handler, which calls the caller's HttpCallBackInterface. init fills the shared connection
 * params, and getDefaultHttpClient builds a new client from them for every request. Worker threads
 * never call callbacks directly: sendObjects packs the callback and result into a Message, and
 * handleMessage unpacks it. what 1 carries the body to onSuccess, and what 2 calls onFailure. The
 * no-argument Handler binds to the Looper of the thread that first creates the singleton, so
 * callbacks run on that thread.
 */
package com.sydera.sdk.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.sydera.sdk.utils.OtherUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

@SuppressLint("HandlerLeak")
public class HttpManger {
	private static HttpManger instance = null;
	/**
	 * Stays null until init runs, and is shared by every client getDefaultHttpClient creates.
	 */
	private HttpParams params = null;
	public void init(){
		params = new BasicHttpParams();
		// Waits up to 1000 ms for a pooled connection, 10 s to connect and 60 s between reads.
		ConnManagerParams.setTimeout(params, 1000);
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
	}
	
	public static HttpManger getInstance() {
		if (instance == null) {
			synchronized (HttpManger.class) {
				if (instance == null) {
					instance = new HttpManger();
				}
			}
		}
		return instance;
	}


	// http回调消息处理
	public Handler handler = new Handler(){
		// msg.obj is the Object[] built by sendObjects: slot 0 is the callback, and for what 1
		// slot 1 is the body.
		public void handleMessage(android.os.Message msg) {
			Object[] objs = (Object[]) msg.obj ;
			HttpCallBackInterface callBack = (HttpCallBackInterface) objs[0];
			switch (msg.what) {
				case 1:
					notifyCallBack(callBack,true,String.valueOf(objs[1]));
					break;
	
				case 2:
					// Failures always reach onFailure with an empty string, whatever the cause.
					notifyCallBack(callBack,false, "");
					break;
			}
		};
	};

	// HTTP Post 传参访问，参数按键值成对传入
	public void post(final String url,final HttpCallBackInterface callBack, final String... parameter) {

		// Each call starts its own thread, so concurrent posts are independent and finish in any
		// order.
		new Thread(){
			public void run() {
				try {
					HttpPost post = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					if(null != parameter && parameter.length > 0){
						int len = parameter.length;
						// The loop consumes arguments in pairs through ++i, so ("a","1","b","2")
						// yields a=1 and b=2. With an odd count the last read throws, and the
						// catch below reports that as a failure.
						for (int i = 0; i < len; i++) {
							params.add(new BasicNameValuePair(parameter[i], parameter[++i]));
						}
					}
					HttpEntity formEntity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
					post.setEntity(formEntity);
					HttpResponse response = getDefaultHttpClient().execute(post);
					// Only status 200 counts as success; any other status is reported as failure
					// without reading the body.
					if(response.getStatusLine().getStatusCode() == 200){			
						InputStream is = response.getEntity().getContent();
						String result = inStream2String(is);
						sendObjects(handler, 1, callBack, result);
					}else{
						sendObjects(handler, 2, callBack);
					}
				} catch (Throwable e) {
					sendObjects(handler, 2, callBack);
					OtherUtils.showErrorMessage(e);
				}
			};
		}.start();
	}
	
	// HTTP Post 提交实体，失败时最多尝试两次
	public void post(final String url,final HttpCallBackInterface callBack,final HttpEntity formEntity) {
		new Thread(){
			public void run() {
				try {
					HttpPost post = new HttpPost(url);
					post.setEntity(formEntity);
					// Makes at most two attempts, 1 s apart, and retries only on a non-200 status.
					// An exception on either attempt goes straight to the catch with no retry.
					int count = 0;
					while(count < 2){
						HttpResponse response = getDefaultHttpClient().execute(post);
						if (response.getStatusLine().getStatusCode() == 200) {
							InputStream is = response.getEntity().getContent();
							String result = inStream2String(is);
							sendObjects(handler, 1, callBack, result);
							return;
						}else{
							// The error body is read and discarded.
							InputStream is = response.getEntity().getContent(); 
							inStream2String(is);
						}
						count++;
						sleep(1000);
					}
					// Reached only after both attempts returned a non-200 status.
					sendObjects(handler, 2, callBack);	
				} catch (Throwable e) {
					sendObjects(handler, 2, callBack);
					OtherUtils.showErrorMessage(e);
				}
			}
		}.start();
		}
	

	public HttpClient getDefaultHttpClient() {
		return new DefaultHttpClient(params);
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1. It decodes with the platform
	 * default charset and leaves the stream open.
	 */
	public String inStream2String(InputStream is) throws Exception {
		ByteArrayOutputStream baos = null;
		String s = null;
		try {
			baos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len = -1;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			s = new String(baos.toByteArray());

		} finally {
			if (baos != null) {
				baos.close();
			}
		}
		return s;
	}

	private void notifyCallBack(HttpCallBackInterface callBack, boolean isSuccess,
			String result) {
		// A null callback silently drops the result.
		if (callBack != null) {
			if (isSuccess) {
				callBack.onSuccess(result);
			} else {
				callBack.onFailure(result);
			}
		}
	}

	/**
	 * The varargs arrive as an Object[], which becomes msg.obj for handleMessage to index.
	 * Message.obtain takes a pooled Message instead of allocating one.
	 */
	public static void sendObjects(Handler handler, int what, Object... objs) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = objs;
		handler.sendMessage(msg);
	}
}
