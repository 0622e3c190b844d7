/*
 * Handles a password-protection reply and reports to the single protectListener on the
 * AccountManager rather than a listener list. Result 1 stores isPWDProtection and yields the
 * j7_protect_ok string. Any other result yields j7_protect_fail, and a null reply yields the
 * network-error string.
 */
package mobi.quadelia.account;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ProtectCallback implements TextLoadListener {
	@Override
	public final void textLoaded(String text) {
		boolean isok = false;
		String msg = "";
		// Preferences are fetched up front, but only the success branch writes to them.
		SharedPreferences sp = accountManager.context.getSharedPreferences("egame_preference",
				Context.MODE_PRIVATE);

		if (text != null) {
			DeviceUtils.log("e", "AccountManager", "protect resp: " + text);
			try {
				JSONObject resObject = new JSONObject(text);
				int resultcode = resObject.getInt("result");
				if (resultcode == 1) {
					isok = true;
					msg = accountManager.context.getResources().getString(
							DeviceUtils.getResId(accountManager.context, "j7_protect_ok", "string"));
					sp.edit().putInt("isPWDProtection", resultcode).commit();
				} else {
					isok = false;
					msg = accountManager.context.getResources().getString(
							DeviceUtils.getResId(accountManager.context, "j7_protect_fail", "string"));
				}
			} catch (JSONException e) {
				// A parse failure leaves isok false and msg empty.
				e.printStackTrace();
			}
		} else {
			isok = false;
			msg = accountManager.context.getResources().getString(
					DeviceUtils.getResId(accountManager.context, "j7_network_error", "string"));
		}
		// No null check is made, so protectListener must be set before the reply arrives.
		accountManager.protectListener.protectResult(isok, msg);
	}

	ProtectCallback(AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	final AccountManager accountManager;

}
