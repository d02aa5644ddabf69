// Stand-in for the Baidu navigation SDK's com.baidu.navisdk.ui.routeguide.BNavigator (the turn-by-turn
// guidance screen): its view is a plain empty View; the lifecycle calls do nothing.
package com.baidu.navisdk.ui.routeguide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class BNavigator {
	private static final BNavigator INSTANCE = new BNavigator();

	public static BNavigator getInstance() {
		return INSTANCE;
	}

	public View init(Activity activity, Bundle configParams) {
		return new View(activity);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
