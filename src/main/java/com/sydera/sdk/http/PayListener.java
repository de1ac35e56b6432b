/*
 * Callbacks reporting payment success, failure or cancellation, each with a message.
 */
package com.sydera.sdk.http;

public interface PayListener {
	void PaySuccess(String msg);
	void PayFailure(String msg);
	void PayCanle(String msg);
}
