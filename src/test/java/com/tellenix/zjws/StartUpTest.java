/*
 * Tests the game's start-up: the no-network error, copying assets when ver.ini is not 1.0.16, and
 * the version check's three outcomes (maintenance, update, login). It also tests loading the page
 * without platform login, the video screen and pausing audio on stop, and finding a launcher
 * shortcut by title. Each test configures the environment inherited from AppTestBase (network,
 * files, game version, content providers) before launch, because start-up reads it once. Dialogs
 * and started intents are then taken from Robolectric's shadows.
 */
package com.tellenix.zjws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import mobi.quadelia.sdk.DummyActivity;

import org.apache.cordova.AudioHandler;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class StartUpTest extends AppTestBase {
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the button's handler posted, so the assertions that
		// follow see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the version check's answer: a showing dialog with this title. */
	private static AlertDialog dialog(String title) throws InterruptedException {
		// The array lets the polling lambda keep the dialog it found.
		AlertDialog[] dialog = new AlertDialog[1];
		// Matching the title matters when one test launches several times: the maintenance dialog
		// from an earlier launch is still the latest until the update dialog replaces it.
		await(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing()
				&& title.equals(shadowOf(dialog[0]).getTitle().toString()));
		return dialog[0];
	}

	@Test
	public void noNetworkShowsErrorAndItsButtonClosesTheApp() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both mobile and wifi info leaves the connectivity manager with no network,
		// which the game detects at launch.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		SgActivity activity = launch().get();
		AlertDialog dialog = dialog("错误提示");
		assertEquals("请检查网络是否正常！", shadowOf(dialog).getMessage().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void assetsAreCopiedUnlessTheFilesAreAtVersion1016() throws Exception {
		File dir = app.getFilesDir();
		launch();
		// The first launch writes ver.ini as 1.0.16 and copies index.html from the assets.
		assertEquals("1.0.16", Utils.readFileData(new File(dir, "ver.ini").getPath()));
		assertTrue(Utils.readFileData(new File(dir, "index.html").getPath()).contains("<html>"));

		Files.writeString(new File(dir, "index.html").toPath(), "updated page");
		launch();
		// When ver.ini already reads 1.0.16, a relaunch leaves the edited page in place.
		assertEquals("updated page", Utils.readFileData(new File(dir, "index.html").getPath()));

		// Any other version, here 1.0.15, makes the next launch copy the assets again, overwriting
		// the edited page.
		Files.writeString(new File(dir, "ver.ini").toPath(), "1.0.15");
		launch();
		assertTrue(Utils.readFileData(new File(dir, "index.html").getPath()).contains("<html>"));
	}

	@Test
	public void versionCheckMaintenanceUpdateOrLogin() throws Exception {
		// A null game version from the server gives the maintenance dialog.
		setGameVersion(null);
		launch();
		dialog("维护提示");

		setGameVersion("1.1.22");
		SgActivity activity = launch().get();
		AlertDialog update = dialog("更新提示");
		// The update dialog lists the server's version as its first item.
		assertEquals("最新版本：1.1.22", shadowOf(update).getItems()[0].toString());
		// The negative button restarts SgActivity and leaves the dialog usable, so the positive
		// button can be clicked next.
		click(update, DialogInterface.BUTTON_NEGATIVE);
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(SgActivity.class.getName(), relaunch.getComponent().getClassName());
		click(update, DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the client download URL in a browser intent and finishes the
		// game.
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://client.example", download.getDataString());
		assertTrue(activity.isFinishing());

		// Version 1.1.21 gets neither dialog, so start-up goes on to platform login through
		// DummyActivity.
		setGameVersion("1.1.21");
		synchronized (server) {
			// The screen comes up while the server is slow to answer; login follows the answer.
			activity = launch().get();
		}
		assertEquals(DummyActivity.class.getName(), started(activity).getComponent().getClassName());
	}

	@Test
	public void normalInGameLoadsTheGameWithoutPlatformLogin() throws Exception {
		setGameVersion(null);
		SgActivity activity = launch().get();
		// normalInGame loads the bundled www/index.html directly and registers no "nd" JavaScript
		// interface.
		activity.normalInGame();
		assertEquals("file:///android_asset/www/index.html", shadowOf(activity.appView).getLastLoadedUrl());
		assertNull(shadowOf(activity.appView).getJavascriptInterface("nd"));
	}

	@Test
	public void videoPlaysAndClosesAndStoppingInBackgroundPausesAudio() throws Exception {
		setGameVersion(null);
		ActivityController<SgActivity> controller = launch();
		SgActivity activity = controller.get();
		Bundle args = new Bundle();
		args.putString("url", "file:///sdcard/intro.mp4");
		// pushVideoActivity passes the url from the bundle on to the started VideoActivity.
		activity.pushVideoActivity(args);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals("file:///sdcard/intro.mp4", play.getStringExtra("url"));
		ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class, play).setup();
		VideoView view = video.get().videoView;
		assertEquals("file:///sdcard/intro.mp4", shadowOf(view).getVideoURIString());
		assertTrue(view.isPlaying());
		activity.popVideoActivity();
		// popVideoActivity closes the video through a new intent to the running VideoActivity, so
		// the intent is delivered with newIntent rather than by building a new activity.
		video.newIntent(shadowOf(activity).getNextStartedActivity());
		assertTrue(video.get().isFinishing());

		activity.joy7InGame(null);
		DataSource source = DataSource.toDataSource("file:///sdcard/bgm.mp3");
		// ShadowMediaPlayer only prepares sources it knows; this one lasts 60000 ms and has no
		// preparation delay, so prepare and start succeed at once.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("file:///sdcard/bgm.mp3");
		player.prepare();
		player.start();
		// The AudioHandler constructor sets s_Instance, so an AudioHandler must exist by this
		// line; the player is registered under the id bgm.
		AudioHandler.s_Instance.players.put("bgm", player);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// With no running processes reported, the stop below takes the path for an app in the
		// background, the case the test name says pauses audio.
		shadowOf(am).setProcesses(Collections.emptyList());
		controller.pause().stop();
		// AudioHandler.pauseAllPlayingAudio pauses every player that is playing, so bgm must now
		// be stopped.
		assertFalse(player.isPlaying());
	}

	/**
	 * Stands in for the launcher's favorites table under the launcher2 authority. query reads
	 * args[0] without checking it, so a caller must pass at least one selection argument. It
	 * returns a title row only for 真姬无双, which hasShortcutIcon must therefore pass as the app's
	 * title.
	 */
	public static class LauncherFavorites extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "title" });
			if ("真姬无双".equals(args[0])) {
				cursor.addRow(new Object[] { args[0] });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void shortcutIconIsFoundByTheAppsTitle() {
		// With no provider registered for the launcher authority, the lookup finds no shortcut.
		assertFalse(SgActivity.hasShortcutIcon(app));
		Robolectric.setupContentProvider(LauncherFavorites.class, "com.android.launcher2.settings");
		assertTrue(SgActivity.hasShortcutIcon(app));
	}
}
