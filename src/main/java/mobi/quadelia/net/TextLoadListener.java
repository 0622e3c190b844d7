package mobi.quadelia.net;

/**
 * Gets the body of a TextRequest, or null when the request failed.
 */
public interface TextLoadListener {
	void textLoaded(String text);
}
