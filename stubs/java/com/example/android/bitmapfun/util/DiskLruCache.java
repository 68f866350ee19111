// Replacement for the image loader library's DiskLruCache (stubs/): a folder of files, one per
// key, trimmed oldest-first (by last use) when it grows past its size limit. ImageFetcher keeps
// downloaded images in getDiskCacheDir(context), the folder the settings screen measures and
// clears.
package com.example.android.bitmapfun.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public final class DiskLruCache {

	private static final String DIR_NAME = "images";

	private final File dir;
	private final long maxBytes;

	private DiskLruCache(File dir, long maxBytes) {
		this.dir = dir;
		this.maxBytes = maxBytes;
	}

	/** The image cache folder (created when missing). */
	public static File getDiskCacheDir(Context context) {
		File dir = new File(Utils.getExternalCacheDir(context), DIR_NAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	static DiskLruCache open(File dir, long maxBytes) {
		return new DiskLruCache(dir, maxBytes);
	}

	/** The file stored for the key, or null. */
	synchronized File get(String key) {
		File f = fileFor(key);
		if (!f.isFile()) {
			return null;
		}
		f.setLastModified(System.currentTimeMillis());
		return f;
	}

	synchronized void put(String key, byte[] data) throws IOException {
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File target = fileFor(key);
		File tmp = new File(dir, target.getName() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(target)) {
			tmp.delete();
			throw new IOException("cannot write " + target);
		}
		trim();
	}

	private void trim() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		if (total <= maxBytes) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= maxBytes) {
				break;
			}
			total -= f.length();
			f.delete();
		}
	}

	private File fileFor(String key) {
		return new File(dir, md5(key));
	}

	private static String md5(String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(key.getBytes("UTF-8"));
			String hex = new BigInteger(1, digest).toString(16);
			while (hex.length() < 32) {
				hex = "0" + hex;
			}
			return hex;
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
