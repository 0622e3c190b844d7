/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt): init
 * succeeds when it has the game's ids, login signs the stand-in player in with a new session id,
 * pay takes no payment and answers unpaid, logout and exit end the session.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

public class UCGameSDK {
	public static final String PLAYER = "uc_player";
	// 未支付
	public static final int PAY_UNPAID = -500;

	private static final UCGameSDK sdk = new UCGameSDK();

	private UCOrientation orientation = UCOrientation.PORTRAIT;
	private UCCallbackListener<String> logoutNotifyListener;
	private boolean initialized = false;
	private String sid = null;

	public static UCGameSDK defaultSDK() {
		return sdk;
	}

	private static void check(Object listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		logoutNotifyListener = listener;
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void initSDK(Context context, UCLogLevel level, boolean debugMode, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		initialized = info.getCpId() > 0 && info.getGameId() > 0;
		listener.callback(initialized ? 0 : -100, initialized ? "初始化成功" : "初始化失败");
	}

	/**
	 * Unlike the UC SDK, which shows its own login screen, this stub signs in at once, making a
	 * new session id from PLAYER and a random UUID.
	 */
	public void login(Context context, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		if (!initialized) {
			listener.callback(-10, "未初始化");
			return;
		}
		sid = PLAYER + "-" + UUID.randomUUID();
		listener.callback(0, "登录成功");
	}

	public void login(Context context, UCCallbackListener<String> listener, IGameUserLogin hook,
			String gameName) throws UCCallbackListenerNullException {
		login(context, listener);
	}

	public String getSid() {
		return sid;
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
	}

	/**
	 * Shows no cashier; always answers PAY_UNPAID with a null order, unlike the UC SDK's payment
	 * screen.
	 */
	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		listener.callback(PAY_UNPAID, null);
	}

	public void logout() throws UCCallbackListenerNullException {
		check(logoutNotifyListener);
		sid = null;
		logoutNotifyListener.callback(0, "用户已退出");
	}

	public void exitSDK() {
		sid = null;
		initialized = false;
	}
}
