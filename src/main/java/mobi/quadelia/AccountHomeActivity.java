/*
 * Drives the game center's account screens from AccountManager's shared instance: clicks turn
 * field contents into manager requests, and the manager's answers come back through the listener
 * methods, which update the message line or close the screen. The SDKLogin extra picks the login
 * layout or the user-center layout at creation. Only the fields of the chosen layout are looked
 * up, so the other layout's fields stay null. The activity registers as login and account listener
 * in onCreate, removes itself in onDestroy, and passes itself directly as the protect listener.
 */
package mobi.quadelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mobi.quadelia.account.AccountListener;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.LoginListener;
import mobi.quadelia.account.ProtectListener;

/**
 * The game center's account screen: with the "SDKLogin" extra, the login screen (log in,
 * register, cancel); without it, the user center (nickname, password, pay password, password
 * protection).
 */
public class AccountHomeActivity extends Activity implements LoginListener, AccountListener,
		ProtectListener {
	AccountManager accountManager;
	boolean sdkLogin;
	EditText userName;
	EditText password;
	TextView message;
	EditText nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountManager = AccountManager.getInstance(this);
		accountManager.addLoginListener(this);
		accountManager.addAccountListener(this);
		sdkLogin = getIntent().getBooleanExtra("SDKLogin", false);
		if (sdkLogin) {
			showLogin();
		} else {
			showUserCenter();
		}
	}

	private void showLogin() {
		setContentView(R.layout.j7_account_login);
		userName = (EditText) findViewById(R.id.j7_user_name);
		password = (EditText) findViewById(R.id.j7_password);
		message = (TextView) findViewById(R.id.j7_message);
		// Prefills the account name saved by the last successful login.
		userName.setText(accountManager.getSavedUserName());
		findViewById(R.id.j7_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					// The name is trimmed, but the password is sent exactly as typed.
					accountManager.login(name(), password.getText().toString());
				}
			}
		});
		findViewById(R.id.j7_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					// A successful registration logs in at once with the same two fields, through
					// registerResult.
					accountManager.register(name(), password.getText().toString());
				}
			}
		});
		findViewById(R.id.j7_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelLogin();
			}
		});
	}

	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	private void onClick(int id, View.OnClickListener listener) {
		findViewById(id).setOnClickListener(listener);
	}

	private void showUserCenter() {
		setContentView(R.layout.j7_account_center);
		message = (TextView) findViewById(R.id.j7_message);
		nickName = (EditText) findViewById(R.id.j7_nickname);
		((TextView) findViewById(R.id.j7_account)).setText("帐号: " + accountManager.getUserName());
		nickName.setText(accountManager.getNickName());
		onClick(R.id.j7_edit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountManager.editAccount(text(R.id.j7_nickname));
			}
		});
		onClick(R.id.j7_change_pwd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 0 is the login password in AccountManager.changePassword; while the change
				// is locked, the answer arrives through pwdChangeResult and no request is sent.
				accountManager.changePassword(0, text(R.id.j7_old_pwd), text(R.id.j7_new_pwd));
			}
		});
		onClick(R.id.j7_set_pay_pwd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old-password field doubles as the login password that confirms the new pay
				// password.
				accountManager.setChargePassword(text(R.id.j7_old_pwd), text(R.id.j7_pay_pwd));
			}
		});
		onClick(R.id.j7_protect, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen becomes the manager's single protect listener and replaces any
				// earlier one.
				accountManager.protect(text(R.id.j7_question), text(R.id.j7_answer),
						AccountHomeActivity.this);
			}
		});
		onClick(R.id.j7_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private String name() {
		return userName.getText().toString().trim();
	}

	private boolean checkInput() {
		// Only emptiness is checked: a name of blanks counts as empty after trimming, but a
		// password of blanks does not.
		if (name().length() == 0 || password.getText().length() == 0) {
			message.setText("请输入帐号和密码");
			return false;
		}
		message.setText("");
		return true;
	}

	// 用户取消登录, 由 J7GameCenter.background 报告给游戏
	private void cancelLogin() {
		// Writes to the same egame_preference file that AccountManager uses, and commit writes
		// synchronously before the screen closes.
		getSharedPreferences("egame_preference", MODE_PRIVATE).edit().putBoolean("Cancel", true).commit();
		finish();
	}

	@Override
	public void onBackPressed() {
		// On the login screen back counts as a cancel; in the user center it only closes the
		// screen.
		if (sdkLogin) {
			cancelLogin();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		accountManager.removeLoginListener(this);
		accountManager.removeAccountListener(this);
		super.onDestroy();
	}

	@Override
	public void login(boolean success, String userId) {
		if (success) {
			finish();
		} else {
			// AccountManager stores the login message before it calls any listener, so this shows
			// the reason for this failure.
			message.setText(accountManager.getLoginMessage());
		}
	}

	@Override
	public void logout(boolean success) {
	}

	@Override
	public void registerResult(boolean success, String msg) {
		if (success) {
			// Logs in with the name and password just registered, and a successful login then
			// finishes this screen.
			accountManager.login(name(), password.getText().toString());
		} else {
			message.setText(msg);
		}
	}

	@Override
	public void editResult(boolean success) {
		if (success) {
			// Stores the new nickname, which editAccount already set on the manager, in the
			// preferences.
			accountManager.saveAccount();
		} else {
			// Shows the manager's nickname again so the field does not keep the rejected name.
			nickName.setText(accountManager.getNickName());
		}
		message.setText(success ? "资料修改成功" : "资料修改失败");
	}

	@Override
	public void pwdChangeResult(boolean success, String msg) {
		message.setText(success ? "密码修改成功" : msg);
	}

	@Override
	public void chargePwdResult(boolean success, String msg) {
		message.setText(success ? "支付密码设置成功" : msg);
	}

	@Override
	public void protectResult(boolean success, String msg) {
		// The server's message is shown for success and failure alike.
		message.setText(msg);
	}
}
