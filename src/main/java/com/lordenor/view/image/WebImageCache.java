/*
 * Keeps image bytes by URL in two tiers: a map of soft references shared by every instance, and
 * one file per URL in a folder under the app's cache directory. get checks memory first, then
 * reads the file and puts the bytes back into memory. put writes both tiers and remove drops both.
 * get, put and remove all name the file through fileFor, so they agree on the same file for a URL.
 */
package com.lordenor.view.image;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloaded image bytes by URL: in memory (soft references, shared by all instances) and in
 * files under the app's cache folder "web_image_cache", named by the URL's MD5.
 */
public class WebImageCache {

	private static final String DISK_CACHE_DIR = "web_image_cache";
	/**
	 * Static, so every instance shares the memory tier. The soft references can be cleared by the
	 * garbage collector, and get then treats the entry as a miss.
	 */
	private static final ConcurrentHashMap<String, SoftReference<byte[]>> memoryCache =
			new ConcurrentHashMap<String, SoftReference<byte[]>>();
	private final File diskCacheDir;

	public WebImageCache(Context context) {
		// The application context's cache directory is used. The result of mkdirs is not checked,
		// and it is false when the folder already exists.
		diskCacheDir = new File(context.getApplicationContext().getCacheDir(), DISK_CACHE_DIR);
		diskCacheDir.mkdirs();
	}

	/** The cached bytes, or null when neither memory nor disk holds the URL. */
	public byte[] get(String url) {
		if (url == null) {
			return null;
		}
		SoftReference<byte[]> ref = memoryCache.get(url);
		// A cleared reference and an absent key both yield null here, so both fall through to the
		// disk tier.
		byte[] data = ref == null ? null : ref.get();
		if (data != null) {
			return data;
		}
		File file = fileFor(url);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
			// Refills the memory tier, so the next get for this URL skips the file.
			memoryCache.put(url, new SoftReference<byte[]>(data));
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public void put(String url, byte[] data) {
		if (url == null || data == null) {
			return;
		}
		// Memory is updated before the disk write, so the bytes are served from memory even if the
		// write below fails.
		memoryCache.put(url, new SoftReference<byte[]>(data));
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileFor(url));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			// The stream is closed before the partial file is deleted. The second close in finally
			// has no effect on a closed FileOutputStream.
			close(out);
			fileFor(url).delete();
		} finally {
			close(out);
		}
	}

	public void remove(String url) {
		if (url == null) {
			return;
		}
		memoryCache.remove(url);
		File file = fileFor(url);
		if (file.exists()) {
			file.delete();
		}
	}

	private File fileFor(String url) {
		String name;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps each value in 0..255, so a byte of -1 prints as "ff".
				// The name is 32 hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			name = sb.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the name falls back to the URL's hashCode, which can
			// be negative and can be shared by two URLs.
			name = String.valueOf(url.hashCode());
		}
		return new File(diskCacheDir, name);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
