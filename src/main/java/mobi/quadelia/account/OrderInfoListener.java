package mobi.quadelia.account;

import mobi.quadelia.sdk.qihoo.QihooOrder;
import mobi.quadelia.sdk.uc.UCOrder;

/**
 * Gets the orders that the SDK server prepares for the 360 and UC cashiers.
 */
public interface OrderInfoListener {
	void QihooOrderInfo(boolean success, QihooOrder order, String msg);

	void UCOrderInfo(boolean success, UCOrder order, String msg);
}
