/*
 * Handles a password-change reply using the pwdType and newPwd values staged in "egame_preference"
 * beforehand. Failures are counted in PWDFailed; at five it stamps PWDTime and resets the counter.
 * Success clears both values and, for type 0, saves the new password. errorState becomes 3 for a
 * null reply, 5 for a failure below the limit and 6 at it. Each non-null account listener then
 * gets pwdChangeResult(isok, msg).
 */
package mobi.quadelia.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class PwdChangeCallback implements TextLoadListener {
	
	PwdChangeCallback(AccountManager manager) {
		this.accountManager = manager;
	}

	@Override
	public final void textLoaded(String text) {
		boolean isok = false;
		String newPsw = "";
		String msg = "";
		int type = -1;
		DeviceUtils.log("e", "AccountManager", "accountPWDChange resp: " + text);
		SharedPreferences sp = accountManager.context.getSharedPreferences("egame_preference",
				Context.MODE_PRIVATE);
		
		if (text != null) {
			try {
				JSONObject resObject = new JSONObject(text);
				int resultcode = resObject.getInt("result");  
				switch (resultcode) {
				case 1:
					isok = true;
					break;
				case 0:
					msg = resObject.getString("msg");
					break;
				default:
					break;
				}
				// The staged values are read and removed once result parses, whether or not the
				// change succeeded, so a failed type 0 attempt discards the pending password.
				type = sp.getInt("pwdType", -1);
				if (type == 0) {
					newPsw = sp.getString("newPwd", "");
					sp.edit().remove("newPwd").commit();
					sp.edit().remove("pwdType").commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isok = false;
			msg = accountManager.context.getString(DeviceUtils.getResId(accountManager.context, "j7_network_error", "string"));
		}
		
		if (text == null) {
			accountManager.errorState = 3;
		} else if (isok == false) {
			// Example: a stored count of 4 becomes 5, which reaches the limit. PWDTime gets the
			// current time in seconds, the counter is removed and errorState becomes 6. Counts 1
			// to 4 give errorState 5. A parse error with non-null text also lands here as a
			// failure.
			int pwdFailed = sp.getInt("PWDFailed", 0);
			sp.edit().putInt("PWDFailed", ++pwdFailed).commit();
			if (pwdFailed >= 5) {
				sp.edit().putLong("PWDTime", new Date().getTime() / 1000L).commit();
				sp.edit().remove("PWDFailed").commit();
				accountManager.errorState = 6;
			} else if (pwdFailed < 5) {
				accountManager.errorState = 5;
			} else {
				accountManager.errorState = 3;
			}
		} else {
			sp.edit().remove("PWDFailed").commit();
			sp.edit().remove("PWDTime").commit();
			if (type == 0) {	// 改密码
				// The new password is saved twice, under "pwd" and under a key equal to the
				// current userName.
				sp.edit().putString("pwd", newPsw).commit();
				sp.edit().putString(accountManager.userName, newPsw).commit();
			}
		}
		
		for (int i = 0; i < accountManager.accountListeners.size(); i++) {
			if (accountManager.accountListeners.get(i) != null)
				accountManager.accountListeners.get(i)
						.pwdChangeResult(isok, msg);
		}
	}

	final AccountManager accountManager;
}
