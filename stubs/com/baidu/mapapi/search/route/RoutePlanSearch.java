// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.RoutePlanSearch (Baidu's route planning
// service); the app starts no search with it.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {
	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
	}

	public void destroy() {
	}
}
