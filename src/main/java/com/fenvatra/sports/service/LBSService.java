/*
 * Runs GPS tracking as a service and publishes the latest fix once per sleep_time interval.
 * onCreate posts a non-clearable notification and registers GPS location and status listeners.
 * onStartCommand registers CommandReceiver and launches a polling thread. That thread reads the
 * last known GPS location and satellite status, formats them as strings and broadcasts them in a
 * Bundle to this package. The volatile flag is shared between that thread and the receiver: a
 * broadcast with cmd 0 clears it and stops the service, while onDestroy removes the listeners,
 * clears it and cancels the notification.
 */
package com.fenvatra.sports.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.fenvatra.sports.activity.R;
import com.fenvatra.sports.activity.SportsActivity;
import com.fenvatra.sports.util.Tools;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * this is a service is base on LBS(Location Based Services).
 * 
 */

public class LBSService extends Service {
	public static final String TAG = "LBSService";
	private LocationManager locationManager;// gps管理
	private Location location;// 位置
	private LocationListener locationListener;
	private GpsSatelliteListener gpsSatelliteListener;// gps接收状态
	private GpsStatus gStatus;

	// gps相关参数配置
	private static final long minTime = 1000;
	private static final float minDistance = 5;

	String tag = this.toString();
	private NotificationManager mNM;
	/**
	 * Returned to binding clients; LBSServiceBinder.getService hands back this instance and is
	 * visible only within this package.
	 */
	private final IBinder mBinder = new LBSServiceBinder();
	/**
	 * Pause in milliseconds between two broadcasts of the polling thread.
	 */
	private int sleep_time = 1000;
	/**
	 * Loop condition of the polling thread; being volatile, a change made from the receiver or
	 * from onDestroy is seen by that thread, which exits after its current sleep.
	 */
	volatile boolean flag;

	public class LBSServiceBinder extends Binder {
		LBSService getService() {
			return LBSService.this;
		}
	}

	@Override
	public void onCreate() {
		flag = true;
		// The receiver object is created here but only registered in onStartCommand.
		cmdReceiver = new CommandReceiver();
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		showNotification();
		startService();
		Log.i(TAG, "in onCreate method.");
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(cmdReceiver);
		super.onDestroy();
		// Removing the listeners and clearing flag ends both the GPS updates and the polling loop;
		// the notification is cancelled with the same id it was posted under.
		stopService();
		flag = false;
		mNM.cancel(R.string.lbsservice);
		Log.i(TAG, "in onDestroy method.");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenvatra.sports.service.LBSService");
		// Each start command registers the receiver on the LBSService action and starts another
		// polling thread through doJob.
		registerReceiver(cmdReceiver, intentFilter);
		doJob();
		return super.onStartCommand(intent, flags, startId);
	}

	public void startService() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LBSServiceListener();
		/*
		 * 绑定服务,requestLocationUpdates
		 * (locationProviderName,minTime,minDistance,locationListener
		 * ) 获取当前位置使用LocationManager.GPS_PROVIDER属性,minTime是更新的周期,单位ms;
		 * minDistance是位置移动的距离变化,单位为m,
		 */
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, minTime, minDistance,
				locationListener);
		gpsSatelliteListener = new GpsSatelliteListener();
		locationManager.addGpsStatusListener(gpsSatelliteListener);

		Log.i(TAG, "in startService method.");
	}

	public void stopService() {
		// Listeners are removed only when all three references exist, that is, after startService
		// has run.
		if (locationManager != null && locationListener != null
				&& gpsSatelliteListener != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.removeGpsStatusListener(gpsSatelliteListener);
		}
		Log.i(TAG, "in stopService method.");
	}

	private void showNotification() {
		// Use the same text for the ticker and the expanded notification
		CharSequence text = getText(R.string.lbsservice);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.notification,
				text, System.currentTimeMillis());

		// The PendingIntent to launch our activity if the user selects this
		// notification
		notification.flags = Notification.FLAG_NO_CLEAR;
		// Tapping the notification opens SportsActivity with NEW_TASK and SINGLE_TOP, reusing the
		// top instance when it is already there.
		Intent intent = new Intent(this, SportsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, getString(R.string.app_name),
				getString(R.string.sporting), contentIntent);

		// Send the notification; the string id is used later to cancel it.
		mNM.notify(R.string.lbsservice, notification);
	}

	public void doJob() {
		new Thread() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				// Each pass sleeps first, so the first broadcast comes one interval after start;
				// an interrupted sleep is only logged and the pass continues.
				while (flag) {
					try {
						Thread.sleep(sleep_time);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setAction("com.fenvatra.sports.service");
					// setPackage limits delivery of this broadcast to receivers in this app.
					intent.setPackage(getPackageName());

					String latitude, longitude, accuracy, speed, altitude, Satenum;// 纬度、经度、精度
					// 从 GPS 获取最近的定位信息
					location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					gStatus = locationManager.getGpsStatus(null);
					int maSatenum = gStatus.getMaxSatellites();
					Iterable<GpsSatellite> iters = gStatus.getSatellites();
					Iterator<GpsSatellite> itors = iters.iterator();
					int count = 0;
					// Counts satellites that took part in the fix, ending early once count exceeds
					// getMaxSatellites().
					while (itors != null && itors.hasNext()
							&& (count <= maSatenum)) {
						GpsSatellite s = itors.next();
						if (s.usedInFix())// 查看有效卫星
							count++;
					}

					// With a fix, the coordinates go through Tools.decimalTo2 with 6, and altitude
					// is rounded half up to a whole number, e.g. 123.5 becomes "124". Without a
					// fix, placeholder values are sent, but the satellite count is still the
					// counted one.
					if (location != null) {
						latitude = Tools.decimalTo2(location.getLatitude(), 6)
								+ "";
						longitude = Tools
								.decimalTo2(location.getLongitude(), 6) + "";
						accuracy = location.getAccuracy() + "";// 精度
						speed = location.getSpeed() + "";// 速度
						BigDecimal b = new BigDecimal(location.getAltitude());
						altitude = b.setScale(0, BigDecimal.ROUND_HALF_UP) + "";// 高度四舍五入
						Satenum = count + "";// 可用卫星
					} else {
						latitude = "0.0";
						longitude = "0.0";
						accuracy = getString(R.string.unkonw);
						speed = "0.0";
						altitude = "0.0";
						Satenum = count + "";
					}

					Bundle bundle = new Bundle();
					bundle.putString("latitude", latitude);
					bundle.putString("longitude", longitude);
					// Accuracy always gets an "m" suffix, e.g. "5.0m", and this includes the
					// placeholder text when there is no fix.
					bundle.putString("accuracy", accuracy + "m");
					bundle.putString("speed", speed);
					bundle.putString("altitude", altitude + "");
					bundle.putString("Satenum", Satenum + "");// 可用卫星
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date nowDate = new Date();
					String date = sDateFormat.format(nowDate);
					bundle.putString("date", date + "");// 获取当前系统时间
					intent.putExtras(bundle);
					sendBroadcast(intent);// 发送广播
				}
			}
		}.start();
	}

	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only cmd 0 is handled; a missing extra yields -1, and it and any other value are
			// ignored.
			int cmd = intent.getIntExtra("cmd", -1);
			switch (cmd) {
			case 0:
				// Stop!
				flag = false;
				stopSelf();
				break;
			}
		}
	}

	CommandReceiver cmdReceiver;

}
