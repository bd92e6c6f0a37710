/*
 * Hashes a string with MessageDigest and returns the digest as hex.
 */
package com.dorvatia.salespeed0.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringEncrypt {
	public static final String DEFAULT_TYPE = "SHA-256";

	/**
	 * One-way digest of text as lower-case hex; an empty type picks SHA-256.
	 */
	public static String Encrypt(String text, String type) {
		try {
			MessageDigest md = MessageDigest.getInstance(type == null || type.length() == 0 ? DEFAULT_TYPE : type);
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest(text.getBytes(StandardCharsets.UTF_8))) {
				// Masking gives 0..255 and %02x pads to two digits: byte -1 becomes "ff" and byte
				// 10 becomes "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// null when the named algorithm isn't available.
			return null;
		}
	}
}
