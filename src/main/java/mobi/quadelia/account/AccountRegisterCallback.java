/*
 * Parses a registration reply and reports registerResult(isOK, msg) to each non-null account
 * listener. On result 1 it copies userId and userName from "data" onto the AccountManager and
 * saves userName in "egame_preference". On 0 it takes the server message. A null reply yields the
 * network-error text but, unlike the pay callbacks, does not touch errorState.
 */
package mobi.quadelia.account;

import android.content.Context;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

//注册相关
final class AccountRegisterCallback implements TextLoadListener {
	AccountRegisterCallback(AccountManager manager) {
		this.accountManager = manager;
	}

	@Override
	public final void textLoaded(String text) {
		String msg = "";
		boolean isOK = false;
		DeviceUtils.log("e", "AccountManager", "accountRegister resp: " + text);

		if (text != null) {
			try {
				JSONObject jObject = new JSONObject(text);
				int resultCode = jObject.getInt("result");
				switch (resultCode) {
				case 1:
					isOK = true;
					JSONObject dataObject = jObject.getJSONObject("data");
					accountManager.userId = DeviceUtils
							.getJsonInt(dataObject, "userId");
					accountManager.userName = DeviceUtils
							.getJsonString(dataObject, "userName");
					// commit() writes synchronously, so the stored userName is in place before any
					// listener is told of the result.
					accountManager.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE)
							.edit().putString("userName", accountManager.userName).commit();
					break;
				case 0:
					msg = jObject.getString("msg");
					break;
				// Any other code leaves isOK false and msg empty.
				default:

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isOK = false;
			msg = accountManager.context.getResources().getString(
					DeviceUtils.getResId(accountManager.context, "j7_network_error", "string"));
		}

		for (int i = 0; i < accountManager.accountListeners.size(); i++) {
			if (accountManager.accountListeners.get(i) != null)
				accountManager.accountListeners.get(i).registerResult(isOK, msg);
		}

	}

	final AccountManager accountManager;
}
