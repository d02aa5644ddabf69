// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker: a marker on the map, holding the position,
// icon and title its options had when it was added (callers move and re-add the same options).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	public final LatLng position;
	public final BitmapDescriptor icon;
	public final String title;

	Marker(MarkerOptions options) {
		super(options);
		position = options.position;
		icon = options.icon;
		title = options.title;
	}
}
