/*
 * Handles the reply to an Alipay charge request for one order. On result 1 it takes orderInfo, msg
 * and sign from "data". On 0 it takes only the top-level msg. A null reply sets errorState 3 and
 * uses the network-error text. Each non-null pay listener then gets chargeResult with false and 0,
 * followed by alipay with the message, order info, signature and order id.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class AlipayCallback implements TextLoadListener {
	/**
	 * The orderId is kept only to be handed back unchanged to alipay, so listeners can tie the
	 * reply to its order.
	 */
	AlipayCallback(AccountManager manager, String orderId) {
		this.accountManager = manager;
		this.orderId = orderId;
	}

	@Override
	public final void textLoaded(String payResultText) {
		DeviceUtils.log("e", "AccountManager", "accountCharge resp: " + payResultText);
		String orderInfo = null;
		String paymsg = "";
		// orderInfo and sign stay null unless result is 1, so alipay receives nulls on any
		// failure.
		String sign = null;

		if (payResultText != null) {
			try {
				JSONObject payResultObject = new JSONObject(payResultText);
				int resultcode = payResultObject.getInt("result");
				if (resultcode == 1) {
					JSONObject dataObject = payResultObject.getJSONObject("data");
					orderInfo = dataObject.getString("orderInfo");
					paymsg = dataObject.getString("msg");
					sign = dataObject.getString("sign");
					DeviceUtils.log("e", "AccountManager", "orderInfo=" + orderInfo);
					DeviceUtils.log("e", "AccountManager", "msg=" + paymsg);
				} else if (resultcode == 0) {
					paymsg = payResultObject.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			accountManager.errorState = 3;
			paymsg = accountManager.context.getResources().getString(
					DeviceUtils.getResId(accountManager.context, "j7_network_error", "string"));
		}

		for (int i = 0; i < accountManager.payListeners.size(); i++) {
			if (accountManager.payListeners.get(i) != null) {
				accountManager.payListeners.get(i).chargeResult(false, 0,
						paymsg);
				accountManager.payListeners.get(i).alipay(paymsg, orderInfo,
						sign, orderId);
			}
		}
	}

	private final String orderId;
	final AccountManager accountManager;
}
