/*
 * Reads an account balance reply and reports balanceGot(isok, balance) to each non-null pay
 * listener.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class BalanceCallback implements TextLoadListener {
	BalanceCallback(AccountManager manager) {
		this.accountManager = manager;
	}

	@Override
	public final void textLoaded(String text) {
		// Unlike the other callbacks this starts true. It is cleared by a result other than 1, a
		// parse error or a null reply. The balance is read from "data" even when result is not 1,
		// so a failing reply that carries data still reports its balance alongside isok false.
		boolean isok = true;
		int balance = 0;
		DeviceUtils.log("e", "AccountManager", "getAccountBalance resp: " + text);

		if (text != null) {
			try {
				JSONObject balanceObject = new JSONObject(text);
				int resultcode = balanceObject.getInt("result");
				if (resultcode != 1) {
					isok = false;
				}
				JSONObject dataObject = balanceObject.getJSONObject("data");
				balance = dataObject.getInt("balance");
			} catch (JSONException e) {
				e.printStackTrace();
				isok = false;
			}
		} else {
			isok = false;
			accountManager.errorState = 3;
		}
		// A null reply sets errorState 3 but sends no message, since balanceGot takes none.
		for (int i = 0; i < accountManager.payListeners.size(); i++) {
			if (accountManager.payListeners.get(i) != null) {
				accountManager.payListeners.get(i).balanceGot(isok,
						balance);
			}
		}
	}

	final AccountManager accountManager;
}
