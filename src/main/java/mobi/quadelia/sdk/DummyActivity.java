/*
 * A transparent, content-free activity that J7GameCenter starts to run one API at a time. On
 * create it asks the shared J7GameCenter for its current API number and either finishes (when the
 * number is -1) or posts that number as a message to its handler. The apiExecuted flag survives
 * recreation through the instance-state bundle. When the flag is true on resume, the activity
 * hands control back with gameCenter.background and finishes. It also owns the login progress
 * dialog that J7GameCenter shows and that back and destroy remove.
 */
package mobi.quadelia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import mobi.quadelia.util.DeviceUtils;

public class DummyActivity extends Activity {

	/**
	 * Receives the API number as the message's what value, because obtainMessage(int) stores it
	 * there.
	 */
	private Handler handler;
	J7GameCenter gameCenter;

	/**
	 * Kept in the saved-state bundle, so a recreated activity still returns to the game center on
	 * its next resume.
	 */
	boolean apiExecuted = false;

	public DummyActivity() {
		handler = new DummyHandler(this);
	}

	public static final int PROGRESS_ID = 1;

	/**
	 * Runs once from onCreate, and again from J7GameCenter's login and logout callbacks after they
	 * move a queued API into currentApi.
	 */
	public void doingApiCall() {
		if (gameCenter.getCurrentApi() == -1) {
			finish();
		} else {
			handler.sendMessage(handler.obtainMessage(gameCenter
					.getCurrentApi()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DeviceUtils.initActivity(this);

		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		setContentView(view);

		gameCenter = J7GameCenter.getInstance();

		// Read here as well as in onRestoreInstanceState, so the flag is already restored before
		// doingApiCall runs below.
		if (savedInstanceState != null) {
			apiExecuted = savedInstanceState.getBoolean("apiExecuted", false);
		}

		doingApiCall();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == PROGRESS_ID) {
			// Shown by J7GameCenter.doLogin through showDialog(PROGRESS_ID).
			return ProgressDialog.show(this, "请稍候", "正在登录...");
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		removeDialog(PROGRESS_ID);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only drops the dialog and consumes the key; the activity stays open.
			removeDialog(PROGRESS_ID);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		apiExecuted = state.getBoolean("apiExecuted");

		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() {
		super.onResume();

		View view = new View(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		setContentView(view);

		if (apiExecuted)
		{
			// Cleared before reporting, so a later resume does not call background a second time.
			apiExecuted = false;
			DeviceUtils.log("e", "dummy", "api:" + this.gameCenter.getCurrentApi());
			gameCenter.background(this);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		state.putBoolean("apiExecuted", apiExecuted);

		super.onSaveInstanceState(state);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
