/*
 * Holds one logged-in session against the SDK server and turns each account or pay action into a
 * request, whose answer is parsed by data, updates the fields and is passed to listeners. The
 * request method builds each call from a method name and name/value pairs, and most calls carry
 * the token that loggedIn stores and logout clears. Login results reach listeners through
 * loginFinished, 360 binding results reach the bind listeners, version results reach the
 * middleware listeners, and most other requests hand their answer to a callback class that is
 * given this instance. Profile fields and the saved name and password live in the egame_preference
 * preferences, which startLogin reads back.
 */
package mobi.quadelia.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.net.TextRequest;
import mobi.quadelia.util.DeviceUtils;
import mobi.quadelia.util.SdkSetup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's account on the SDK server: login, the saved account, the account's requests and
 * the listeners that get their results. One instance, on the application context.
 */
public final class AccountManager {
	// 修改密码失败5次后锁定的秒数
	static final long PWD_LOCK_SECONDS = 30 * 60;

	/**
	 * Created on the first getInstance call and never replaced, so every caller shares the same
	 * session and listener lists.
	 */
	private static AccountManager instance = null;

	final Context context;
	/**
	 * Package-private, unlike the lists below, so other classes of this package can read them; add
	 * keeps each listener at most once in a list.
	 */
	final List<AccountListener> accountListeners = new ArrayList<AccountListener>();
	final List<PayListener> payListeners = new ArrayList<PayListener>();
	final List<OrderInfoListener> orderInfoListeners = new ArrayList<OrderInfoListener>();
	private final List<LoginListener> loginListeners = new ArrayList<LoginListener>();
	private final List<MiddlewareListener> middlewareListeners = new ArrayList<MiddlewareListener>();
	private final List<AccountBindListener> bindListeners = new ArrayList<AccountBindListener>();
	/**
	 * Each call to protect replaces it.
	 */
	ProtectListener protectListener;

	/**
	 * Filled by loggedIn from the server's answer; until then it is 0, and loginFinished reports
	 * it even for a failed login.
	 */
	int userId;
	String userName;
	String nickName = "";
	int sex;
	int photo;
	String photoUrl = "";
	String accessToken;
	String refreshToken;
	// 3 网络错误, 5 密码错误, 6 密码错误次数过多
	int errorState;
	/**
	 * isLoggedIn treats any non-null value as a live session; loggedIn sets it and logout clears
	 * it.
	 */
	private String token;
	private String upgradeMessage = "";
	private String upgradeUrl = "";
	private String loginMessage = "";
	/**
	 * Kept from an unbound loginByAuthCode answer and sent by accountBind; it is null until then.
	 */
	private String qihooAuthCode;

	private AccountManager(Context context) {
		this.context = context;
	}

	public static AccountManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, never an activity's, so the shared instance holds no
			// screen alive.
			instance = new AccountManager(context.getApplicationContext());
		}
		return instance;
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences("egame_preference", Context.MODE_PRIVATE);
	}

	/**
	 * A listener already in the list is ignored, so adding it twice never doubles a callback.
	 */
	private static <T> void add(List<T> listeners, T listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addAccountListener(AccountListener listener) {
		add(accountListeners, listener);
	}

	public void removeAccountListener(AccountListener listener) {
		accountListeners.remove(listener);
	}

	public void addPayListener(PayListener listener) {
		add(payListeners, listener);
	}

	public void removePayListener(PayListener listener) {
		payListeners.remove(listener);
	}

	public void addLoginListener(LoginListener listener) {
		add(loginListeners, listener);
	}

	public void removeLoginListener(LoginListener listener) {
		loginListeners.remove(listener);
	}

	public void addMiddlewareListener(MiddlewareListener listener) {
		add(middlewareListeners, listener);
	}

	public void removeMiddlewareListener(MiddlewareListener listener) {
		middlewareListeners.remove(listener);
	}

	public void addBindListener(AccountBindListener listener) {
		add(bindListeners, listener);
	}

	public void removeBindListener(AccountBindListener listener) {
		bindListeners.remove(listener);
	}

	public void registerListener(OrderInfoListener listener) {
		add(orderInfoListeners, listener);
	}

	public void unregisterListener(OrderInfoListener listener) {
		orderInfoListeners.remove(listener);
	}

	public boolean isLoggedIn() {
		return token != null;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getToken() {
		return token;
	}

	public String getUpgradeMessage() {
		return upgradeMessage;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	// 上次登录失败的原因
	public String getLoginMessage() {
		return loginMessage;
	}

	// 已保存的帐号
	public String getSavedUserName() {
		return preferences().getString("userName", "");
	}

	/**
	 * String.valueOf turns null into the text null, so a missing value is sent as that text; the
	 * failure branch cannot run, because every Java platform supports UTF-8.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Sends method with the name/value pairs to the SDK server; the answer goes to listener.
	 */
	private void request(String baseUrl, String method, TextLoadListener listener, Object... params) {
		// Example: method changePwd with params token, t, type, 0 yields baseUrl +
		// method=changePwd&token=t&type=0; names are appended as given, and only the values are
		// URL-encoded.
		StringBuilder url = new StringBuilder(baseUrl).append("method=").append(method);
		// Walks params in pairs, and an odd last element has no value and is skipped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(encode(String.valueOf(params[i + 1])));
		}
		TextRequest textRequest = TextRequest.create(context, url.toString());
		textRequest.setLoadingEnabled(false);
		textRequest.setLoadListener(listener);
	}

	private void accountRequest(String method, TextLoadListener listener, Object... params) {
		request(SdkSetup.ACCOUNT_URL, method, listener, params);
	}

	private void payRequest(String method, TextLoadListener listener, Object... params) {
		request(SdkSetup.PAY_URL, method, listener, params);
	}

	/**
	 * The "data" of a result-1 answer, or null; msg[0] gets the server's or the network's message.
	 */
	private JSONObject data(String text, String[] msg) {
		// Starts from the network-error text, so a null or unparsable answer still leaves a
		// message for the caller.
		msg[0] = context.getString(DeviceUtils.getResId(context, "j7_network_error", "string"));
		// A null text means no answer arrived, hence state 3.
		if (text == null) {
			errorState = 3;
			return null;
		}
		try {
			JSONObject answer = new JSONObject(text);
			// From here on msg holds the server's msg, empty when absent, even when result is not
			// 1 or is missing and the catch returns null.
			msg[0] = answer.optString("msg", "");
			// A result of 1 without a data object also gives null, which every caller reads as
			// failure.
			return answer.getInt("result") == 1 ? answer.optJSONObject("data") : null;
		} catch (JSONException e) {
			return null;
		}
	}

	// 检查版本, 结果交给中间件监听
	public void checkVersion() {
		accountRequest("version", new TextLoadListener() {
			@Override
			public void textLoaded(String text) {
				// The message is unused; a failed check leaves both flags at 0 and keeps the
				// earlier upgrade text and url.
				JSONObject data = data(text, new String[1]);
				String needUpgrade = "0";
				String forceUpgrade = "0";
				if (data != null) {
					needUpgrade = DeviceUtils.getJsonString(data, "needUpgrade");
					forceUpgrade = DeviceUtils.getJsonString(data, "forceUpgrade");
					upgradeMessage = DeviceUtils.getJsonString(data, "message");
					upgradeUrl = DeviceUtils.getJsonString(data, "url");
				}
				// Iterates over a copy, so a listener can remove itself in its callback without
				// breaking the loop; the other broadcasts use the same pattern.
				for (MiddlewareListener listener : new ArrayList<MiddlewareListener>(middlewareListeners)) {
					listener.versionChecked(needUpgrade, upgradeMessage, upgradeUrl, forceUpgrade);
				}
			}
		}, "appId", DeviceUtils.getConfig("appId"), "batchId", DeviceUtils.getBatchId(context),
				"versionCode", versionCode());
	}

	private int versionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 when the package cannot be found.
			return 0;
		}
	}

	/**
	 * Logs in with the saved account; without one, the login fails at once.
	 */
	public void startLogin() {
		// saveAccount writes the userName key and login writes the pwd key.
		String savedName = preferences().getString("userName", "");
		String savedPwd = preferences().getString("pwd", "");
		if (savedName.length() == 0 || savedPwd.length() == 0) {
			// The message is empty, so loginMessage becomes an empty string and listeners get
			// userId as it stands, which is 0 before any login.
			loginFinished(false, "");
		} else {
			login(savedName, savedPwd);
		}
	}

	public void login(String name, final String pwd) {
		accountRequest("login", new TextLoadListener() {
			@Override
			public void textLoaded(String text) {
				String[] msg = new String[1];
				JSONObject data = data(text, msg);
				if (data != null) {
					// loggedIn runs first, so the userName used below and the profile listeners
					// read belong to the new account.
					loggedIn(data);
					// Stored only after a successful login, so a wrong password never replaces the
					// one startLogin uses.
					preferences().edit().putString("pwd", pwd).putString(userName, pwd).commit();
				}
				// A null data covers network, parse and server failures alike, and msg[0] holds
				// the text to show for each.
				loginFinished(data != null, msg[0]);
			}
		}, "userName", name, "pwd", pwd);
	}

	public void register(String name, String pwd) {
		accountRequest("register", new AccountRegisterCallback(this), "userName", name, "pwd", pwd);
	}

	/**
	 * Takes the session and profile of a login answer, and saves the account.
	 */
	private void loggedIn(JSONObject data) {
		token = DeviceUtils.getJsonString(data, "token");
		userId = DeviceUtils.getJsonInt(data, "userId");
		userName = DeviceUtils.getJsonString(data, "userName");
		nickName = DeviceUtils.getJsonString(data, "nickName");
		sex = DeviceUtils.getJsonInt(data, "sex");
		photo = DeviceUtils.getJsonInt(data, "photo");
		photoUrl = DeviceUtils.getJsonString(data, "photoUrl");
		// Saving here keeps the stored name in step with each login, so getSavedUserName and
		// startLogin use the latest account.
		saveAccount();
	}

	// 保存帐号资料, 资料修改失败时从这里回滚
	public void saveAccount() {
		preferences().edit().putString("userName", userName).putString("nickName", nickName)
				.putInt("sex", sex).putInt("photo", photo).putString("photoUrl", photoUrl).commit();
	}

	/**
	 * Tells the login listeners; a middleware listener that is not one of them gets
	 * middlewareLogin instead, so that each listener hears of a login once.
	 */
	private void loginFinished(boolean success, String msg) {
		// Set before any listener runs, because a login screen reads getLoginMessage inside its
		// login callback.
		loginMessage = msg;
		// The contains check below uses this copy, so a listener that is both kinds is told
		// through login only.
		List<LoginListener> listeners = new ArrayList<LoginListener>(loginListeners);
		for (LoginListener listener : listeners) {
			listener.login(success, String.valueOf(userId));
		}
		for (MiddlewareListener listener : new ArrayList<MiddlewareListener>(middlewareListeners)) {
			if (!listeners.contains(listener)) {
				listener.middlewareLogin(success, msg);
			}
		}
	}

	/**
	 * Ends the session at once; the server's answer reaches the login listeners later.
	 */
	public void logout() {
		// The old token is kept for the request because the field is cleared first, so isLoggedIn
		// is already false before the server answers.
		String oldToken = token;
		token = null;
		accessToken = null;
		refreshToken = null;
		accountRequest("logout", new TextLoadListener() {
			@Override
			public void textLoaded(String text) {
				for (LoginListener listener : new ArrayList<LoginListener>(loginListeners)) {
					// true only means that an answer arrived, whatever it says.
					listener.logout(text != null);
				}
			}
		}, "token", oldToken);
	}

	// 修改资料, 失败时 AccountEditCallback 回滚到已保存的资料
	public void editAccount(String nickName) {
		// Set before the request, so getNickName already returns the new name while the request is
		// pending.
		this.nickName = nickName;
		accountRequest("edit", new AccountEditCallback(this), "token", token, "nickName", nickName,
				"sex", sex, "photo", photo, "photoUrl", photoUrl);
	}

	/**
	 * Changes the login (type 0) or pay (type 1) password. After 5 failures it is locked for
	 * PWD_LOCK_SECONDS, and the listeners are told at once.
	 */
	public void changePassword(int type, String oldPwd, String newPwd) {
		SharedPreferences sp = preferences();
		// Seconds left on the lock. Example: a PWDTime written 600 s ago gives 1800 - 600 = 1200
		// s, shown as 1200/60 + 1 = 21 minutes; with no PWDTime the default 0 makes the value
		// hugely negative, so there is no lock.
		long lockedFor = sp.getLong("PWDTime", 0) + PWD_LOCK_SECONDS - new Date().getTime() / 1000L;
		if (lockedFor > 0) {
			errorState = 6;
			for (AccountListener listener : new ArrayList<AccountListener>(accountListeners)) {
				// The + 1 rounds up, so even a few seconds left read as 1 minute.
				listener.pwdChangeResult(false, "密码错误次数过多，请" + (lockedFor / 60 + 1) + "分钟后再试");
			}
			return;
		}
		sp.edit().putInt("pwdType", type).putString("newPwd", newPwd).commit();
		accountRequest("changePwd", new PwdChangeCallback(this), "token", token, "type", type,
				"oldPwd", oldPwd, "newPwd", newPwd);
	}

	// 设置游戏币支付密码, 以登录密码确认
	public void setChargePassword(String pwd, String payPwd) {
		accountRequest("chargePwd", new ChargePwdCallback(this), "token", token, "pwd", pwd, "payPwd", payPwd);
	}

	// 密码保护
	public void protect(String question, String answer, ProtectListener listener) {
		protectListener = listener;
		accountRequest("protect", new ProtectCallback(this), "token", token, "question", question,
				"answer", answer);
	}

	public void getBalance() {
		payRequest("balance", new BalanceCallback(this), "token", token);
	}

	// 用游戏币余额支付订单
	public void pay(String orderId, int productId, int price, String payPwd) {
		payRequest("pay", new AccountPayCallback(this), "token", token, "orderId", orderId,
				"productId", productId, "price", price, "payPwd", payPwd);
	}

	// 充值卡充值
	public void charge(String cardNo, String cardPwd, int amount) {
		payRequest("charge", new ChargeCallback(this), "token", token, "cardNo", cardNo,
				"cardPwd", cardPwd, "amount", amount);
	}

	// 支付宝充值订单
	public void alipay(int amount) {
		// The order id is made here rather than by the server, and it goes to both the request and
		// the callback.
		String orderId = java.util.UUID.randomUUID().toString();
		payRequest("alipay", new AlipayCallback(this, orderId), "token", token, "orderId", orderId,
				"amount", amount);
	}

	/**
	 * 360: logs in with the code that 360's login gave. A 360 user bound to an account is logged
	 * in; an unbound one is asked to bind (showConfirm).
	 */
	public void loginByAuthCode(final String authCode, String appKey) {
		accountRequest("loginByAuthCode", new TextLoadListener() {
			@Override
			public void textLoaded(String text) {
				String[] msg = new String[1];
				JSONObject data = data(text, msg);
				// A bound result needs both a result-1 answer and binded equal to 1 in its data.
				boolean binded = data != null && data.optInt("binded") == 1;
				if (binded) {
					loggedIn(data);
				} else if (data != null) {
					qihooAuthCode = authCode;
				}
				for (AccountBindListener listener : new ArrayList<AccountBindListener>(bindListeners)) {
					// showConfirm is true for bound and unbound answers alike and false only on
					// failure; login listeners are not told here.
					listener.accountBind(binded, msg[0], data != null);
				}
			}
		}, "code", authCode, "appKey", appKey);
	}

	/**
	 * 360: binds the 360 user of the last loginByAuthCode to the account name/pwd and logs in.
	 */
	public void accountBind(String name, String pwd) {
		accountRequest("accountBind", new TextLoadListener() {
			@Override
			public void textLoaded(String text) {
				String[] msg = new String[1];
				JSONObject data = data(text, msg);
				if (data != null) {
					loggedIn(data);
				}
				for (AccountBindListener listener : new ArrayList<AccountBindListener>(bindListeners)) {
					listener.manualAccountBind(data != null, msg[0]);
				}
			}
		}, "code", qihooAuthCode, "userName", name, "pwd", pwd);
	}

	public void startQihooPay(int productId, int price, String orderId, String description, String appKey) {
		payRequest("startQihooPay", new QihooOrderCallback(this), "token", token, "productId", productId,
				"price", price, "orderId", orderId, "description", description, "appKey", appKey);
	}

	// UC: 用UC的会话登录
	public void loginWithUcSid(String sid) {
		accountRequest("loginWithUcSid", new TextLoadListener() {
			@Override
			public void textLoaded(String text) {
				String[] msg = new String[1];
				JSONObject data = data(text, msg);
				if (data != null) {
					loggedIn(data);
				}
				// Unlike login, no password is stored, though loggedIn still saves the account's
				// name.
				loginFinished(data != null, msg[0]);
			}
		}, "sid", sid);
	}

	// UC的会话失效, 本地会话随之结束
	public void onUcSessionExpired() {
		// Clears the session fields at once, and login listeners hear the result when the server
		// answers.
		logout();
	}

	public void startUcPay(int productId, int price, String orderId, String description) {
		// The order id comes from the caller here, as in startQihooPay, unlike alipay.
		payRequest("startUcPay", new UcOrderCallback(this), "token", token, "productId", productId,
				"price", price, "orderId", orderId, "description", description);
	}
}
