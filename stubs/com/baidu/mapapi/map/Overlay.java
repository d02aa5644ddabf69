// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something put on the map, with its options.
package com.baidu.mapapi.map;

public class Overlay {
	public final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}
}
