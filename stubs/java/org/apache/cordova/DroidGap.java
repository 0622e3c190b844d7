/*
 * Stand-in for Cordova's DroidGap (the served Cordova has no DroidGap): a small activity around
 * a real WebView, with the members that the game calls.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;

public class DroidGap extends Activity {
	public static final String TAG = "DroidGap";

	public WebView appView;

	/**
	 * Sets up the WebView with the clients, shows it and starts the audio plugin.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void init(WebView webView, CordovaWebViewClient webViewClient,
			CordovaChromeClient webChromeClient) {
		appView = webView;
		appView.getSettings().setJavaScriptEnabled(true);
		appView.setWebViewClient(webViewClient);
		appView.setWebChromeClient(webChromeClient);
		setContentView(appView);
		if (AudioHandler.s_Instance == null) {
			new AudioHandler();
		}
	}

	/**
	 * Loads url; timeout is the time the page may take, which this stand-in does not enforce.
	 */
	public void loadUrl(String url, int timeout) {
		appView.loadUrl(url);
	}

	/**
	 * Shows html as the page at url.
	 */
	public void loadUrlWithString(String url, String html) {
		appView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
	}

	public void clearCache() {
		if (appView != null) {
			appView.clearCache(true);
		}
	}

	public void clearHistory() {
		if (appView != null) {
			appView.clearHistory();
		}
	}
}
