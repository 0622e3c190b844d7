/*
 * On result 1 it records isPayPwd in "egame_preference". On 0 it passes on the server msg. A null
 * reply sets errorState 3 but, unlike most callbacks here, leaves msg empty rather than loading
 * network-error text. Each non-null account listener then gets chargePwdResult(isok, msg).
 */
package mobi.quadelia.account;

import android.content.Context;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ChargePwdCallback implements TextLoadListener {
	
	ChargePwdCallback(AccountManager manager) {
		this.accountManager = manager;
	}

	@Override
	public final void textLoaded(String text) {
		boolean isok = false;
		String msg = "";
		DeviceUtils.log("e", "AccountManager", "accountChargePWD resp: " + text);

		// 设置游戏币操作密码
		if (text != null) {
			try {
				JSONObject jObject = new JSONObject(text);
				int resultCode = jObject.getInt("result");
				switch (resultCode) {
				case 1:
					isok = true;
					// The stored value is resultCode, which is always 1 inside this case.
					accountManager.context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE).edit()
							.putInt("isPayPwd", resultCode).commit();
					break;
				case 0:
					msg = jObject.getString("msg");
					break;
				default:

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isok = false;
			accountManager.errorState = 3;
		}
		for (int i = 0; i < accountManager.accountListeners.size(); i++) {
			if (accountManager.accountListeners.get(i) != null)
				accountManager.accountListeners.get(i).chargePwdResult(isok, msg);
		}
	}
	
	final AccountManager accountManager;
}
