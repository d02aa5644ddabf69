// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor: a map icon, kept as its resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
	}
}
