/*
 * Callbacks for HttpManger posts: the response body on success, errorID on failure.
 */
package com.sydera.sdk.http;

public interface HttpCallBackInterface{
	public void onSuccess(String result);

	public void onFailure(String errorID);
}
