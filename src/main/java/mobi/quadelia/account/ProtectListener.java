package mobi.quadelia.account;

/**
 * Result of setting the password protection.
 */
public interface ProtectListener {
	void protectResult(boolean success, String msg);
}
