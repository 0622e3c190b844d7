/*
 * Gathers the static helpers the SDK uses to read its settings. These cover a config.properties
 * resource loaded once on first use, application meta-data such as batch id and channel, resource
 * ids by name, network state, device id and screen orientation. Small log and JSON wrappers turn
 * missing values into defaults.
 */
package mobi.quadelia.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import mobi.quadelia.sdk.J7Control;

import org.json.JSONObject;

/**
 * Device, build and settings helpers of the game-center SDK.
 */
public final class DeviceUtils {
	private static Properties config;

	/**
	 * A setting from config.properties, which ships beside this class; null when absent.
	 */
	public static String getConfig(String key) {
		return config().getProperty(key);
	}

	/**
	 * Synchronized so that concurrent first calls load the file only once. After that, every call
	 * returns the same Properties object, so a change made to it is seen by every later getConfig.
	 */
	private static synchronized Properties config() {
		if (config == null) {
			config = new Properties();
			try (InputStream in = DeviceUtils.class.getResourceAsStream("config.properties")) {
				config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} catch (IOException e) {
				// On a read failure the stack trace is only printed. The Properties object is kept
				// as loaded so far and is never reloaded, so missing keys return null from then
				// on.
				e.printStackTrace();
			}
		}
		return config;
	}

	public static int getResourceId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResId(Context context, String name, String type) {
		return getResourceId(context, name, type);
	}

	// 批次号, 见 AndroidManifest.xml 的 meta-data
	public static String getBatchId(Context context) {
		return getMetaData(context, "J7_BATCHID");
	}

	// 渠道
	public static String getChannel(Context context) {
		return getMetaData(context, "J7_CHANNEL");
	}

	private static String getMetaData(Context context, String key) {
		try {
			Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(key);
			// A meta-data value may be stored as a number; String.valueOf turns it into text, so
			// an integer 100001 becomes "100001".
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConfigured(Context context) {
		// True only once SdkSetup.configureNetwork has run since the last SdkSetup.init.
		return SdkSetup.networkConfigured;
	}

	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
			// A missing device id and a missing permission both come back as an empty string,
			// never null.
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	// 按配置设置横竖屏
	public static void initActivity(Activity activity) {
		activity.setRequestedOrientation(J7Control.getInstance(activity).isOrientation()
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void log(String level, String tag, String msg) {
		// Only "e", "w" and "i" pick a level; any other value, null included, logs at DEBUG, and
		// String.valueOf logs a null message as the text null.
		int priority = "e".equals(level) ? Log.ERROR : "w".equals(level) ? Log.WARN
				: "i".equals(level) ? Log.INFO : Log.DEBUG;
		Log.println(priority, tag, String.valueOf(msg));
	}

	public static int getJsonInt(JSONObject object, String key) {
		// optInt gives 0 when the key is missing or not a number, so a real 0 cannot be told apart
		// from an absent one.
		return object.optInt(key);
	}

	public static String getJsonString(JSONObject object, String key) {
		// A missing key gives an empty string rather than null.
		return object.optString(key, "");
	}
}
