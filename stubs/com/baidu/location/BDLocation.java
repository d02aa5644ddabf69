// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: an Android location fix; locType 61
// for a GPS fix, 161 for a network one; no address.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeOffLineLocation = 66;

	private final Location mFix;

	BDLocation(Location fix) {
		mFix = fix;
	}

	public double getLatitude() {
		return mFix.getLatitude();
	}

	public double getLongitude() {
		return mFix.getLongitude();
	}

	public float getRadius() {
		return mFix.getAccuracy();
	}

	public float getSpeed() {
		return mFix.getSpeed();
	}

	public float getDirection() {
		return mFix.getBearing();
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(mFix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public String getAddrStr() {
		return null;
	}

	public String getCity() {
		return null;
	}
}
