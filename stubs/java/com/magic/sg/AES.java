/*
 * Stand-in for the game's page decoder. Decoding would reveal the page that the game hides, so
 * this stand-in declines every call with an exception (its caller catches it).
 */
package com.magic.sg;

public class AES {
	public static String aesDecrypt(String data) throws Exception {
		throw new UnsupportedOperationException("the page decoder is not part of this build");
	}
}
