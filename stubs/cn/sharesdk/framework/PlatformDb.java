// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account of a platform.
package cn.sharesdk.framework;

/**
 * getUserIcon gives null here, whereas ShareSDK returns the stored avatar.
 */
public class PlatformDb {
	private final String mUserId;
	private final String mToken;
	private final String mUserName;

	PlatformDb(String userId, String token, String userName) {
		mUserId = userId;
		mToken = token;
		mUserName = userName;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getToken() {
		return mToken;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserIcon() {
		return null;
	}
}
