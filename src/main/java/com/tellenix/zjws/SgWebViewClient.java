package com.tellenix.zjws;

import org.apache.cordova.CordovaWebViewClient;

/**
 * The game's WebView client: Cordova's, bound to SgActivity.
 */
public class SgWebViewClient extends CordovaWebViewClient {
	public SgWebViewClient(SgActivity activity) {
		super(activity);
	}
}
