package mobi.quadelia.account;

/**
 * Listener of the SDK as a middleware: the version check, and the login result when it is not
 * also a LoginListener.
 */
public interface MiddlewareListener {
	void versionChecked(String needUpgrade, String message, String url, String forceUpgrade);

	void middlewareLogin(boolean binded, String msg);
}
