// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.WalkingRouteLine: one walking route.
package com.baidu.mapapi.search.route;

public class WalkingRouteLine {
}
