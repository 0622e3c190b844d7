/*
 * Tests the account center reached from the game with Joy7Utils.gotoUC: the game's started
 * DummyActivity starts AccountHomeActivity, which the tests rebuild and drive by field ids. Each
 * action is a button click whose outcome appears in the j7_message view; the tests read it with
 * clickAndWait, then compare the account that the server holds and the egame_preference values.
 * The cases are editing profile, password, pay password and security question; rolling back a
 * failed edit; locking after five wrong passwords; and network errors, which do not count as wrong
 * passwords.
 */
package com.tellenix.zjws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.tellenix.zjws.joy7.Joy7Utils;

import mobi.quadelia.AccountHomeActivity;
import mobi.quadelia.R;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7GameCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

public class UserCenterTest extends AppTestBase {
	/**
	 * Kept as a controller so the test can pause and resume DummyActivity after the center closes.
	 */
	private ActivityController<DummyActivity> dummy;
	private AccountHomeActivity center;

	private void openUserCenter() throws Exception {
		SgActivity game = loggedInGame();
		Joy7Utils.gotoUC(game);
		dummy = dummy(game);
		// The center is started from DummyActivity, not from the game, so the intent is read from
		// it.
		Intent intent = started(dummy.get());
		assertEquals(AccountHomeActivity.class.getName(), intent.getComponent().getClassName());
		center = Robolectric.buildActivity(AccountHomeActivity.class, intent).setup().get();
	}

	private void enter(int id, String text) {
		((EditText) center.findViewById(id)).setText(text);
	}

	private String clickAndWait(int button) throws InterruptedException {
		TextView message = (TextView) center.findViewById(R.id.j7_message);
		// Clearing the message first stops the wait from passing on the previous answer; two
		// successive 原密码错误 answers would otherwise look the same.
		message.setText("");
		center.findViewById(button).performClick();
		await(() -> message.getText().length() > 0);
		return message.getText().toString();
	}

	@Test
	public void userCenterEditsTheAccountAndReturnsToTheGame() throws Exception {
		openUserCenter();
		// loggedInGame logs in as alice, as the account label checked below shows.
		StandInServer.Account alice = server.accounts.get("alice");
		assertEquals("帐号: alice", ((TextView) center.findViewById(R.id.j7_account)).getText().toString());

		enter(R.id.j7_nickname, "小乔");
		assertEquals("资料修改成功", clickAndWait(R.id.j7_edit));
		assertEquals("小乔", alice.nickName);

		enter(R.id.j7_old_pwd, "secret");
		enter(R.id.j7_new_pwd, "n3w");
		assertEquals("密码修改成功", clickAndWait(R.id.j7_change_pwd));
		assertEquals("n3w", alice.pwd);
		// A changed password is also saved locally under pwd in egame_preference.
		assertEquals("n3w", app.getSharedPreferences("egame_preference", 0).getString("pwd", ""));

		// The old-password field must now hold n3w, since the password was just changed.
		enter(R.id.j7_old_pwd, "n3w");
		enter(R.id.j7_pay_pwd, "8888");
		assertEquals("支付密码设置成功", clickAndWait(R.id.j7_set_pay_pwd));
		assertEquals("8888", alice.payPwd);

		enter(R.id.j7_question, "家乡");
		enter(R.id.j7_answer, "许昌");
		assertEquals(app.getString(R.string.j7_protect_ok), clickAndWait(R.id.j7_protect));
		assertEquals("许昌", alice.answer);

		boolean[] told = new boolean[1];
		J7GameCenter.getInstance().setOnCenterBackground(() -> told[0] = true);
		center.findViewById(R.id.j7_back).performClick();
		assertTrue(center.isFinishing());
		// Pausing and resuming DummyActivity after the center closes fires the background callback
		// and finishes DummyActivity, and it saves Cancel as false.
		dummy.pause().resume();
		assertTrue(told[0]);
		assertTrue(dummy.get().isFinishing());
		assertEquals(false, app.getSharedPreferences("egame_preference", 0).getBoolean("Cancel", true));
	}

	@Test
	public void failedEditRollsBackToTheSavedProfile() throws Exception {
		openUserCenter();
		enter(R.id.j7_nickname, "");
		// An empty nickname is refused.
		assertEquals("资料修改失败", clickAndWait(R.id.j7_edit));
		enter(R.id.j7_nickname, "小乔");
		assertEquals("资料修改成功", clickAndWait(R.id.j7_edit));
		enter(R.id.j7_nickname, "");
		assertEquals("资料修改失败", clickAndWait(R.id.j7_edit));
		// After a refused edit, the account manager and the field go back to the last saved
		// nickname, 小乔, not to the empty text.
		assertEquals("小乔", AccountManager.getInstance(app).getNickName());
		assertEquals("小乔", ((EditText) center.findViewById(R.id.j7_nickname)).getText().toString());
		assertEquals("小乔", server.accounts.get("alice").nickName);
	}

	@Test
	public void fiveWrongPasswordsLockThePasswordChange() throws Exception {
		openUserCenter();
		SharedPreferences sp = app.getSharedPreferences("egame_preference", 0);
		enter(R.id.j7_new_pwd, "n3w");
		// Counts attempts 1 to 5; each wrong old password is refused with 原密码错误.
		for (int i = 1; i <= 5; i++) {
			enter(R.id.j7_old_pwd, "wrong" + i);
			assertEquals("原密码错误", clickAndWait(R.id.j7_change_pwd));
		}
		// The fifth failure stores a nonzero PWDTime, which starts the lock.
		assertTrue(sp.getLong("PWDTime", 0) > 0);
		enter(R.id.j7_old_pwd, "secret");
		// During the lock even the right password is refused, and the server keeps secret.
		assertTrue(clickAndWait(R.id.j7_change_pwd).startsWith("密码错误次数过多"));
		assertEquals("secret", server.accounts.get("alice").pwd);
	}

	@Test
	public void networkErrorsAreNoWrongPasswords() throws Exception {
		openUserCenter();
		enter(R.id.j7_old_pwd, "secret");
		enter(R.id.j7_new_pwd, "n3w");
		// Stopping the server makes every change fail on the network.
		server.stop();
		// Six tries, one more than the five that lock the change, still give the network message,
		// so network failures do not count toward the lock.
		for (int i = 1; i <= 6; i++) {
			assertEquals("网络连接失败，请检查网络设置", clickAndWait(R.id.j7_change_pwd));
		}
	}
}
