package com.fenvatra.sports.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password hash sent to the server: lowercase hex MD5, the same as DataTransmissionUtile.MD5.
 */
public class MD5 {

	public static String getMd5Value(String s) {
		try {
			return DataTransmissionUtile.MD5(s, MessageDigest.getInstance("MD5"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
