package mobi.quadelia.sdk;

/**
 * The game's pay callback: status is a J7ErrorCode.
 */
public interface OnPayProcessListener {
	void finishPayProcess(int status);
}
