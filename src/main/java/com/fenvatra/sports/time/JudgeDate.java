package com.fenvatra.sports.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/** True when date can be read with pattern. */
	public static boolean isDate(String date, String pattern) {
		try {
			new SimpleDateFormat(pattern).parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
