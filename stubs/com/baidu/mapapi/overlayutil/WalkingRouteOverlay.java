// Stand-in for com.baidu.mapapi.overlayutil.WalkingRouteOverlay (the Baidu map demo's overlay helper that
// draws a walking route); the app never receives a route, so it draws nothing.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.WalkingRouteLine;

public class WalkingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	public WalkingRouteOverlay(BaiduMap map) {
	}

	public void setData(WalkingRouteLine line) {
	}

	public void addToMap() {
	}

	public void zoomToSpan() {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
