package com.fenvatra.sports.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.fenvatra.sports.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared helpers: the app folder, dates ("yyyy/M/d" labels), rounding, distances and
 * screenshots.
 */
public class Tools {
	/** The app folder on external storage, ending with a separator. */
	public static final String FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/fundo/";
	/** What a GPX file starts with; the track segments and "</trk></gpx>" follow. */
	public static final String start = "<?xml version=\"1.0\" encoding=\"gb2312\"?><gpx version=\"1.1\"><trk>";

	/** Milliseconds from b to a, both read with fmt. */
	public static long DateCompare(String a, String b, String fmt) {
		return string2date(a, fmt).getTime() - string2date(b, fmt).getTime();
	}

	/** "days:hours:minutes:seconds" of a duration in milliseconds. */
	public static String getDifference(long ms) {
		long s = ms / 1000;
		return s / 86400 + ":" + s % 86400 / 3600 + ":" + s % 3600 / 60 + ":" + s % 60;
	}

	public static String date2string(Date date, String fmt) {
		return new SimpleDateFormat(fmt).format(date);
	}

	/** The date, or null when s does not match fmt. */
	public static Date string2date(String s, String fmt) {
		try {
			return new SimpleDateFormat(fmt).parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * "Monday-Sunday" of the week of date, as "yyyy/M/d-yyyy/M/d". The current week ends today,
	 * as CalendarUtil's Monday-to-today range.
	 */
	public static String convertWeekByDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		c.add(Calendar.DATE, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
		String monday = date2string(c.getTime(), "yyyy/M/d");
		c.add(Calendar.DATE, 6);
		Date now = new Date();
		return monday + "-" + date2string(c.getTime().after(now) ? now : c.getTime(), "yyyy/M/d");
	}

	/** The day after year/month/day (month 1-12), as "yyyy/M/d". */
	public static String getNextDay(int year, int month, int day) {
		return addDays(year, month, day, 1);
	}

	/** The day before year/month/day (month 1-12), as "yyyy/M/d". */
	public static String getPreDay(int year, int month, int day) {
		return addDays(year, month, day, -1);
	}

	private static String addDays(int year, int month, int day, int days) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day);
		c.add(Calendar.DATE, days);
		return date2string(c.getTime(), "yyyy/M/d");
	}

	/** The month after year/month (1-12), as "yyyy/M". */
	public static String getNextMoth(int year, int month) {
		return addMonths(year, month, 1);
	}

	/** The month before year/month (1-12), as "yyyy/M". */
	public static String getPreMoth(int year, int month) {
		return addMonths(year, month, -1);
	}

	private static String addMonths(int year, int month, int months) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		c.add(Calendar.MONTH, months);
		return date2string(c.getTime(), "yyyy/M");
	}

	/** The number of days in year/month (1-12). */
	public static int getMaxDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** value rounded half-up to scale decimals. */
	public static double decimalTo2(double value, int scale) {
		return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** Great-circle distance in metres; longitude first. */
	public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lon1 - lon2) / 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
	}

	/** The direction of the target seen from the current point: northeast, northwest, southeast or southwest. */
	public static String getDir(double tarLat, double tarLon, double curLat, double curLon, Context context) {
		if (tarLat >= curLat) {
			return context.getString(tarLon >= curLon ? R.string.northeast : R.string.northwest);
		}
		return context.getString(tarLon >= curLon ? R.string.southeast : R.string.southwest);
	}

	/** True for a direction in 0-360 degrees. */
	public static boolean dirFilter(int direction) {
		return direction >= 0 && direction <= 360;
	}

	public static boolean isGpsEnabled(LocationManager lm) {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNo(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}

	/** True when package pkg has the activity className. */
	public static boolean checkValidProvider(String pkg, String className, Context context) {
		try {
			context.getPackageManager().getActivityInfo(new ComponentName(pkg, className), 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/** The picture scaled down so that its longer side is at most 800 pixels, for upload. */
	public static Bitmap comp(Bitmap image) {
		float scale = 800f / Math.max(image.getWidth(), image.getHeight());
		if (scale >= 1) {
			return image;
		}
		return Bitmap.createScaledBitmap(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), true);
	}

	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	/** Saves the view as FILEPATH + "share.png". */
	public static void shoot(LinearLayout v) {
		savePic(drawView(v, null));
	}

	/** Saves the map snapshot with the view drawn over it as FILEPATH + "share.png". */
	public static void takeScreenShot(BaiduMap map, final FrameLayout v) {
		map.snapshot(new BaiduMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				savePic(drawView(v, snapshot));
			}
		});
	}

	private static Bitmap drawView(android.view.View v, Bitmap under) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		if (under != null) {
			canvas.drawBitmap(under, 0, 0, null);
		}
		v.draw(canvas);
		return b;
	}

	private static void savePic(Bitmap b) {
		new File(FILEPATH).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(FILEPATH + "share.png");
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
