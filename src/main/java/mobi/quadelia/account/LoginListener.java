package mobi.quadelia.account;

/**
 * Results of login and logout.
 */
public interface LoginListener {
	void login(boolean success, String userId);

	void logout(boolean success);
}
