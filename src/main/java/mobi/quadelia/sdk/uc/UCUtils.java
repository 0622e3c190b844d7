/*
 * Drives the UC game SDK for login, payment and exit, using one shared static instance whose
 * context is replaced on each getInstance call. loginUC calls ucSdkInit, which registers a logout
 * listener, reads numeric cp, game and server ids from string resources, sets the orientation and
 * initializes the SDK. Status 0 then triggers ucSdkLogin, and -100 starts initialization again. A
 * login result of 0 passes the session id to AccountManager, adds the float button and sets
 * isLogin. For payment, payToUC registers this object for order events; UCOrderInfo then calls
 * ucSdkPay or reports failure, and the SDK's payment result is sent to the server with the saved
 * privateData. ucSdkLogin casts the context to Activity, so that context must be an Activity.
 */
package mobi.quadelia.sdk.uc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.OrderInfoListener;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.net.TextRequest;
import mobi.quadelia.util.DeviceUtils;
import mobi.quadelia.util.SdkSetup;
import mobi.quadelia.sdk.J7Control;
import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.J7Order;
import mobi.quadelia.sdk.OnPayProcessListener;
import mobi.quadelia.sdk.qihoo.QihooOrder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UCUtils implements OrderInfoListener {
	private static UCUtils ucUtils = null;

	private OnPayProcessListener payListener;
	private Activity activity;
	/**
	 * Filled by ucSdkPay from the order's private callback and read by payToAppByUCCallBack when
	 * the payment result arrives.
	 */
	private String privateData = "";
	Context context;
	AccountManager accountMng;
	/**
	 * Reset by each ucSdkLogin and set on a successful login; while it is true, a -600 login code
	 * does not report an expired session.
	 */
	boolean isLogin = false;
	private ProgressDialog loginDialog = null;

	public UCUtils(Context context) {
		this.context = context;
	}

	public static UCUtils getInstance(Context context) {
		if (ucUtils == null) {
			ucUtils = new UCUtils(context);
		}
		ucUtils.setContext(context);
		return ucUtils;
	}

	
	/**
	 * Depends on activity, which is assigned only in ucSdkLogin, so it must run after a login has
	 * started; the button is created on the activity's UI thread.
	 */
	final void ucSdkFloatButton(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().createFloatButton(activity,
							new UCCallbackListener<String>() {
								public void callback(int statuscode, String data) {
									// 悬浮按钮状态回调
								}
							});
				} catch (UCCallbackListenerNullException e) {
				}
			}
		});	
	}


	final void ucSdkInit() {
		try {
			// The logout notification is only logged, and no state here changes.
			UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {
				public void callback(int statuscode, String data) {
					Log.e("UCGameSDK", "游戏接收到用户退出通知。" + data);
				}
			});
		} catch (UCCallbackListenerNullException e) {
		}
		try {
			GameParamInfo gpi = new GameParamInfo();
			String cp_id = context.getResources().getString(
					DeviceUtils.getResourceId(context, "j7_cp_id", "string"));
			String game_id = context.getResources().getString(
					DeviceUtils.getResourceId(context, "j7_game_id", "string"));
			String server_id = context.getResources().getString(
					DeviceUtils.getResourceId(context, "j7_server_id", "string"));

			// Integer.parseInt throws on non-numeric resource text, and the catch at the end of
			// this method then skips initSDK entirely.
			gpi.setCpId(Integer.parseInt(cp_id));
			gpi.setGameId(Integer.parseInt(game_id));
			gpi.setServerId(Integer.parseInt(server_id));
			gpi.setFeatureSwitch(new FeatureSwitch(true, true));
			// isOrientation true selects LANDSCAPE; false selects PORTRAIT.
			if(J7Control.getInstance(context).isOrientation()){
				UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
			}else{
				UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
			}
			
			// Passes the application context rather than the current context, so initialization is
			// not tied to one activity.
			UCGameSDK.defaultSDK().initSDK(context.getApplicationContext(), UCLogLevel.DEBUG, UCSdkConfig.debugMode, gpi,
					new UCCallbackListener<String>() {
						public void callback(int statuscode, String data) {
							Log.e("UCGameSDK",
									"UCGameSDK初始化接口返回数据 msg:" + data
											+ ",code:" + statuscode
											+ ",debug:"
											+ UCSdkConfig.debugMode + "\n");
							switch (statuscode) {
							case 0: // 初始化SDK成功
								ucSdkLogin();
								break;
							case -100: // 初始化SDK失败，再次初始化
								// Calling ucSdkInit again re-registers the logout listener,
								// rebuilds GameParamInfo and calls initSDK anew.
								ucSdkInit();
								break;
							default:
								break;
							}
						}
					});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 登录回调
	UCCallbackListener loginCallbackListener = new UCCallbackListener<String>() {
		// Codes other than 0 and -600 are only logged.
		public void callback(int code, String msg) {
			Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:" + "code=" + code + ","
					+ "msg=" + msg);
			if (code == 0) {
				UCGameSDK.defaultSDK().getSid();
				String sid = UCGameSDK.defaultSDK().getSid();
				
				// The session id from the SDK is handed to AccountManager for the app-side login.
				accountMng.loginWithUcSid(sid);
				ucSdkFloatButton();
				isLogin = true;
			} 
			if (code == -600) {
				// A -600 code reports an expired session only if no login has succeeded since the
				// last ucSdkLogin.
				if(!isLogin){
					accountMng.onUcSessionExpired();
				}
			}
		}
	};

	// 老用户登录时使用的钩子
	IGameUserLogin gameUserLoginHook = new IGameUserLogin() {
		public void onCreateUserSuccessed(int i) {
			System.out.println("Create user successfully!");
		}

		public void onSDKExit() {
		}

		public void onSDKInitSuccessed() {
		}

		public void onSwitchAccountErrored(String s) {
			 // A failed account switch logs out, and ucSdkLogout then starts a new login.
			 ucSdkLogout();
		}

		public void onLogined(String s, String s1, String s2, String s3,
				float f, int i, int j, String s4, String s5, String s6) {
		}

		public void onLogouted(int i) {
			// 注销后重新登录
			ucSdkLogin();
		}

		public void onPaymentFailed(String s) {
		}

		public void onPaymentResult(int i, String s, float f, int j, String s1) {
		}

		public void onPaymentUserExit(String s, float f, int i, String s1) {
		}

	};

	private void ucSdkPay(UCOrder order) {

		// The server id comes from the same j7_server_id string resource as initialization and
		// must parse as an integer.
		String server_id = context.getResources().getString(
				DeviceUtils.getResourceId(context, "j7_server_id", "string"));
		PaymentInfo pi = new PaymentInfo();
		pi.setCustomInfo(order.getPrivateCallback());
		pi.setServerId(Integer.parseInt(server_id));
		// getAmount is unboxed here, so it must not be null; the amount is divided by 100, for
		// example 600 becomes 6.0.
		float m = order.getAmount();
		m = m / 100;
		pi.setAmount(m);
		// Saved so the result report can return the same private callback text after the SDK
		// finishes.
		privateData = order.getPrivateCallback();
		// 执行支付流程
		try {
			// The SDK's result arrives at payResultListener.
			UCGameSDK.defaultSDK().pay(context, pi, payResultListener);
		} catch (UCCallbackListenerNullException e) {
		}

	}

	// 支付回调
	private UCCallbackListener payResultListener = new UCCallbackListener<OrderInfo>() {
		public void callback(int statuscode, OrderInfo orderinfo) {
			// Every status except 0 is reported as "1"; the order details on success are only
			// printed.
			String errorCode = "1";
			switch (statuscode) {
			case 0:
				errorCode = "0";
				if (orderinfo != null) {
					String orderid = orderinfo.getOrderId();
					float amount = orderinfo.getOrderAmount();
					int paytype = orderinfo.getPayWay();
					String payway = orderinfo.getPayWayName();
					System.out.print(orderid + "," + amount + "," + paytype
							+ "," + payway);
				}
				break;
			}
			// The server is always told the outcome, and the error message is always empty.
			payToAppByUCCallBack(errorCode, "");
		}
	};

	public void payToAppByUCCallBack(String errorCode, String errorMsg) {
		// Reuses the payToAppByQihooCallBack method name but sends privateData and customType=uc
		// instead of an order id.
		String URL = SdkSetup.PAY_URL + "method="
				+ "payToAppByQihooCallBack"
				+ "&errorCode=" + encodeParam(errorCode)
				+ "&errorMsg=" + encodeParam(errorMsg)
				+ "&privateData=" + encodeParam(privateData)
				+ "&customType=uc";
		TextRequest textRequest = TextRequest.create(context, URL);
		textRequest.setLoadingEnabled(false);
		textRequest.setLoadListener(new TextLoadListener() {
			@Override
			public void textLoaded(String text) {
				// The server's reply is only logged, and the pay listener is not called from here.
				Log.e("text", text);
			}
		});
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns null into the text "null", and the empty fallback is not
			// reached because every Java platform supports UTF-8.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public void payToUC(J7Order jsdkOrder, OnPayProcessListener payListener) {
		accountMng = AccountManager.getInstance(context);
		this.payListener = payListener;
		// Removing the listener before adding it keeps repeated payToUC calls from registering
		// this instance twice; the order then arrives at UCOrderInfo.
		accountMng.unregisterListener(this);
		accountMng.registerListener(this);
		accountMng.startUcPay(jsdkOrder.getProductId(),
				jsdkOrder.getProductPrice(), jsdkOrder.getSerial(),
				jsdkOrder.getDescription());
	}

	public void ucSdkExit() {
		Log.e("UC:", "我真的调用了UCGameSDK.defaultSDK().exitSDK()");
		UCGameSDK.defaultSDK().exitSDK();
	}

	public void ucSdkLogout() {

		try {
			// 注销后重新登录
			UCGameSDK.defaultSDK().logout();
			ucSdkLogin();
		} catch (UCCallbackListenerNullException e) {
		}
	}
	
	public void ucSdkLogin(){
		// Cleared so that a -600 code during this login attempt reports an expired session.
		isLogin = false;
		// The cast runs outside the try, so a non-Activity context throws ClassCastException to
		// the caller.
		activity = (Activity) this.context;
		accountMng = AccountManager.getInstance(context);
		boolean showOldUser = J7Control.getInstance(context).isShowOldUser();
		// The trimmed app_name is used only by the old-user login variant.
		String appName = context
				.getResources()
				.getString(
						DeviceUtils.getResourceId(context, "app_name", "string"))
				.trim();
		try {
			// 登录方式：显示可切换的老用户列表，或直接进入sdk登录界面
			if(showOldUser){//显示老用户
				UCGameSDK.defaultSDK().login(context,
						loginCallbackListener, gameUserLoginHook, appName);
			}else{
				//直接进入sdk登陆界面
				UCGameSDK.defaultSDK().login(context,
						loginCallbackListener);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loginUC() {
		ucSdkInit();
	}

	public void setContext(Context context) {
		// Also called by getInstance, so the most recent caller's context is used for the next
		// login or payment.
		this.context = context;
	}

	@Override
	public void QihooOrderInfo(boolean success, QihooOrder order, String msg) {

	}

	@Override
	public void UCOrderInfo(boolean success, UCOrder order, String msg) {
		if (loginDialog != null && loginDialog.isShowing()){
			loginDialog.dismiss();
		}
		if(success){
			// A successful UC order goes straight to the SDK payment; on failure, the pay listener
			// gets ERROR_PAY_FAIL if one is set.
			ucSdkPay(order);			
		}else{
			if(payListener != null)
				payListener.finishPayProcess(J7ErrorCode.ERROR_PAY_FAIL);
		}
	}
}
