package mobi.quadelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mobi.quadelia.account.AccountListener;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.LoginListener;

/**
 * The game center's account screen: with the "SDKLogin" extra, the login screen (log in,
 * register, cancel).
 */
public class AccountHomeActivity extends Activity implements LoginListener, AccountListener {
	AccountManager accountManager;
	EditText userName;
	EditText password;
	TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountManager = AccountManager.getInstance(this);
		accountManager.addLoginListener(this);
		accountManager.addAccountListener(this);
		setContentView(R.layout.j7_account_login);
		userName = (EditText) findViewById(R.id.j7_user_name);
		password = (EditText) findViewById(R.id.j7_password);
		message = (TextView) findViewById(R.id.j7_message);
		userName.setText(accountManager.getSavedUserName());
		findViewById(R.id.j7_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					accountManager.login(name(), password.getText().toString());
				}
			}
		});
		findViewById(R.id.j7_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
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

	private String name() {
		return userName.getText().toString().trim();
	}

	private boolean checkInput() {
		if (name().length() == 0 || password.getText().length() == 0) {
			message.setText("请输入帐号和密码");
			return false;
		}
		message.setText("");
		return true;
	}

	// 用户取消登录, 由 J7GameCenter.background 报告给游戏
	private void cancelLogin() {
		getSharedPreferences("egame_preference", MODE_PRIVATE).edit().putBoolean("Cancel", true).commit();
		finish();
	}

	@Override
	public void onBackPressed() {
		cancelLogin();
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
			message.setText(accountManager.getLoginMessage());
		}
	}

	@Override
	public void logout(boolean success) {
	}

	@Override
	public void registerResult(boolean success, String msg) {
		if (success) {
			accountManager.login(name(), password.getText().toString());
		} else {
			message.setText(msg);
		}
	}

	@Override
	public void editResult(boolean success) {
	}

	@Override
	public void pwdChangeResult(boolean success, String msg) {
	}

	@Override
	public void chargePwdResult(boolean success, String msg) {
	}
}
