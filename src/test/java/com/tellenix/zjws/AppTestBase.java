/*
 * Gives each Robolectric test a fresh app. Before every test it clears the app's singletons and
 * static counters, writes the game server's version file into a temporary folder and starts
 * StandInServer on that folder. After every test it stops the server and undoes config changes.
 * The helpers drive the launch flow in order: launch starts SgActivity, dummy waits for the
 * DummyActivity it starts, inGame waits for the game's web view, and loggedInGame chains these
 * with a saved account.
 */
package com.tellenix.zjws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.sdk.DummyActivity;
import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.sdk.J7Control;
import mobi.quadelia.sdk.qihoo.QihooUtils;
import mobi.quadelia.util.DeviceUtils;
import mobi.quadelia.sdk.uc.UCUtils;

import com.nd.channel.NDChannel;

import org.apache.cordova.AudioHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, with the singletons of the app
 * made new for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected StandInServer server;
	protected Application app;
	protected Path gameRoot;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Each listed class keeps its instance in a static field of its own type. Nulling every
		// such field means no instance from an earlier test is reused through it.
		for (Class<?> type : new Class<?>[] { J7GameCenter.class, AccountManager.class, J7Control.class,
				QihooUtils.class, UCUtils.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		AudioHandler.s_Instance = null;
		NDChannel.uploadedProductId = 0;
		gameRoot = folder.newFolder("game").toPath();
		setGameVersion("1.1.21");
		server = new StandInServer(gameRoot).start();
	}

	@After
	public void stopServer() {
		server.stop();
		// Each undo added by setConfig runs in the order it was added, putting the earlier value
		// back.
		restore.forEach(Runnable::run);
	}

	/** Makes this a 360 or UC build by its batch id. */
	protected void setBatchId(String batchId) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
				.metaData.putString("J7_BATCHID", batchId);
	}

	/** Sets a setting of config.properties for this test. */
	protected void setConfig(String key, String value) throws Exception {
		// Called first so that the lazily loaded Properties exists before the field is read by
		// reflection.
		DeviceUtils.getConfig(key);
		Field field = DeviceUtils.class.getDeclaredField("config");
		field.setAccessible(true);
		Properties config = (Properties) field.get(null);
		String old = config.getProperty(key);
		config.setProperty(key, value);
		// The shared Properties object is changed in place, so the new value holds for the rest of
		// this test and the old one is put back in stopServer.
		restore.add(() -> config.setProperty(key, old));
	}

	private final List<Runnable> restore = new ArrayList<Runnable>();

	/** The game server's ver.txt; null removes it. */
	protected void setGameVersion(String version) throws Exception {
		Path file = gameRoot.resolve("version/ver.txt");
		Files.createDirectories(file.getParent());
		if (version == null) {
			Files.deleteIfExists(file);
		} else {
			Files.writeString(file, version);
		}
	}

	/** Runs the main looper until condition holds, while the app's requests go on. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Ten-second limit. Sleeping 20 ms between checks lets the app's background request
		// threads progress, while idle runs whatever they posted to the main looper.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected void savedAccount(String name, String pwd) {
		// Registers the account on the server as user 20001 and saves the same name and password
		// in the app's preferences. That saved pair is what lets a launch log in without the login
		// screen.
		server.accounts.put(name, new StandInServer.Account(20001, name, pwd));
		app.getSharedPreferences("egame_preference", 0).edit().putString("userName", name)
				.putString("pwd", pwd).commit();
	}

	/** The next activity that activity starts, waiting for the app's requests. */
	protected static Intent started(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started intent is seen
		// once and a later call waits for the next one.
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static ActivityController<DummyActivity> dummy(Activity from) throws InterruptedException {
		Intent intent = started(from);
		assertEquals(DummyActivity.class.getName(), intent.getComponent().getClassName());
		// setup takes the DummyActivity through create, start and resume.
		return Robolectric.buildActivity(DummyActivity.class, intent).setup();
	}

	protected static SgActivity.NdValue inGame(SgActivity game) throws InterruptedException {
		await(() -> game.appView != null);
		// The game's page must be the bundled index.html. The nd object returned is the JavaScript
		// interface from which the tests read the login the game received.
		assertEquals("file:///android_asset/www/index.html", shadowOf(game.appView).getLastLoadedUrl());
		return (SgActivity.NdValue) shadowOf(game.appView).getJavascriptInterface("nd");
	}

	/** The game, logged in with a saved account. */
	protected SgActivity loggedInGame() throws InterruptedException {
		savedAccount("alice", "secret");
		SgActivity game = launch().get();
		dummy(game);
		inGame(game);
		return game;
	}

	protected ActivityController<SgActivity> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SgActivity.class, intent).setup();
	}
}
