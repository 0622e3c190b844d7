/*
 * Stand-in for the 360 SDK's callback: onFinished gets the SDK's JSON answer.
 */
package com.qihoopay.sdk.protocols;

public interface IDispatcherCallback {
	void onFinished(String data);
}
