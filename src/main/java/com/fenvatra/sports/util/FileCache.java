package com.fenvatra.sports.util;

import android.content.Context;

import java.io.File;

/**
 * A folder under external storage, the parent of Tools.FILEPATH, so that
 * FileCache(ctx, "fundo/DownloadWay") is Tools.FILEPATH + "DownloadWay/".
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context, String dir) {
		cacheDir = new File(new File(Tools.FILEPATH).getParentFile(), dir);
		cacheDir.mkdirs();
	}

	/** The file of that name in the folder; it is not created. */
	public File getFile(String name) {
		return new File(cacheDir, name);
	}
}
