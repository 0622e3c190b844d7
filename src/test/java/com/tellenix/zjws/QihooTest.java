/*
 * Tests the game's 360 (qihoo) build: with batch id 200001 the game center names the platform
 * qihoo and starts ContainerActivity with function code 1 for login. Each test rebuilds the
 * started intent as a real activity and drives it: typing a 360 name and clicking login, or
 * pressing back. The server account alice decides the outcome: if its qihooUser is set, the 360
 * login lands in the game as alice; if not, AccountBindActivity asks for alice's password first.
 * The game field is set by login360 and then read by the tests, so login360 must run first.
 */
package com.tellenix.zjws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoopay.insdk.activity.ContainerActivity;
import com.tellenix.zjws.joy7.Joy7Utils;

import mobi.quadelia.AccountBindActivity;
import mobi.quadelia.R;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7GameCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class QihooTest extends AppTestBase {
	/**
	 * Set by login360 or by a test's own launch, and read afterwards by started and inGame.
	 */
	private SgActivity game;

	/** Starts the 360 build and logs in to 360 as qhplayer. */
	private void login360() throws Exception {
		// The batch id must be set before launch, because the platform name checked below is read
		// from the launched game.
		setBatchId("200001");
		game = launch().get();
		assertEquals("qihoo", J7GameCenter.getInstance().getPlatformName(game));
		Intent intent = started(game);
		assertEquals(1, intent.getIntExtra("function_code", 0));
		// Robolectric records started intents but does not run them, so the 360 screen is built
		// here from the captured intent.
		ContainerActivity qihoo = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
		qihoo.userName.setText("qhplayer");
		// ContainerActivity answers its callback only for a non-empty trimmed name; qhplayer
		// becomes the authorization code qh-qhplayer.
		qihoo.login.performClick();
	}

	private StandInServer.Account alice() {
		// Registers alice on the server with password secret; the bind test types that password.
		StandInServer.Account alice = new StandInServer.Account(20001, "alice", "secret");
		server.accounts.put("alice", alice);
		return alice;
	}

	@Test
	public void boundQihooUserLogsIntoTheGame() throws Exception {
		// Binding alice to the 360 name before login lets the qhplayer login resolve straight to
		// alice, with no bind screen.
		alice().qihooUser = "qhplayer";
		login360();
		assertEquals("alice", inGame(game).name());
	}

	@Test
	public void cancelOn360LoginClosesTheApp() throws Exception {
		setBatchId("200001");
		game = launch().get();
		// Back on the 360 screen sends error_code -1 to the callback; the game must close and show
		// the login-error toast.
		Robolectric.buildActivity(ContainerActivity.class, started(game)).setup().get().onBackPressed();
		// The closing happens after the callback, so the test polls rather than asserting at once.
		await(game::isFinishing);
		assertEquals("登录错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unboundQihooUserBindsAnAccountAndLogsIn() throws Exception {
		StandInServer.Account alice = alice();
		login360();
		Intent intent = started(game);
		assertEquals(AccountBindActivity.class.getName(), intent.getComponent().getClassName());
		AccountBindActivity bind = Robolectric.buildActivity(AccountBindActivity.class, intent).setup().get();
		((EditText) bind.findViewById(R.id.j7_user_name)).setText("alice");
		((EditText) bind.findViewById(R.id.j7_password)).setText("wrong");
		bind.findViewById(R.id.j7_bind).performClick();
		TextView message = (TextView) bind.findViewById(R.id.j7_message);
		// A wrong password keeps the bind screen open and shows the error text, so the second try
		// on the same activity is valid.
		await(() -> message.getText().toString().equals("帐号或密码错误"));
		((EditText) bind.findViewById(R.id.j7_password)).setText("secret");
		bind.findViewById(R.id.j7_bind).performClick();
		assertEquals("alice", inGame(game).name());
		// A successful bind writes the 360 name onto alice's server account.
		assertEquals("qhplayer", alice.qihooUser);
		assertTrue(bind.isFinishing());
	}

	@Test
	public void qihooPayAnswersUnpaidUnlessTheConfigSendsItToTheCashier() throws Exception {
		alice().qihooUser = "qhplayer";
		login360();
		String token = inGame(game).token();
		// The one-element array lets the anonymous recorder write a result that the lambda below
		// reads.
		String[] result = new String[1];
		IPlatformReturn recorder = new IPlatformReturn() {
			public void onReturnWithOk(Bundle bundle) {
				result[0] = "ok";
			}

			public void onReturnWithCancel() {
			}

			public void onReturnWithError(String error) {
				result[0] = error;
			}
		};
		// With 10 and 100 as arguments, the intent below carries amount "1000" and function code
		// 2.
		Joy7Utils.pay(game, token, 10, 100, "100元宝", recorder);
		Intent intent = started(game);
		assertEquals(2, intent.getIntExtra("function_code", 0));
		assertEquals("1000", intent.getStringExtra("amount"));
		// For any function code other than 1, ContainerActivity answers error_code -1 at once and
		// finishes, which the game reports as 购买失败.
		Robolectric.buildActivity(ContainerActivity.class, intent).setup();
		await(() -> result[0] != null);
		assertEquals("购买失败", result[0]);

		// With isPay360 set to "1", the same pay call starts DummyActivity instead of the 360
		// screen.
		setConfig("isPay360", "1");
		Joy7Utils.pay(game, token, 10, 100, "100元宝", recorder);
		assertEquals(DummyActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
