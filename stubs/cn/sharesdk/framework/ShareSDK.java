// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (third-party sign-in and share services).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return QQ.NAME.equals(name) ? new QQ() : new Wechat();
	}
}
