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
	public final void textLoaded(String paramString) {
		boolean isok = true;
		int balance = 0;
		DeviceUtils.log("e", "AccountManager", new StringBuilder().append("getAccountBalance resp: ")
				.append(paramString).toString());

		if (paramString != null) {
			try {
				JSONObject balanceObject = new JSONObject(paramString);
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
		for (int i = 0; i < accountManager.payListeners.size(); i++) {
			if (accountManager.payListeners.get(i) != null) {
				((PayListener) accountManager.payListeners.get(i)).balanceGot(isok,
						balance);
			}
		}
	}

	final AccountManager accountManager;
}
