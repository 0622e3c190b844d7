/*
 * Stand-in for the device: starts the stand-in server, launches the app's MAIN/LAUNCHER
 * activity under Robolectric and prints what the screen then shows (a dialog, the next activity
 * started, or the page that the WebView loaded). Run by `mvn -q test-compile exec:exec`; the
 * game.root property names the game server's folder (default stubs/game).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;

import org.apache.cordova.DroidGap;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		StandInServer server = new StandInServer(Paths.get(System.getProperty("game.root", "stubs/game"))).start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			System.out.println("launching " + intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// The version check answers on a background thread; the screen shows its result later.
			AlertDialog dialog = null;
			Intent started = null;
			for (long end = System.currentTimeMillis() + 10000; dialog == null && started == null
					&& System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				started = shadowOf(activity).getNextStartedActivity();
			}
			if (dialog != null && dialog.isShowing()) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
				if (dialog.getListView() != null) {
					for (CharSequence item : shadowOf(dialog).getItems()) {
						System.out.println("  " + item);
					}
				}
			} else if (started != null) {
				System.out.println("started: " + started.getComponent().getClassName());
			} else if (activity instanceof DroidGap && ((DroidGap) activity).appView != null) {
				System.out.println("page: " + shadowOf(((DroidGap) activity).appView).getLastLoadedUrl());
			} else {
				System.out.println("nothing shown");
			}
		} finally {
			server.stop();
		}
	}
}
