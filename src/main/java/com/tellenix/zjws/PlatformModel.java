package com.tellenix.zjws;

/**
 * The platform that the player logged in through: 0 none, 1 joy7.
 */
public class PlatformModel {
	public static int m_nPlatform = 0;
}
