package com.fenvatra.sports.util;

import android.view.View;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;

public class Utils {

	/**
	 * 去除百度水印: hides the map's zoom controls and removes the logo child at index 1, as
	 * CheckTheWayActivity.deleteBaiduThing does.
	 */
	public static void deleteBaiduThing(MapView mapView) {
		int count = mapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		mapView.removeViewAt(1);
	}
}
