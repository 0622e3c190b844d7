/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt): its feature switches.
 */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	private final boolean payHistoryEnabled;
	private final boolean logoutEnabled;

	public FeatureSwitch(boolean payHistoryEnabled, boolean logoutEnabled) {
		this.payHistoryEnabled = payHistoryEnabled;
		this.logoutEnabled = logoutEnabled;
	}
}
