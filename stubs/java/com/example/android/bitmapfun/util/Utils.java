// Replacement for the image loader library's Utils (stubs/): only the cache-folder helper callers
// use.
package com.example.android.bitmapfun.util;

import android.content.Context;

import java.io.File;

public final class Utils {

	private Utils() {
	}

	/**
	 * The app's external cache folder, or its internal cache folder when there is no external
	 * storage; created when missing. Without a context (too early in start-up) the JVM's temp
	 * folder.
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = null;
		if (context != null) {
			try {
				dir = context.getExternalCacheDir();
			} catch (RuntimeException ignored) {
			}
			if (dir == null) {
				dir = context.getCacheDir();
			}
		}
		if (dir == null) {
			dir = new File(System.getProperty("java.io.tmpdir"));
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
