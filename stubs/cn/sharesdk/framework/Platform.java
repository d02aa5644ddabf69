// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a sign-in service): authorize() completes on the main
// thread with the account set by setAccount(name, userId, token, userName) for that platform, and is cancelled
// when none is set.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	private static final Map<String, PlatformDb> ACCOUNTS = new HashMap<String, PlatformDb>();
	private final String mName;
	private PlatformDb mDb = new PlatformDb(null, null, null);
	private PlatformActionListener mListener;

	protected Platform(String name) {
		mName = name;
	}

	public static void setAccount(String name, String userId, String token, String userName) {
		ACCOUNTS.put(name, userId == null ? null : new PlatformDb(userId, token, userName));
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void authorize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PlatformDb account = ACCOUNTS.get(mName);
				if (account == null) {
					mListener.onCancel(Platform.this, 1);
				} else {
					mDb = account;
					mListener.onComplete(Platform.this, 1, new HashMap<String, Object>());
				}
			}
		});
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void removeAccount() {
		mDb = new PlatformDb(null, null, null);
	}
}
