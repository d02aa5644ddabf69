// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOfflineMap, the SDK's offline-map manager (an
// outside SDK that fetches city maps from Baidu's servers and can't be had here). Its city table is read from
// cities.txt beside it; searchCity finds the names that hold the text, in any case. One city downloads at a
// time and the others wait: the download advances on the main looper by 10 % each half second to 100 %, each
// step reported to the listener. Pause, remove and the downloaded list are kept by this manager, in memory.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLSearchRecord> mCities = new LinkedHashMap<Integer, MKOLSearchRecord>();
	private final Map<Integer, LatLng> mCentres = new HashMap<Integer, LatLng>();
	private final ArrayList<MKOLSearchRecord> mTop = new ArrayList<MKOLSearchRecord>();
	private final ArrayList<MKOLSearchRecord> mHot = new ArrayList<MKOLSearchRecord>();
	private final Map<Integer, MKOLUpdateElement> mDownloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private MKOfflineMapListener mListener;

	/** Advances the downloading city, or else the first waiting one, and reports it. */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			MKOLUpdateElement next = null;
			for (MKOLUpdateElement e : mDownloads.values()) {
				if (e.status == MKOLUpdateElement.DOWNLOADING || next == null && e.status == MKOLUpdateElement.WAITING) {
					next = e;
				}
			}
			if (next == null) {
				return;
			}
			next.ratio = Math.min(100, next.ratio + 10);
			next.status = next.ratio == 100 ? MKOLUpdateElement.FINISHED : MKOLUpdateElement.DOWNLOADING;
			mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, next.cityID);
			mHandler.postDelayed(this, 500);
		}
	};

	public boolean init(MKOfflineMapListener listener) {
		mListener = listener;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					MKOfflineMap.class.getResourceAsStream("cities.txt"), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|");
				MKOLSearchRecord city = new MKOLSearchRecord();
				city.cityID = Integer.parseInt(f[0]);
				city.cityType = Integer.parseInt(f[1]);
				city.cityName = f[2];
				city.size = Integer.parseInt(f[3]);
				city.childCities = city.cityType == 1 ? new ArrayList<MKOLSearchRecord>() : null;
				MKOLSearchRecord province = mCities.get(Integer.parseInt(f[4]));
				if (province == null) {
					mTop.add(city);
				} else {
					province.childCities.add(city);
					province.size += city.size;
				}
				if ("1".equals(f[7])) {
					mHot.add(city);
				}
				mCities.put(city.cityID, city);
				mCentres.put(city.cityID, new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6])));
			}
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return mHot;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return mTop;
	}

	/** The cities whose name holds the text; null for none. */
	public ArrayList<MKOLSearchRecord> searchCity(String city) {
		ArrayList<MKOLSearchRecord> found = new ArrayList<MKOLSearchRecord>();
		for (MKOLSearchRecord record : mCities.values()) {
			if (record.cityName.toLowerCase().contains(city.toLowerCase())) {
				found.add(record);
			}
		}
		return found.isEmpty() ? null : found;
	}

	/** The downloaded cities in the order they were started; null for none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return mDownloads.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(mDownloads.values());
	}

	/** Starts a city, or resumes a paused one: it waits for its turn. */
	public boolean start(int cityID) {
		MKOLSearchRecord city = mCities.get(cityID);
		MKOLUpdateElement e = mDownloads.get(cityID);
		if (city == null || e != null && e.status != MKOLUpdateElement.SUSPENDED) {
			return false;
		}
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			e.cityName = city.cityName;
			e.geoPt = mCentres.get(cityID);
			mDownloads.put(cityID, e);
		}
		e.status = MKOLUpdateElement.WAITING;
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, 500);
		return true;
	}

	/** Downloads a finished city again when an update waits for it. */
	public boolean update(int cityID) {
		MKOLUpdateElement e = mDownloads.get(cityID);
		if (e == null || !e.update) {
			return false;
		}
		e.update = false;
		e.ratio = 0;
		e.status = MKOLUpdateElement.SUSPENDED;
		return start(cityID);
	}

	public boolean pause(int cityID) {
		MKOLUpdateElement e = mDownloads.get(cityID);
		if (e == null || e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING) {
			return false;
		}
		e.status = MKOLUpdateElement.SUSPENDED;
		return true;
	}

	public boolean remove(int cityID) {
		return mDownloads.remove(cityID) != null;
	}

	public void destroy() {
		mHandler.removeCallbacks(mTick);
	}
}
