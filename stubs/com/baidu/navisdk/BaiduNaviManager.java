// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.BaiduNaviManager (the navigation engine): the
// engine reports itself ready, and a navigation request hands straight on to the app's navigator screen.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void initEngine(Activity activity, String sdcardRoot, BNaviEngineManager.NaviEngineInitListener listener,
			LBSAuthManagerListener authListener) {
		listener.engineInitStart();
		listener.engineInitSuccess();
		authListener.onAuthResult(0, null);
	}

	public void launchNavigator(Activity activity, double startLat, double startLon, String startName, double endLat,
			double endLon, String endName, int preference, boolean realGps, int strategy,
			OnStartNavigationListener listener) {
		listener.onJumpToNavigator(new Bundle());
	}
}
