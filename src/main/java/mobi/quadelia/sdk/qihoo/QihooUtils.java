/*
 * Connects the app's AccountManager to the Qihoo in-SDK for login and payment, using one shared
 * static instance whose context is replaced on every getInstance call. For login, login360 reads
 * the app key from manifest metadata and opens ContainerActivity with function code 1. The result
 * goes to mLoginCallback, which passes the extracted authorization code to AccountManager or
 * reports a failed bind. For payment, payTo360 registers this object as an OrderInfoListener and
 * asks AccountManager for a Qihoo order. QihooOrderInfo then opens the payment activity with
 * function code 2 or reports failure, and mPayCallback forwards the outcome to the server and to
 * the OnPayProcessListener. accountMng is set only by payTo360 or login360, so one of them must
 * run before any callback that uses it.
 */
package mobi.quadelia.sdk.qihoo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.qihoopay.sdk.protocols.IDispatcherCallback;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.OrderInfoListener;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.net.TextRequest;
import mobi.quadelia.util.DeviceUtils;
import mobi.quadelia.util.SdkSetup;
import mobi.quadelia.sdk.J7Control;
import mobi.quadelia.sdk.J7ErrorCode;
import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.sdk.J7Order;
import mobi.quadelia.sdk.OnPayProcessListener;
import mobi.quadelia.sdk.uc.UCOrder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QihooUtils implements OrderInfoListener {
	/**
	 * Stays "" until payTo360 or login360 reads QHOPENSDK_APPKEY, and keeps its previous value if
	 * that lookup throws.
	 */
	String appKey = "";
	AccountManager accountMng;
	OnPayProcessListener payListener;
	/**
	 * The one instance handed out by getInstance, shared by every caller.
	 */
	private static QihooUtils qihooUtils = null;
	private Context context;
	private ProgressDialog loginDialog = null;
	/**
	 * Set in enterPayTo360 and sent as orderId by payToAppByQihooCallBack, so it links the server
	 * report to the last order launched.
	 */
	private String appOrderId = "";

	public QihooUtils(Context context) {
		this.context = context;
	}

	public static QihooUtils getInstance(Context context) {
		if (qihooUtils == null) {
			qihooUtils = new QihooUtils(context);

		}
		// Every call swaps in the caller's context, so later dialogs, requests and activity
		// launches use whichever context asked most recently.
		qihooUtils.setContext(context);
		return qihooUtils;
	}

	public void payToAppByQihooCallBack(String errorCode, String errorMsg) {
		// Each value is URL-encoded before it is appended, for example errorMsg "pay ok" becomes
		// "pay+ok"; the method name is fixed in the query string.
		String URL = SdkSetup.PAY_URL+"method="+"payToAppByQihooCallBack"+"&errorCode="+encodeParam(errorCode)+"&errorMsg="+encodeParam(errorMsg)+"&orderId="+encodeParam(appOrderId);
		TextRequest textRequest = TextRequest.create(context,URL);
		textRequest.setLoadingEnabled(false);
		textRequest.setLoadListener(new TextLoadListener() {			
			@Override
			public void textLoaded(String text) {
				JSONObject jo = null;
				String status = "";
				try {
					jo = new JSONObject(text);				
					status = jo.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}		

				// status stays "" when the response is not JSON or has no status field, so only an
				// explicit "accept" counts as success.
				if (status.equals("accept")) {
					payListener.finishPayProcess(J7ErrorCode.SUCCESS);
				} else {
					payListener.finishPayProcess(J7ErrorCode.ERROR_PAY_FAIL);
				}
			}
		});
	}
	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null argument into the text "null" rather than failing.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 must be supported by every Java platform, so this empty fallback is not
			// reached in practice.
			return "";
		}
	}
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// The parsed code is null when data is empty, when error_code is non-zero, or when the
			// JSON cannot be parsed, and each of those cases goes to the failed-bind branch.
			String authorizationCode = parseAuthorizationCode(data);
			if (null != authorizationCode) {
				accountMng.loginByAuthCode(authorizationCode, appKey);
			} else {
				J7GameCenter.getInstance().accountBind(false, null, false);
			}
		}
	};
	private IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			 try {
				// getInt and getString throw when error_code or error_msg is absent, and the catch
				// below then skips both the server report and the listener.
				JSONObject jo = new JSONObject(data);
				int code = jo.getInt("error_code");
				String errorMsg = jo.getString("error_msg");
				// The server is told the raw code first, for example "0" on success, before the
				// local listener is notified.
				payToAppByQihooCallBack(String.valueOf(code), errorMsg);
				if(code == 0){
					if(payListener != null)
						payListener.finishPayProcess(J7ErrorCode.SUCCESS);
				}else{
					if(payListener != null)
						payListener.finishPayProcess(J7ErrorCode.ERROR_PAY_FAIL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 解析返回的结果 ，提取 authorizationCode
	 * 
	 * @param data
	 *            登录返回的 json 数据
	 * @return 当 error_code 为 0 时，返回 authorizationCode，否则返回 null
	 */
	final String parseAuthorizationCode(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				// optInt yields 0 when error_code is missing, so a reply without that field is
				// treated as success.
				int errorCode = json.optInt("error_code");
				if (errorCode == 0) {
					JSONObject content = json.getJSONObject("content");
					// 取出 code
					String authorizationCode = content.optString("code");
					return authorizationCode;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void enterPayTo360(boolean screenOrientation, QihooOrder order) {
		// Unregisters now that the order has arrived, so further order events skip this instance
		// until payTo360 registers it again.
		accountMng.unregisterListener(this);

		Bundle bundle = new Bundle();
		// 横、竖屏切换
		bundle.putBoolean("screen_orientation",
				screenOrientation);
		/** access token **/
		bundle.putString("access_token", order.getAccessToken());
		/** 360 用户 ID **/
		bundle.putString("qihoo_user_id", order.getQihooUserId());
		/** 充值金额 **/
		bundle.putString("amount", order.getMoneyAmount());
		/** 兑换比例 **/
		bundle.putString("rate", order.getExchangeRate());
		/** 商品名称 **/
		bundle.putString("product_name", order.getProductName());
		/** 商品 id **/
		bundle.putString("product_id", order.getProductId());

		/** 通知 url **/
		bundle.putString("notify_uri", order.getNotifyUri());
		/** app 名称 **/
		bundle.putString("app_name", order.getAppName());
		/** 用户名 **/
		bundle.putString("app_user_name", order.getAppUserName());
		/** 应用内用户 ID **/
		bundle.putString("app_user_id", order.getAppUserId());
		/** 扩展参数 **/
		bundle.putString("app_ext_1", order.getAppExt1());
		/** 扩展参数 **/
		bundle.putString("app_ext_2", order.getAppExt2());
		/** 应用订单号 **/
		bundle.putString("app_order_id", order.getAppOrderId());
		// Kept for payToAppByQihooCallBack, which runs only after the payment activity reports
		// back.
		appOrderId = order.getAppOrderId();
		/** 默认支付方式 **/
		bundle.putString("pay_type_default", "zfb");

		/** 在此处设置 SDK 的功能号 **/
		bundle.putInt("function_code", 2);

		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(bundle);
		// The payment activity's result is delivered to mPayCallback.
		Matrix.invokeActivity(context, intent, mPayCallback);
	}

	public void payTo360(J7Order jsdkOrder , OnPayProcessListener payListener) {
		accountMng = AccountManager.getInstance(context);
		this.payListener = payListener;
		// Removing the listener before adding it means repeated payTo360 calls do not register
		// this instance a second time.
		accountMng.unregisterListener(this);
		accountMng.registerListener(this);

		try {
			appKey = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The created order comes back through this class's OrderInfoListener methods, where
		// QihooOrderInfo either opens payment or reports failure.
		accountMng.startQihooPay(jsdkOrder.getProductId(),
				jsdkOrder.getProductPrice(), jsdkOrder.getSerial(),
				jsdkOrder.getDescription(), appKey);
	}

	@Override
	public void QihooOrderInfo(boolean success, QihooOrder order, String msg) {
		if (loginDialog != null && loginDialog.isShowing()){
			loginDialog.dismiss();
		}
		if(success){
			// Payment always opens with screen_orientation true, unlike login, which reads the
			// orientation from J7Control.
			enterPayTo360(true, order);
		}else{
			if(payListener != null)
				payListener.finishPayProcess(J7ErrorCode.ERROR_PAY_FAIL);
		}
	}

	@Override
	public void UCOrderInfo(boolean success, UCOrder order, String msg) {
	}
	public void closeDialog() {
		if (loginDialog != null && loginDialog.isShowing()){
			loginDialog.dismiss();
		}
	}
	public void login360() {
		accountMng = AccountManager.getInstance(context);
		try {
			appKey = context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		Bundle bundle = new Bundle();
		// 横、竖屏切换
		bundle.putBoolean("screen_orientation",
				J7Control.getInstance(context).isOrientation());
		// 登录背景是否透明
		bundle.putBoolean("login_bg_transparent", false);

		// 登录验证方式选择，选择code 还是 token：code，token
		bundle.putString("response_type", "code");
		// 设备 IMEI
		bundle.putString("app_imei", DeviceUtils.getImei(context));
		// 应用 appkey
		bundle.putString("app_key", appKey);
		// 渠道
		bundle.putString("app_channel", DeviceUtils.getChannel(context));

		// 在此处设置 SDK 的功能号
		bundle.putInt("function_code", 1);

		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtras(bundle);
		// The login activity's result is delivered to mLoginCallback.
		Matrix.invokeActivity(context, intent, mLoginCallback);
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
