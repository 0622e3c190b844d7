/*
 * Tests the pay and charge screens with a logged-in game. Joy7Utils.pay opens CheckStandActivity
 * through a DummyActivity, and the outcome reaches the test through the recorder. StandInServer
 * holds the balance and pay password that decide each outcome.
 */
package com.tellenix.zjws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.tellenix.zjws.joy7.Joy7Utils;

import mobi.quadelia.AccountPayByCardActivity;
import mobi.quadelia.CheckStandActivity;
import mobi.quadelia.R;
import mobi.quadelia.sdk.J7GameCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {
	/** What the game's pay route returned: "ok", "cancel" or the error. */
	private final String[] result = new String[1];
	/**
	 * Stores one word per outcome, so a test can await and compare a single value. It is never
	 * cleared automatically, so a test that pays twice resets it itself.
	 */
	private final IPlatformReturn recorder = new IPlatformReturn() {
		public void onReturnWithOk(Bundle bundle) {
			result[0] = "ok";
		}

		public void onReturnWithCancel() {
			result[0] = "cancel";
		}

		public void onReturnWithError(String error) {
			result[0] = error;
		}
	};

	private <T extends Activity> T screen(Activity dummy, Class<T> type) throws InterruptedException {
		Intent intent = started(dummy);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private CheckStandActivity cashier(SgActivity game, int price) throws InterruptedException {
		// Pays with the token the game received at login, as the game itself would.
		String token = ((SgActivity.NdValue) shadowOf(game.appView).getJavascriptInterface("nd")).token();
		Joy7Utils.pay(game, token, price, price * 10, "100元宝", recorder);
		CheckStandActivity cashier = screen(dummy(game).get(), CheckStandActivity.class);
		assertEquals("真姬无双", text(cashier, R.id.j7_product_name));
		assertEquals("100元宝", text(cashier, R.id.j7_product_desc));
		// The price line is built from the same price, so 10 gives "价格: 10".
		assertEquals("价格: " + price, text(cashier, R.id.j7_product_price));
		return cashier;
	}

	@Test
	public void cashierShowsTheOrderAndTheBillingStandInLeavesItUnpaid() throws Exception {
		CheckStandActivity cashier = cashier(loggedInGame(), 10);
		// Waits for the balance fetched from the server, 0 for a new account, before paying.
		await(() -> text(cashier, R.id.j7_balance).equals("余额: 0"));
		cashier.findViewById(R.id.j7_pay).performClick();
		await(() -> result[0] != null);
		// The route's error text is the same as the toast, while the screen's message states the
		// reason.
		assertEquals("购买失败", result[0]);
		assertEquals("余额不足", text(cashier, R.id.j7_message));
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidOrderIsConfirmedByTheGameServer() throws Exception {
		SgActivity game = loggedInGame();
		server.accounts.get("alice").balance = 100;
		server.accounts.get("alice").payPwd = "8888";
		CheckStandActivity cashier = cashier(game, 10);
		((EditText) cashier.findViewById(R.id.j7_pay_pwd)).setText("1234");
		cashier.findViewById(R.id.j7_pay).performClick();
		await(() -> text(cashier, R.id.j7_message).equals("支付密码错误"));
		// Cleared so that the await below sees only the result of the second attempt.
		result[0] = null;
		((EditText) cashier.findViewById(R.id.j7_pay_pwd)).setText("8888");
		cashier.findViewById(R.id.j7_pay).performClick();
		await(() -> "ok".equals(result[0]));
		assertTrue(cashier.isFinishing());
		// The correct pay password takes the price of 10 from the balance of 100, leaving 90, and
		// closes the cashier.
		assertEquals(90, server.accounts.get("alice").balance);
	}

	@Test
	public void priceOfZeroIsRefusedWithoutTheCashier() throws Exception {
		SgActivity game = loggedInGame();
		Joy7Utils.pay(game, "no-token", 0, 0, "免费", recorder);
		// A zero price is answered at once, with no await and no screen started.
		assertEquals("购买失败", result[0]);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void chargeCentreShowsTheBillingStandInsAnswers() throws Exception {
		SgActivity game = loggedInGame();
		J7GameCenter.getInstance().enterAccountCharge(game, 0, null);
		AccountPayByCardActivity centre = screen(dummy(game).get(), AccountPayByCardActivity.class);
		((EditText) centre.findViewById(R.id.j7_card_no)).setText("1234567890");
		((EditText) centre.findViewById(R.id.j7_card_pwd)).setText("0000");
		((EditText) centre.findViewById(R.id.j7_amount)).setText("50");
		centre.findViewById(R.id.j7_charge).performClick();
		await(() -> text(centre, R.id.j7_message).equals("充值卡无效或未到帐"));
		centre.findViewById(R.id.j7_alipay).performClick();
		await(() -> text(centre, R.id.j7_message).equals("支付宝支付未开通"));
		// Neither the card charge nor the alipay button added anything to the balance.
		assertEquals(0, server.accounts.get("alice").balance);
	}
}
