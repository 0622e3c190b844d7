/*
 * Checks the game-center entry points end to end against StandInServer, each time with a logged-in
 * game. The tests cover screens opened through DummyActivity and the report of their closing,
 * refusal of a second screen while one is in progress, the configuration getters and the channel
 * upload switch, and the upgrade dialog's buttons for optional and forced upgrades.
 */
package com.tellenix.zjws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.channel.NDChannel;
import com.tellenix.zjws.joy7.Joy7Utils;

import java.util.List;

import mobi.quadelia.ActivityRecommendsList;
import mobi.quadelia.GameInfoActivity;
import mobi.quadelia.R;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.J7GameCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameCenterTest extends AppTestBase {
	@Test
	public void activityCentreAndGameIntroductionCloseBackToTheGame() throws Exception {
		// Two activities for app 2007, so the list must reach exactly two rows; the second row is
		// the one checked below.
		server.activities.put("2007", List.of("新手礼包", "首充双倍"));
		SgActivity game = loggedInGame();
		J7GameCenter center = J7GameCenter.getInstance();
		int[] closed = new int[1];
		// Counts onCenterBackground calls; each closed screen must add exactly one.
		center.setOnCenterBackground(() -> closed[0]++);

		assertEquals(J7ErrorCode.SUCCESS, center.enterCenter(game, 0));
		ActivityController<DummyActivity> dummy = dummy(game);
		Intent intent = started(dummy.get());
		ActivityRecommendsList list = Robolectric.buildActivity(ActivityRecommendsList.class, intent).setup().get();
		ListView view = (ListView) list.findViewById(R.id.j7_list);
		await(() -> view.getAdapter().getCount() == 2);
		assertEquals("首充双倍", view.getAdapter().getItem(1));
		list.finish();
		// Pausing and resuming the DummyActivity after the screen finishes makes it report the
		// closing, which takes the count from 0 to 1.
		dummy.pause().resume();
		assertEquals(1, closed[0]);

		assertEquals(J7ErrorCode.SUCCESS, center.enterGameIntroduce(game, 2007, "真姬无双", 0));
		dummy = dummy(game);
		intent = started(dummy.get());
		GameInfoActivity info = Robolectric.buildActivity(GameInfoActivity.class, intent).setup().get();
		assertEquals("真姬无双 (ID 2007)", ((TextView) info.findViewById(R.id.j7_game_name)).getText().toString());
		info.finish();
		dummy.pause().resume();
		assertEquals(2, closed[0]);
	}

	@Test
	public void screensAreRefusedWhileAnotherIsOpen() throws Exception {
		SgActivity game = loggedInGame();
		J7GameCenter center = J7GameCenter.getInstance();
		// No DummyActivity has been built yet, so this first request is still in progress and each
		// further screen is refused.
		assertEquals(J7ErrorCode.SUCCESS, center.enterCenter(game, 0));
		assertEquals(J7ErrorCode.ERROR_IN_PROCESS, center.enterUserAccount(game, 0));
		assertEquals(J7ErrorCode.ERROR_IN_PROCESS, center.enterAccountCharge(game, 0, null));
		assertEquals(J7ErrorCode.ERROR_IN_PROCESS, center.enterGameIntroduce(game, 1, "x", 0));
	}

	@Test
	public void configCallsChannelUploadAndForum() throws Exception {
		SgActivity game = loggedInGame();
		J7GameCenter center = J7GameCenter.getInstance();
		assertEquals(2007, center.getAppId());
		assertEquals("真姬无双", center.getAppName());
		assertEquals("100001", center.getBatchId(game, true));
		// Passing true also shows the batch id as a toast.
		assertEquals("100001", ShadowToast.getTextOfLatestToast());
		assertEquals("joy7", center.getPlatformName(game));
		assertTrue(center.isNet());

		center.toClick(game);
		// With isCall91 unset the click uploads nothing, leaving the 0 set in the base class; once
		// it is set to "1", the click uploads product id 1106.
		assertEquals(0, NDChannel.uploadedProductId);
		setConfig("isCall91", "1");
		center.toClick(game);
		assertEquals(1106, NDChannel.uploadedProductId);

		Joy7Utils.gotoBBS(game);
		assertEquals("http://bbs.joy7.cn/forum-70-1.html", shadowOf(game).getNextStartedActivity().getDataString());
	}

	/**
	 * Drives one upgrade prompt. It makes the server report a newer version, waits until
	 * AccountManager holds the upgrade message, shows the dialog as forced or optional, clicks the
	 * given button and returns the latest toast.
	 */
	private String upgrade(SgActivity game, boolean forced, int button) throws Exception {
		server.latestVersionCode = 122;
		J7GameCenter center = J7GameCenter.getInstance();
		center.forceVersionCheck(game);
		AccountManager accounts = AccountManager.getInstance(app);
		await(() -> accounts.getUpgradeMessage().length() > 0);
		center.forceUpgrade(forced);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请更新", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Runs what the click posted, so the toast exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void confirmingTheUpgradeOpensItsPageAndEndsTheGame() throws Exception {
		SgActivity game = loggedInGame();
		assertEquals("登录错误", upgrade(game, false, DialogInterface.BUTTON_POSITIVE));
		assertEquals("http://client.example", shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void cancellingAForcedUpgradeEndsTheGameAnOptionalOneLogsInAgain() throws Exception {
		SgActivity game = loggedInGame();
		// Declining an optional upgrade goes on with the login and keeps the game. Declining the
		// forced one in the same game then ends it.
		assertEquals("登录成功", upgrade(game, false, DialogInterface.BUTTON_NEGATIVE));
		assertFalse(game.isFinishing());
		assertEquals("登录错误", upgrade(game, true, DialogInterface.BUTTON_NEGATIVE));
		assertTrue(game.isFinishing());
	}
}
