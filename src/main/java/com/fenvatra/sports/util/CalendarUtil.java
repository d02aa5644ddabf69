package com.fenvatra.sports.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Week boundaries as "yyyy/M/d". Weeks run Monday to Sunday; the current week ends today.
 */
public class CalendarUtil {

	/** Monday of the current week. */
	public static String getMondayOFWeek() {
		return format(monday(0));
	}

	/** Today, the end of the current week (Tools.convertWeekByDate stops there too). */
	public static String getCurrentWeekday() {
		return format(Calendar.getInstance());
	}

	/** Monday of last week. */
	public static String getPreviousWeekday() {
		return format(monday(-7));
	}

	/** Sunday of last week. */
	public static String getPreviousWeekSunday() {
		return format(monday(-1));
	}

	/** This week's Monday moved by the given number of days. */
	static Calendar monday(int days) {
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		c.add(Calendar.DATE, (dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek) + days);
		return c;
	}

	static String format(Calendar c) {
		return new SimpleDateFormat("yyyy/M/d").format(c.getTime());
	}
}
