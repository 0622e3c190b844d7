package mobi.quadelia.account;

/**
 * Results of binding a channel's (360) user to an account.
 */
public interface AccountBindListener {
	void accountBind(boolean binded, String msg, boolean showConfirm);

	void manualAccountBind(boolean binded, String msg);
}
