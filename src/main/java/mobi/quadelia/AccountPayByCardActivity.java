/*
 * Sends the card number, card password and amount to AccountManager for a card charge, or the
 * amount alone for an alipay order, and shows the manager's message for either answer. Balance and
 * payment results also reach every pay listener, and this screen ignores them.
 */
package mobi.quadelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.PayListener;

/**
 * The charge centre: charges the account with a prepaid card, or asks for an alipay order.
 */
public class AccountPayByCardActivity extends Activity implements PayListener {
	AccountManager accountManager;
	TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_pay_by_card);
		accountManager = AccountManager.getInstance(this);
		accountManager.addPayListener(this);
		message = (TextView) findViewById(R.id.j7_message);
		findViewById(R.id.j7_charge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountManager.charge(text(R.id.j7_card_no), text(R.id.j7_card_pwd), amount());
			}
		});
		findViewById(R.id.j7_alipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountManager.alipay(amount());
			}
		});
	}

	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	/**
	 * Blank, non-numeric or out-of-int text gives 0: for example, 50 gives 50, while 5a or
	 * 99999999999 give 0, and that 0 is sent as it is.
	 */
	private int amount() {
		try {
			return Integer.parseInt(text(R.id.j7_amount));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		accountManager.removePayListener(this);
		super.onDestroy();
	}

	@Override
	public void balanceGot(boolean success, int balance) {
	}

	@Override
	public void payResult(boolean success, int balance, String msg) {
	}

	@Override
	public void chargeResult(boolean charged, int balance, String msg) {
		message.setText(msg);
	}

	@Override
	public void alipay(String msg, String orderInfo, String sign, String orderId) {
		// Only the message is shown; the order info, sign and order id go unused here.
		message.setText(msg);
	}
}
