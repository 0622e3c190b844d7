package mobi.quadelia.account;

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
	public final void textLoaded(String paramString) {
		String str = "";
		boolean isOK = false;
		DeviceUtils.log("e", "AccountManager", new StringBuilder().append("accountRegister resp: ")
				.append(paramString).toString());

		if (paramString != null) {
			try {
				JSONObject jObject = new JSONObject(paramString);
				int resultCode = jObject.getInt("result");
				switch (resultCode) {
				case 1:
					isOK = true;
					JSONObject dataObject = jObject.getJSONObject("data");
					accountManager.userId = DeviceUtils
							.getJsonInt(dataObject, "userId");
					accountManager.userName = DeviceUtils
							.getJsonString(dataObject, "userName");
					accountManager.context.getSharedPreferences("egame_preference", 0)
							.edit().putString("userName", accountManager.userName).commit();
					break;
				case 0:
					str = jObject.getString("msg");
					break;
				default:

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isOK = false;
			str = accountManager.context.getResources().getString(
					DeviceUtils.getResId(accountManager.context, "j7_network_error", "string"));
		}

		for (int i = 0; i < accountManager.accountListeners.size(); i++) {
			if (accountManager.accountListeners.get(i) != null)
				((AccountListener) accountManager.accountListeners.get(i)).registerResult(isOK, str);
		}

	}

	final AccountManager accountManager;
}
