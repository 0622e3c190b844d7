/*
 * Exercises the login flow from launch. SgActivity starts a DummyActivity, which either logs in
 * with the saved account or opens AccountHomeActivity, and the game's web view appears only after
 * a successful login. The tests cover registering on first start, silent login with a saved
 * account, nickname versus token, a failing session check, a wrong password, cancelling, switching
 * account, exit and logout, and login without the prompt.
 */
package com.tellenix.zjws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.tellenix.zjws.joy7.Joy7Utils;

import mobi.quadelia.AccountHomeActivity;
import mobi.quadelia.R;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.LoginListener;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7GameCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

public class LoginTest extends AppTestBase {
	/**
	 * Waits for the login screen the DummyActivity starts, checks that it was opened for the SDK
	 * login, then builds it.
	 */
	private static AccountHomeActivity loginScreen(Activity dummy) throws InterruptedException {
		Intent intent = started(dummy);
		assertEquals(AccountHomeActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("SDKLogin", false));
		return Robolectric.buildActivity(AccountHomeActivity.class, intent).setup().get();
	}

	private static void enter(AccountHomeActivity screen, String name, String pwd, int button) {
		((EditText) screen.findViewById(R.id.j7_user_name)).setText(name);
		((EditText) screen.findViewById(R.id.j7_password)).setText(pwd);
		// Whether this registers or logs in depends on the button id passed.
		screen.findViewById(button).performClick();
	}

	@Test
	public void firstStartRegistersOnTheLoginScreenAndLoadsTheGameOnce() throws Exception {
		SgActivity game = launch().get();
		DummyActivity dummy = dummy(game).get();
		AccountHomeActivity screen = loginScreen(dummy);
		enter(screen, "alice", "secret", R.id.j7_register);
		SgActivity.NdValue nd = inGame(game);
		assertTrue(screen.isFinishing());
		assertTrue(dummy.isFinishing());
		int uid = AccountManager.getInstance(app).getUserId();
		assertEquals("joy7", nd.source());
		assertNotNull(nd.token());
		assertEquals(String.valueOf(uid), nd.uin());
		assertEquals("alice", nd.name());
		// Counting every shown toast, not just the latest one, checks that the success message
		// appeared exactly once, that is, the game was loaded only once.
		assertEquals(1, shadowOf(app).getShownToasts().stream()
				.filter(t -> "登录成功".equals(ReflectionHelpers.getField(shadowOf(t), "text"))).count());
	}

	@Test
	public void nextStartLogsInWithTheSavedAccountWithoutAScreen() throws Exception {
		savedAccount("alice", "secret");
		SgActivity game = launch().get();
		DummyActivity dummy = dummy(game).get();
		assertEquals("alice", inGame(game).name());
		// Logging in with the saved account opens no screen from the DummyActivity.
		assertNull(shadowOf(dummy).getNextStartedActivity());
	}

	@Test
	public void nicknameFromAuthGoesToTheGameInsteadOfTheToken() throws Exception {
		savedAccount("alice", "secret");
		server.accounts.get("alice").nickName = "小乔";
		SgActivity game = launch().get();
		dummy(game);
		SgActivity.NdValue nd = inGame(game);
		assertEquals("小乔", nd.nickname());
		// When the server has a nickname, the game gets it and no token.
		assertNull(nd.token());
	}

	@Test
	public void sessionCheckThatFailsClosesTheAppWithAnError() throws Exception {
		savedAccount("alice", "secret");
		// The network drops once the SDK login has answered, before the game server's session check.
		AccountManager.getInstance(app).addLoginListener(new LoginListener() {
			public void login(boolean success, String userId) {
				server.stop();
			}

			public void logout(boolean success) {
			}
		});
		SgActivity game = launch().get();
		dummy(game);
		await(game::isFinishing);
		assertEquals("登录错误", ShadowToast.getTextOfLatestToast());
		// No web view means the game was never loaded.
		assertNull(game.appView);
	}

	@Test
	public void wrongPasswordKeepsTheLoginScreenAndSaysWhy() throws Exception {
		server.accounts.put("alice", new StandInServer.Account(20001, "alice", "secret"));
		SgActivity game = launch().get();
		DummyActivity dummy = dummy(game).get();
		AccountHomeActivity screen = loginScreen(dummy);
		enter(screen, "alice", "wrong", R.id.j7_login);
		// A failed login makes the DummyActivity open the login screen again, while the first
		// screen stays open and shows the reason.
		Intent again = started(dummy);
		assertEquals(AccountHomeActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("帐号或密码错误", ((TextView) screen.findViewById(R.id.j7_message)).getText().toString());
		assertFalse(screen.isFinishing());
		assertNull(game.appView);
	}

	@Test
	public void cancelOnTheLoginScreenClosesTheApp() throws Exception {
		SgActivity game = launch().get();
		ActivityController<DummyActivity> dummy = dummy(game);
		AccountHomeActivity screen = loginScreen(dummy.get());
		screen.findViewById(R.id.j7_cancel).performClick();
		assertTrue(screen.isFinishing());
		// The cancel is reported only once the DummyActivity is resumed, and the game then
		// finishes.
		dummy.pause().resume();
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}

	@Test
	public void switchAccountExitAndLogout() throws Exception {
		savedAccount("alice", "secret");
		server.accounts.put("bob", new StandInServer.Account(20002, "bob", "pass"));
		SgActivity game = launch().get();
		dummy(game);
		// Kept so the test can check afterwards that the switch ended alice's server session.
		String aliceToken = inGame(game).token();
		Bundle[] switched = new Bundle[1];
		Joy7Utils.changeAccount(game, new IPlatformReturn() {
			public void onReturnWithOk(Bundle bundle) {
				switched[0] = bundle;
			}

			public void onReturnWithCancel() {
			}

			public void onReturnWithError(String error) {
			}
		});
		DummyActivity dummy = dummy(game).get();
		enter(loginScreen(dummy), "bob", "pass", R.id.j7_login);
		await(() -> switched[0] != null);
		assertEquals("bob", switched[0].getString("name"));
		assertTrue(dummy.isFinishing());
		// authSessionId returning null for the old uid and token shows that the server dropped
		// that session.
		assertNull("alice's session ended", Joy7Utils.authSessionId("20001", aliceToken, null));

		AccountManager accounts = AccountManager.getInstance(app);
		String bobToken = accounts.getToken();
		Joy7Utils.exit(game);
		assertFalse(accounts.isLoggedIn());
		// Exit clears the local login at once, but the end of bob's server session is polled with
		// await rather than asserted straight away.
		await(() -> authFails("20002", bobToken));

		// Logs bob in directly through AccountManager, with no screen, so that logout through the
		// game center can be tested.
		accounts.login("bob", "pass");
		await(accounts::isLoggedIn);
		J7GameCenter.getInstance().logout(game);
		DummyActivity logout = dummy(game).get();
		// The DummyActivity started for logout finishes itself after logging out.
		await(logout::isFinishing);
		assertFalse(accounts.isLoggedIn());
		assertFalse(J7GameCenter.getInstance().isLogined(game));
	}

	/**
	 * Only a null answer counts; an exception counts as not yet failed, so await keeps polling.
	 */
	private static boolean authFails(String uin, String token) {
		try {
			return Joy7Utils.authSessionId(uin, token, null) == null;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void withoutThePromptTheSavedAccountLogsInThroughTheMiddleware() throws Exception {
		// With promptId "0", no DummyActivity is started, so the saved account logs in through the
		// middleware and no activity is waiting to be started.
		setConfig("promptId", "0");
		savedAccount("alice", "secret");
		SgActivity game = launch().get();
		assertEquals("alice", inGame(game).name());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
