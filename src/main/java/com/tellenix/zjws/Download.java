package com.tellenix.zjws;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class Download {
	/**
	 * Fetches a text file: its body without surrounding blanks, or null when the server cannot
	 * be reached or does not answer 200.
	 */
	public String getHttpString(String url, int timeoutMs) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutMs);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeoutMs);
		try {
			HttpResponse response = httpclient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
	}
}
