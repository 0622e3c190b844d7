/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt): its screen orientations.
 */
package cn.uc.gamesdk;

public enum UCOrientation {
	PORTRAIT, LANDSCAPE
}
