/*
 * Tests the game's UC build: batch id 300001 makes the game center name the platform uc. UCGameSDK
 * then signs in its player uc_player with a random session id, with no screen to drive. The shared
 * recorder keeps only successful answers in result, so a wait on result ends only on success. The
 * tests cover login, the unpaid answer to pay, switching account and exit.
 */
package com.tellenix.zjws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.uc.gamesdk.UCGameSDK;

import com.tellenix.zjws.joy7.Joy7Utils;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7GameCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UCTest extends AppTestBase {
	/**
	 * Written only by onReturnWithOk; cancels and errors leave it null.
	 */
	private final Bundle[] result = new Bundle[1];
	private final IPlatformReturn recorder = new IPlatformReturn() {
		public void onReturnWithOk(Bundle bundle) {
			result[0] = bundle;
		}

		public void onReturnWithCancel() {
		}

		public void onReturnWithError(String error) {
		}
	};

	/** Starts the UC build; the login closes the game center's DummyActivity, not the game. */
	private SgActivity loginUC() throws Exception {
		setBatchId("300001");
		SgActivity game = launch().get();
		// The login runs inside the game center's DummyActivity, which is built here from the
		// game's started intent.
		DummyActivity dummy = dummy(game).get();
		assertEquals("uc", J7GameCenter.getInstance().getPlatformName(game));
		assertEquals("uc_player", inGame(game).name());
		assertTrue(dummy.isFinishing());
		assertFalse(game.isFinishing());
		return game;
	}

	@Test
	public void ucLoginGivesTheGameTheUcPlayer() throws Exception {
		loginUC();
		// Logging in through UC creates a server account named after the UC player.
		assertTrue(server.accounts.containsKey("uc_player"));
	}

	@Test
	public void ucPayAnswersUnpaidToTheSdkServer() throws Exception {
		SgActivity game = loginUC();
		Joy7Utils.pay(game, inGame(game).token(), 10, 100, "100元宝", recorder);
		// UCGameSDK.pay answers PAY_UNPAID and takes no payment; the test waits until a log line
		// tagged "text" contains "reject".
		await(() -> ShadowLog.getLogsForTag("text").stream().anyMatch(l -> l.msg.contains("reject")));
	}

	@Test
	public void switchAccountLogsInAgainAndExitLeavesUc() throws Exception {
		SgActivity game = loginUC();
		String firstSid = UCGameSDK.defaultSDK().getSid();
		Joy7Utils.changeAccount(game, recorder);
		await(() -> result[0] != null);
		assertEquals("uc_player", result[0].getString("name"));
		// Each UCGameSDK login makes a new random session id, so a second login changes the sid
		// while the name stays uc_player.
		assertFalse(firstSid.equals(UCGameSDK.defaultSDK().getSid()));
		assertFalse(game.isFinishing());

		Joy7Utils.exit(game);
		// Exit logs out of the account manager, and exitSDK clears the sid and the initialized
		// flag.
		assertFalse(AccountManager.getInstance(app).isLoggedIn());
		assertNull(UCGameSDK.defaultSDK().getSid());
	}
}
