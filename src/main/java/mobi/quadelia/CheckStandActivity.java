/*
 * Shows the order's product from the intent extras, asks AccountManager for the balance and, on a
 * click, pays the order with the typed pay password. Answers arrive through the PayListener
 * methods: balanceGot fills the balance line, and payResult closes the screen on success or shows
 * the server's message otherwise. The listener is added before getBalance is called, so the
 * balance answer has somewhere to go.
 */
package mobi.quadelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.PayListener;

/**
 * The cashier: shows the product of the order (the intent's extras) and the balance, and pays
 * the order with the balance. J7GameCenter, a pay listener too, tells the game the result.
 */
public class CheckStandActivity extends Activity implements PayListener {
	AccountManager accountManager;
	TextView balance;
	TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_check_stand);
		accountManager = AccountManager.getInstance(this);
		accountManager.addPayListener(this);
		balance = (TextView) findViewById(R.id.j7_balance);
		message = (TextView) findViewById(R.id.j7_message);
		// A missing price reads as 0, and that 0 is both shown and paid.
		final int price = getIntent().getIntExtra("productPrice", 0);
		((TextView) findViewById(R.id.j7_product_name)).setText(getIntent().getStringExtra("productName"));
		((TextView) findViewById(R.id.j7_product_desc)).setText(getIntent().getStringExtra("productDesc"));
		((TextView) findViewById(R.id.j7_product_price)).setText("价格: " + price);
		findViewById(R.id.j7_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message.setText("正在支付...");
				// The order serial and product id are read from the intent at each click; missing
				// ones are sent as null and 0.
				accountManager.pay(getIntent().getStringExtra("orderSerial"),
						getIntent().getIntExtra("productId", 0), price,
						((TextView) findViewById(R.id.j7_pay_pwd)).getText().toString());
			}
		});
		accountManager.getBalance();
	}

	@Override
	protected void onDestroy() {
		accountManager.removePayListener(this);
		super.onDestroy();
	}

	@Override
	public void balanceGot(boolean success, int balance) {
		this.balance.setText(success ? "余额: " + balance : "余额查询失败");
	}

	@Override
	public void payResult(boolean success, int balance, String msg) {
		if (success) {
			finish();
		} else {
			message.setText(msg);
		}
	}

	@Override
	public void chargeResult(boolean charged, int balance, String msg) {
	}

	@Override
	public void alipay(String msg, String orderInfo, String sign, String orderId) {
	}
}
