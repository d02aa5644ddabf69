/*
 * Every request goes through execute, which builds a new client with a 10-second connect and
 * 30-second read timeout, after encode has escaped the URL; body turns the reply into text.
 * sendGet, sendPost, getFaceImage and downloadFile catch every exception and report failure
 * through their return values instead of throwing. loadImageByVolley instead works asynchronously
 * through the app's Volley queue.
 */
package com.fenvatra.sports.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.fenvatra.sports.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP for worker threads. sendGet and sendPost give the body of a 200 reply, "" for
 * another status, and "失败" when the request fails (no connection, timeout).
 */
public class MyHttpRequest {
	private static final String FAIL = "失败";
	/**
	 * One cache for every loadImageByVolley call; with the default size count it holds the 50 most
	 * recently used bitmaps, so a new Volley loader per call still reuses pictures.
	 */
	private static final ImageCache IMAGE_CACHE = new ImageCache() {
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

		@Override
		public Bitmap getBitmap(String url) {
			return cache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}
	};

	public static boolean isNetworkConnected(Context context) {
		return NetWorkUtil.isNetworkConnected(context);
	}

	public static String sendGet(String url) {
		try {
			// An illegal URL throws here too and ends as FAIL, like a network error.
			return body(execute(new HttpGet(encode(url))));
		} catch (Exception e) {
			e.printStackTrace();
			return FAIL;
		}
	}

	/** A form-encoded (UTF-8) POST. */
	public static String sendPost(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(encode(url));
			// Names and values are form-encoded as UTF-8, independent of the URL encoding.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return body(execute(post));
		} catch (Exception e) {
			e.printStackTrace();
			return FAIL;
		}
	}

	/** The decoded picture, or null. */
	public static Bitmap getFaceImage(String url) {
		try {
			HttpResponse response = execute(new HttpGet(encode(url)));
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream in = response.getEntity().getContent();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Saves the body of a 200 reply in file; true when it was saved. */
	public static boolean downloadFile(String url, File file) {
		try {
			HttpResponse response = execute(new HttpGet(encode(url)));
			// The file is opened only after a 200, so another status leaves any existing file
			// untouched; a failure while writing can leave a partial file and returns false.
			if (response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			OutputStream out = new FileOutputStream(file);
			try {
				response.getEntity().writeTo(out);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean downloadFile(String url, String path) {
		return downloadFile(url, new File(path));
	}

	/** Loads the picture into the view through Volley (main thread). */
	public static void loadImageByVolley(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
		new com.android.volley.toolbox.ImageLoader(MyApplication.requestQueue, IMAGE_CACHE).get(url,
				com.android.volley.toolbox.ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId));
	}

	private static HttpResponse execute(HttpUriRequest request) throws Exception {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		return new DefaultHttpClient(params).execute(request);
	}

	private static String body(HttpResponse response) throws Exception {
		HttpEntity entity = response.getEntity();
		// The body of a non-200 reply is read and dropped so its connection is released, and
		// callers get an empty string.
		if (response.getStatusLine().getStatusCode() != 200) {
			EntityUtils.consume(entity);
			return "";
		}
		return EntityUtils.toString(entity, "UTF-8");
	}

	/**
	 * The app puts raw text (Chinese, "|", a lone "%") into its URLs; these are percent-encoded
	 * as UTF-8 so that the URL is valid. Everything else is kept.
	 */
	public static String encode(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Escaped: controls and space, anything from 0x7f up, the characters in the list, and
			// a % not followed by two hex digits. Kept: letters, digits and URL delimiters such as
			// / ? & =.
			boolean escape = c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0
					|| c == '%' && !(i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2)));
			if (!escape) {
				sb.append(c);
				continue;
			}
			// A high surrogate is encoded together with the following char, so a character outside
			// the BMP gives its four UTF-8 bytes rather than two separate halves.
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
				// Example: "a b|中" becomes "a%20b%7C%E4%B8%AD", "%41" stays, and "%zz" becomes
				// "%25zz".
				sb.append('%').append(String.format("%02X", b & 0xff));
			}
			i = end - 1;
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return "0123456789abcdefABCDEF".indexOf(c) >= 0;
	}
}
