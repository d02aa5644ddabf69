// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the phone's positioning): hands on
// Android's own LocationManager fixes (GPS, else the best enabled provider) as BDLocation to the registered
// listeners on the main thread, every scan span of the option.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Fixes here come from Android's LocationManager in its own coordinates, the coordinate type
 * option is ignored, and a tick with no fix reports nothing; Baidu's client converts to the chosen
 * coordinate type and reports a failed fix as a location with an error type.
 */
public final class LocationClient {
	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private Location mFix;

	private final LocationListener mFixes = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mFix = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (mFix != null) {
				BDLocation location = new BDLocation(mFix);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (mStarted) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		String provider = mManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: mManager.getBestProvider(new Criteria(), true);
		if (provider != null) {
			mFix = mManager.getLastKnownLocation(provider);
			mManager.requestLocationUpdates(provider, mOption.scanSpan, 0, mFixes, Looper.getMainLooper());
		}
		mStarted = mOption.scanSpan >= 1000;
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
		mManager.removeUpdates(mFixes);
	}
}
