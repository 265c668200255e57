package com.veldenia.advertisementlibrary;

/**
 * STAND-IN. The ad feed addresses in IdcAd are enciphered and the real decoder is not part of this
 * source. No decoder is written here, on purpose: decryptIt hands the text on as it was given,
 * undeciphered. The feeds are therefore never reached, and IdcAd ends in its failure path
 * (onAdFailed(false), no exit ad).
 */
public class SecureString {

	public static String decryptIt(String value) {
		return value;
	}
}
