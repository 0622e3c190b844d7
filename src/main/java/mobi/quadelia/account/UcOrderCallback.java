/*
 * Turns an order reply into a UCOrder for each non-null order-info listener via UCOrderInfo(isok,
 * order, msg). Result 1 copies data.privateData into the order's private callback and parses
 * data.amount as a float. Other results pass the server msg, and a null reply sets errorState 3
 * with the network-error text.
 */
package mobi.quadelia.account;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.sdk.uc.UCOrder;
import mobi.quadelia.util.DeviceUtils;

import org.json.JSONObject;

final class UcOrderCallback implements TextLoadListener {
	UcOrderCallback(AccountManager manager) {
		this.accountManager = manager;
	}

	@Override
	public final void textLoaded(String text) {
		String paymsg = "";
		boolean isok = false;
		UCOrder ucOrder = new UCOrder();

		if (text != null) {
			try {
				JSONObject resObject = new JSONObject(text);
				int resultcode = resObject.getInt("result");
				if (resultcode == 1) {
					JSONObject dataObject = resObject.getJSONObject("data");
					ucOrder.setPrivateCallback(DeviceUtils.getJsonString(dataObject,
							"privateData"));
					// For example, an amount of "12.5" gives 12.5f. A non-numeric amount throws
					// NumberFormatException after privateData is already set, so listeners get a
					// partly filled order.
					ucOrder.setAmount(Float.parseFloat(DeviceUtils.getJsonString(
							dataObject, "amount")));
					isok = true;
				} else {
					paymsg = resObject.getString("msg");
				}
			} catch (Exception e) {
				// The broad catch turns any such exception into isok false with an empty message.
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
				accountManager.orderInfoListeners.get(i).UCOrderInfo(isok,
						ucOrder, paymsg);
		}
	}

	final AccountManager accountManager;
}
