package com.fenvatra.sports.util;

public class GetPostUtil {

	/** Blocking GET; the same as MyHttpRequest.sendGet. */
	public static String sendGet(String url) {
		return MyHttpRequest.sendGet(url);
	}
}
