// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOLUpdateElement: a downloaded (or
// downloading) city map, its progress in percent, its state, whether an update waits, and its centre.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int ratio;
	public int status;
	public boolean update;
	public LatLng geoPt;
}
