/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt): the hook for its old-user login list.
 */
package cn.uc.gamesdk;

public interface IGameUserLogin {
	void onCreateUserSuccessed(int i);

	void onSDKExit();

	void onSDKInitSuccessed();

	void onSwitchAccountErrored(String s);

	void onLogined(String s, String s1, String s2, String s3, float f, int i, int j, String s4,
			String s5, String s6);

	void onLogouted(int i);

	void onPaymentFailed(String s);

	void onPaymentResult(int i, String s, float f, int j, String s1);

	void onPaymentUserExit(String s, float f, int i, String s1);
}
