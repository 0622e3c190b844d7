/*
 * Stand-in for Cordova's CordovaChromeClient: the page's dialogs and console go to Android.
 */
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {
	protected final Context ctx;

	public CordovaChromeClient(Context ctx) {
		this.ctx = ctx;
	}
}
