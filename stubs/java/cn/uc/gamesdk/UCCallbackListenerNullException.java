/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt): thrown when a callback is missing.
 */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
	public UCCallbackListenerNullException() {
		super("callback listener is null");
	}
}
