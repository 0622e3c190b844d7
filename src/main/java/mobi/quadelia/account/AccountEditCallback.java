/*
 * Handles the server reply to an account edit. Only an integer "result" of 1 counts as success. On
 * any other outcome it puts the sex, photo, nickname and photo URL on the shared AccountManager
 * back to the copies in the "egame_preference" store. It then calls editResult on every non-null
 * account listener.
 */
package mobi.quadelia.account;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountEditCallback implements TextLoadListener {
	
	AccountEditCallback(AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	@Override
	public final void textLoaded(String text) {
		// A null reply or a JSONException, such as a missing "result" key, leaves isok false and
		// so leads to the rollback below.
		boolean isok = false;
		DeviceUtils.log("e", "AccountManager", "accountEdit resp: " + text);

		// 编辑用户信息
		if (text != null) {
			try {
				JSONObject jObject = new JSONObject(text);
				int resultCode = jObject.getInt("result");
				if (resultCode == 1) {
					isok = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 失败回滚
		if(isok == false) {
			// The rollback replaces the in-memory fields with the stored copies. An absent key
			// gives 0 for the ints and "" for the strings.
			SharedPreferences sp = accountManager.context.getSharedPreferences("egame_preference",
					Context.MODE_PRIVATE);
			accountManager.sex = sp.getInt("sex", 0);
			accountManager.photo = sp.getInt("photo", 0);
			accountManager.nickName = sp.getString("nickName", "");
			accountManager.photoUrl = sp.getString("photoUrl", "");
		}

		// Null entries are skipped, so a listener slot may hold null without breaking the
		// notification loop.
		for (int i = 0; i < accountManager.accountListeners.size(); i++) {
			if (accountManager.accountListeners.get(i) != null)
				accountManager.accountListeners.get(i).editResult(isok);
		}
	}
	
	final AccountManager accountManager;
}
