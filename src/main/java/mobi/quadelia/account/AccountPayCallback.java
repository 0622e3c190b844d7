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
	public final void textLoaded(String paramString) {
		boolean isok = false;
		String paymsg = "";
		int balance = 0;
		DeviceUtils.log("e", "AccountManager", new StringBuilder().append("accountPay resp: ")
				.append(paramString).toString());

		if (paramString != null) {
			try {
				JSONObject jObject = new JSONObject(paramString);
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
			accountManager.errorState = 3;
			paymsg = accountManager.context.getResources().getString(
					DeviceUtils.getResId(accountManager.context, "j7_network_error", "string"));
		}

		for (int i = 0; i < accountManager.payListeners.size(); i++) {
			if (accountManager.payListeners.get(i) != null)
				((PayListener) accountManager.payListeners.get(i)).payResult(isok, balance, paymsg);
		}
	}

	final AccountManager accountManager;
}
