package mobi.quadelia.account;

/**
 * Results of the account requests of the user center and the login screen.
 */
public interface AccountListener {
	void registerResult(boolean success, String msg);

	void editResult(boolean success);

	void pwdChangeResult(boolean success, String msg);

	void chargePwdResult(boolean success, String msg);
}
