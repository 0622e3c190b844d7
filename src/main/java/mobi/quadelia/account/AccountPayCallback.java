/*
 * Turns the server reply to a game-coin payment into a payResult call on each non-null pay
 * listener. A result of 1 means success, with the balance read from data.balance. Any other result
 * passes on the server's "msg". A null reply sets the manager's errorState to 3 and passes the
 * localized network-error string.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountPayCallback implements TextLoadListener {
	AccountPayCallback(AccountManager manager) {
		this.accountManager = manager;
	}

	@Override
	public final void textLoaded(String text) {
		boolean isok = false;
		String paymsg = "";
		// Balance stays 0 whenever the reply is not a parsed success.
		int balance = 0;
		DeviceUtils.log("e", "AccountManager", "accountPay resp: " + text);

		if (text != null) {
			try {
				JSONObject jObject = new JSONObject(text);
				int resultcode = jObject.getInt("result");
				if (resultcode == 1) {
					isok = true;
					JSONObject dataObj = jObject.getJSONObject("data");
					balance = dataObj.getInt("balance");
				} else
					paymsg = jObject.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isok = false;
			// Code 3 is the value every callback here uses when no reply text arrived at all.
			accountManager.errorState = 3;
			paymsg = accountManager.context.getResources().getString(
					DeviceUtils.getResId(accountManager.context, "j7_network_error", "string"));
		}

		for (int i = 0; i < accountManager.payListeners.size(); i++) {
			if (accountManager.payListeners.get(i) != null)
				accountManager.payListeners.get(i).payResult(isok, balance, paymsg);
		}
	}

	final AccountManager accountManager;
}
