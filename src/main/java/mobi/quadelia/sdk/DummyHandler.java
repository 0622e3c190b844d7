package mobi.quadelia.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.sdk.uc.UCUtils;

/**
 * Runs the API that DummyActivity posts (the message code). Once an API has started a screen,
 * apiExecuted is set, so that DummyActivity reports to the game center when it is resumed.
 */
final class DummyHandler extends Handler {
	private final DummyActivity activity;

	DummyHandler(DummyActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		J7GameCenter gameCenter = activity.gameCenter;
		// The game center's callbacks go on through this DummyActivity.
		gameCenter.setActivity(activity);
		// The screen APIs open their screen when logged in, switching account when logged out.
		boolean loggedIn = AccountManager.getInstance(activity.getApplicationContext()).isLoggedIn();
		switch (msg.what) {
		case 0:
			// A UC build logs in through the UC SDK.
			if (J7Control.getInstance(activity).isUC()) {
				UCUtils.getInstance(activity).loginUC();
			} else {
				gameCenter.doLogin(activity);
			}
			break;
		case 1:
			gameCenter.doSwitchAccount(activity);
			activity.apiExecuted = !loggedIn;
			break;
		case 2:
		case 3:
		case 4:
			gameCenter.doEnterCenter(activity, msg.what);
			activity.apiExecuted = loggedIn;
			break;
		case 5:
			gameCenter.doEnterPay(activity);
			activity.apiExecuted = loggedIn;
			break;
		case 8:
			gameCenter.doEnterGameIntroduce(activity);
			activity.apiExecuted = loggedIn;
			break;
		case 6:
			gameCenter.doLogout(activity);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
