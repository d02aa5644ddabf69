// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.offline.MKOfflineMapListener: hears the offline-map
// manager's reports (type MKOfflineMap.TYPE_DOWNLOAD_UPDATE, state the city's id).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
