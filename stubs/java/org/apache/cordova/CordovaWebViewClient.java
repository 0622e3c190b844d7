/*
 * Stand-in for Cordova's CordovaWebViewClient: keeps the page's links inside the game's WebView.
 */
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	protected final DroidGap ctx;

	public CordovaWebViewClient(DroidGap ctx) {
		this.ctx = ctx;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
