/*
 * Takes a name and password and asks AccountManager to bind the pending 360 user to that account,
 * and the outcome comes back through manualAccountBind. On success the game center takes over and
 * finishes the login; on failure the server's message is shown. The screen is a bind listener only
 * between onCreate and onDestroy.
 */
package mobi.quadelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.quadelia.account.AccountBindListener;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.sdk.J7GameCenter;

/**
 * Binds the 360 user who has just logged in to an account (name and password), then finishes
 * the login through J7GameCenter.doBindLogin.
 */
public class AccountBindActivity extends Activity implements AccountBindListener {
	AccountManager accountManager;
	TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_account_bind);
		accountManager = AccountManager.getInstance(this);
		accountManager.addBindListener(this);
		message = (TextView) findViewById(R.id.j7_message);
		findViewById(R.id.j7_bind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, the password as well as the name.
				accountManager.accountBind(text(R.id.j7_user_name), text(R.id.j7_password));
			}
		});
	}

	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	@Override
	protected void onDestroy() {
		accountManager.removeBindListener(this);
		super.onDestroy();
	}

	/**
	 * This screen ignores the results of loginByAuthCode.
	 */
	@Override
	public void accountBind(boolean binded, String msg, boolean showConfirm) {
	}

	@Override
	public void manualAccountBind(boolean binded, String msg) {
		if (binded) {
			// doBindLogin finishes the game center's activity: this screen.
			J7GameCenter.getInstance().setActivity(this);
			J7GameCenter.getInstance().doBindLogin(this);
		} else {
			message.setText(msg);
		}
	}
}
