/*
 * Stand-in for the 360 SDK's entry point: it starts the SDK's screen and hands it the callback.
 */
package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoopay.sdk.protocols.IDispatcherCallback;

public class Matrix {
	static IDispatcherCallback callback;

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		Matrix.callback = callback;
		context.startActivity(intent);
	}

	/**
	 * Gives the screen's answer to the callback of the last invokeActivity.
	 */
	public static void finish(String data) {
		IDispatcherCallback last = callback;
		callback = null;
		if (last != null) {
			last.onFinished(data);
		}
	}
}
