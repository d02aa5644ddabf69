// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.WalkingRouteResult: the walking routes found.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> mRouteLines = new ArrayList<WalkingRouteLine>();

	public List<WalkingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
