package com.lordenor.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap for header backgrounds: three box-blur passes over rows and columns, which
 * together come close to a Gaussian blur of the given radius.
 */
public final class Blur {

	private Blur() {
	}

	/**
	 * A new blurred copy of the bitmap; the original is left as it is. A radius below 1 gives a
	 * plain copy, a null bitmap gives null.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		if (sentBitmap == null) {
			return null;
		}
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null || radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, temp, w, h, radius, true);
			boxBlur(temp, pixels, w, h, radius, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours up to radius away along rows (horizontal) or
	 * columns, keeping a running sum per channel; edges repeat the border pixel.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		int window = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = horizontal ? line * w : line;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[start + clamp(i, length) * step];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				out[start + i * step] = ((sa / window) << 24) | ((sr / window) << 16)
						| ((sg / window) << 8) | (sb / window);
				int add = in[start + clamp(i + radius + 1, length) * step];
				int remove = in[start + clamp(i - radius, length) * step];
				sa += (add >>> 24) - (remove >>> 24);
				sr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
				sb += (add & 0xff) - (remove & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
