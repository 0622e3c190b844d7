/*
 * Reports a charge outcome through chargeResult(isok, 0, msg) to each non-null pay listener; the
 * amount argument is always 0. Result 1 takes the message from data.msg and marks success. Result
 * 0 takes the top-level msg. A null reply sets errorState 3 and passes the network-error text.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ChargeCallback implements TextLoadListener {
	ChargeCallback(AccountManager manager) {
		this.accountManager = manager;
	}

	@Override
	public final void textLoaded(String resultText) {
		boolean isok = false;
		String paymsg = "";
		DeviceUtils.log("e", "AccountManager", "accountCharge resp: " + resultText);

		if (resultText != null) {
			try {
				JSONObject resultObject = new JSONObject(resultText);
				int resultcode = resultObject.getInt("result");
				if (resultcode == 1) {
					// The message is read before isok is set, so a missing data.msg throws first
					// and leaves isok false. Codes other than 0 and 1 give false with an empty
					// message.
					paymsg = resultObject.getJSONObject("data")
							.getString("msg");
					isok = true;
				} else if (resultcode == 0) {
					paymsg = resultObject.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isok = false;
			accountManager.errorState = 3;
			paymsg = accountManager.context.getResources().getString(
					DeviceUtils.getResId(accountManager.context, "j7_network_error", "string"));
		}

		for (int i = 0; i < accountManager.payListeners.size(); i++) {
			if (accountManager.payListeners.get(i) != null)
				accountManager.payListeners.get(i).chargeResult(isok, 0,
						paymsg);
		}

	}

	final AccountManager accountManager;
}
