package mobi.quadelia.account;

/**
 * Results of the balance, pay and charge requests.
 */
public interface PayListener {
	void balanceGot(boolean success, int balance);

	void payResult(boolean success, int balance, String msg);

	void chargeResult(boolean charged, int balance, String msg);

	void alipay(String msg, String orderInfo, String sign, String orderId);
}
