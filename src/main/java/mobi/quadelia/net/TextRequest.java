/*
 * Runs an HTTP GET on a new background thread as soon as create is called and passes the body, or
 * null on any failure, to the listener on the main thread. create returns at once. The listener
 * field is read only when the posted callback runs, so a listener set right after create on the
 * main thread is in time. With no listener the result is dropped.
 */
package mobi.quadelia.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP GET that starts when it is created. Its listener, set right after, gets the body on
 * the main thread, or null when the request failed.
 */
public final class TextRequest {
	private static final int TIMEOUT_MS = 10000;

	private TextLoadListener loadListener;
	private boolean loadingEnabled = true;

	public static TextRequest create(Context context, final String url) {
		final TextRequest request = new TextRequest();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = get(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (request.loadListener != null) {
							request.loadListener.textLoaded(text);
						}
					}
				});
			}
		}, "TextRequest").start();
		return request;
	}

	private static String get(String url) {
		HttpURLConnection connection = null;
		try {
			// Connect and read each time out after 10 seconds, so a dead host ends in null instead
			// of holding the thread.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200, even another 2xx, gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				// The bytes are collected first and decoded once as UTF-8, so a multi-byte
				// character split across two 4096-byte reads still decodes whole.
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// 是否显示加载提示
	public void setLoadingEnabled(boolean loadingEnabled) {
		this.loadingEnabled = loadingEnabled;
	}

	public void setLoadListener(TextLoadListener loadListener) {
		this.loadListener = loadListener;
	}
}
