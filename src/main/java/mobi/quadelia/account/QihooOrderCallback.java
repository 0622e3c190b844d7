/*
 * Builds a QihooOrder from the server's order reply and passes it to each non-null order-info
 * listener via QihooOrderInfo(isok, order, msg). On result 1 it copies token, user ids, amount,
 * rate, product, notify URI, extensions and app order id from "data" into the order. It also
 * stores accessToken and refreshToken on the AccountManager. Other results pass the server msg,
 * and a null reply sets errorState 3 with the network-error text.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.sdk.qihoo.QihooOrder;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONObject;

final class QihooOrderCallback implements TextLoadListener {
	QihooOrderCallback(AccountManager manager) {
		this.accountManager = manager;
	}

	@Override
	public final void textLoaded(String text) {
		String paymsg = "";
		boolean isok = false;
		// The order is created up front and always passed on, so listeners receive an empty or
		// partly filled order when isok is false.
		QihooOrder qihooOrder = new QihooOrder();

		if (text != null) {
			try {
				JSONObject resObject = new JSONObject(text);
				int resultcode = resObject.getInt("result");
				if (resultcode == 1) {
					JSONObject dataObject = resObject.getJSONObject("data");
					qihooOrder.setAccessToken(DeviceUtils.getJsonString(
							dataObject, "accessToken"));
					qihooOrder.setQihooUserId(DeviceUtils.getJsonString(
							dataObject, "qhUserId"));
					qihooOrder.setMoneyAmount(DeviceUtils.getJsonString(
							dataObject, "amount"));
					qihooOrder.setExchangeRate(DeviceUtils.getJsonString(
							dataObject, "rate"));
					// The product name is the trimmed app_name resource followed directly by
					// productName, with no separator. For example, " Game " and "Gold" give
					// "GameGold".
					qihooOrder.setProductName(accountManager.context.getResources().getString(
							DeviceUtils.getResId(accountManager.context, "app_name", "string")).trim()
							+ DeviceUtils.getJsonString(dataObject, "productName"));
					qihooOrder.setProductId(DeviceUtils.getJsonString(
							dataObject, "productId"));
					qihooOrder.setNotifyUri(DeviceUtils.getJsonString(
							dataObject, "notifyUri"));
					qihooOrder.setAppName(accountManager.context.getResources().getString(
							DeviceUtils.getResId(accountManager.context, "app_name", "string")).trim());
					qihooOrder.setAppUserName(DeviceUtils.getJsonString(
							dataObject, "qhUserName"));
					qihooOrder.setAppUserId(DeviceUtils.getJsonString(
							dataObject, "appUid"));
					qihooOrder.setAppExt1(DeviceUtils.getJsonString(
							dataObject, "ext1"));
					qihooOrder.setAppExt2(DeviceUtils.getJsonString(
							dataObject, "ext2"));
					qihooOrder.setAppOrderId(DeviceUtils.getJsonString(
							dataObject, "appOrderId"));

					// accessToken is read from data a second time so the manager keeps its own
					// copy alongside the order.
					accountManager.accessToken = DeviceUtils.getJsonString(
							dataObject, "accessToken");
					accountManager.refreshToken = DeviceUtils.getJsonString(
							dataObject, "refreshToken");
					isok = true;
				} else {
					paymsg = resObject.getString("msg");
				}
			} catch (Exception e) {
				// Catching Exception rather than only JSONException means any runtime failure
				// while filling the order, such as a missing resource, leaves isok false with an
				// empty message.
				e.printStackTrace();
			}
		} else {
			isok = false;
			accountManager.errorState = 3;
			paymsg = accountManager.context.getResources().getString(
					DeviceUtils.getResId(accountManager.context, "j7_network_error", "string"));
		}
		for (int i = 0; i < accountManager.orderInfoListeners.size(); i++) {
			if (accountManager.orderInfoListeners.get(i) != null)
				accountManager.orderInfoListeners.get(i).QihooOrderInfo(
						isok, qihooOrder, paymsg);
		}
	}

	final AccountManager accountManager;
}
