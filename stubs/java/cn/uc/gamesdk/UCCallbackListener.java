/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt): its callback.
 */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int statuscode, T data);
}
