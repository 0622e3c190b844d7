package mobi.quadelia.sdk;

/**
 * The game's login callback: status is a J7ErrorCode, uid, userName and sessionId describe the
 * logged-in account on SUCCESS.
 */
public interface OnLoginProcessListener {
	void finishLoginProcess(int status, int uid, String userName, String sessionId);
}
