// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions: the base of the overlay options.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
