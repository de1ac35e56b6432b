/*
 * Callbacks reporting whether a cancel succeeded or failed, with a message.
 */
package com.sydera.sdk.http;

public interface CancelListener {
	void CancelSuccess(String msg);
	void CancelFailure(String msg);
}
