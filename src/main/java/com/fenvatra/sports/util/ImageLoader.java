/*
 * DisplayImage records the URL a view wants, then shows a cached bitmap at once or the default
 * head picture and hands the fetch to a three-thread pool. The worker reads the file cache or
 * downloads into it, decodes, caches in memory and posts to the main thread, where the bitmap is
 * set only if the view still wants that URL.
 */
package com.fenvatra.sports.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenvatra.sports.activity.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from URLs into image views off the main thread, with a memory cache and a file
 * cache. A recycled row's view shows only the picture last asked for it.
 */
public class ImageLoader {
	/**
	 * Shared by all loaders and sized in bytes: 4 MiB of decoded pixels, counted by each bitmap's
	 * byte count.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let views that are gone drop out of the map.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private FileCache fileCache;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context, "fundo/imagecache");
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.head_default);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				// A failed download or decode leaves the placeholder in place and caches nothing.
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File file = fileCache.getFile(String.valueOf(url.hashCode()));
		// A download that fails midway deletes the partial file, so the next request tries again.
		if (!file.exists() && !MyHttpRequest.downloadFile(url, file)) {
			file.delete();
			return null;
		}
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
