// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the share panel): hands the text and the image
// on to Android's ACTION_SEND chooser.
package cn.sharesdk.onekeyshare;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Here show opens Android's share chooser, and titleUrl, url, comment, site, siteUrl and
 * disableSSOWhenAuthorize are ignored; OnekeyShare shows its own share panel.
 */
public class OnekeyShare {
	private String mTitle;
	private String mText;
	private String mImagePath;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		send.putExtra(Intent.EXTRA_TEXT, mText);
		if (mImagePath != null && new File(mImagePath).exists()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
		} else {
			send.setType("text/plain");
		}
		context.startActivity(Intent.createChooser(send, mTitle));
	}
}
