package com.lordenor.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.lordenor.Album.AlbumActivity;
import com.lordenor.video.GetImageForDisk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo picker of common.image with what the screens need on top: the camera writes to a new
 * file whose path stays in imageFile, the in-app album returns several paths, crops take a size,
 * and pictures are decoded upright and compressed.
 * Request codes as in common.image.ChoosePhoto: album 1, camera 2, crop 3.
 */
public class ChoosePhoto extends com.lordenor.common.image.ChoosePhoto {

	/** Absolute path of the file the last camera shot was written to ("" before any shot). */
	public static String imageFile = "";

	/** Long side, in px, of the pictures pictureTurn hands out. */
	private static final int TURN_SIZE = 800;

	/**
	 * Camera shot into a new file (path in imageFile), result with request code 2.
	 */
	public static void onCamera(Activity activity) {
		activity.startActivityForResult(cameraIntent(activity), CAMERA_CODE);
	}

	public static void onCamera(Fragment fragment) {
		fragment.startActivityForResult(cameraIntent(fragment.getActivity()), CAMERA_CODE);
	}

	private static Intent cameraIntent(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		imageFile = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * The in-app album, at most maxCount pictures; result with request code 1 and the chosen paths
	 * in the CharSequence list extra "data".
	 */
	public static void MyAlbums(Activity activity, int maxCount) {
		activity.startActivityForResult(albumIntent(activity, maxCount), ALBUMS_CODE);
	}

	public static void MyAlbums(Fragment fragment, int maxCount) {
		fragment.startActivityForResult(albumIntent(fragment.getActivity(), maxCount), ALBUMS_CODE);
	}

	private static Intent albumIntent(Context context, int maxCount) {
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra(AlbumActivity.EXTRA_MAX_COUNT, maxCount);
		return intent;
	}

	/**
	 * Square crop of uri to width x height; the bitmap comes back in the extra "data", request
	 * code 3.
	 */
	public static void pictureZoom(Uri uri, Activity activity, int width, int height) {
		activity.startActivityForResult(zoomIntent(uri, width, height), ZOOM_CODE);
	}

	public static void pictureZoom(Uri uri, Fragment fragment, int width, int height) {
		fragment.startActivityForResult(zoomIntent(uri, width, height), ZOOM_CODE);
	}

	private static Intent zoomIntent(Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * The picture at path, down-sampled to about width x height.
	 */
	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		return GetImageForDisk.decodeSampledBitmapFromFile(path, width, height);
	}

	/**
	 * The picture at path, down-sampled and turned upright as its EXIF orientation says.
	 */
	public static Bitmap pictureTurn(String path, Context context) {
		return decodeUpright(path, TURN_SIZE);
	}

	/**
	 * Writes src as an upright JPEG to dst, lowering the quality until the file is at most maxSize
	 * KB (or the lowest quality is reached).
	 */
	public static void CommpressAndsaveBitmap(String src, String dst, int maxSize) {
		Bitmap bitmap = decodeUpright(src, 1280);
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > maxSize && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dst);
			out.writeTo(fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Bitmap decodeUpright(String path, int size) {
		Bitmap bitmap = GetImageForDisk.decodeSampledBitmapFromFile(path, size, size);
		if (bitmap == null) {
			return null;
		}
		int degree = readPictureDegree(path);
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
		if (turned != bitmap) {
			bitmap.recycle();
		}
		return turned;
	}

	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
