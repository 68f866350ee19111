/*
 * Launches system activities to take a photo, pick one from the gallery, or crop an image. Each
 * uses its own request code so the caller's onActivityResult can tell the results apart.
 */
package com.lordenor.common.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class ChoosePhoto {
	/**
	 * The name is computed once when the class loads, so every camera capture in one process run
	 * writes to the same file.
	 */
	public static final String imageName = "Image"+ System.currentTimeMillis()+".png";// 选取照片名
	// 请求码
	public static final int ALBUMS_CODE = 1;// 相册请求码
	public static final int CAMERA_CODE = 2;// 相机请求码
	public static final int ZOOM_CODE = 3;// 裁剪请求码
	
	private static final String IMAGE_TYPE = "image/*";
	/**
	 * 功能：相机
	 * @param activity
	 */
	public static void onCamera(Activity activity){
		Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 根据文件地址创建文件
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + imageName);
		// 把文件地址转换成Uri格式
		Uri uri = Uri.fromFile(file);
		// 设置系统相机拍摄照片完成后图片文件的存放地址
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// With EXTRA_OUTPUT set, the captured image is written to that file at the root of
		// external storage.
		activity.startActivityForResult(mIntent, CAMERA_CODE);	
	}
	/**
	 * 功能：选择照片
	 * @param activity
	 */
	public static void onAlbums(Activity activity){
		Intent mIntent = new Intent(Intent.ACTION_PICK);
		mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
		activity.startActivityForResult(mIntent, ALBUMS_CODE);	
	}
	
	/*
	 * 功能：裁剪图片
	 */
	public static void pictureZoom(Uri mUri, Activity activity) {
		// The crop asks for a 1:1 area scaled to 200 by 200 pixels, and return-data asks for the
		// bitmap in the result Intent.
		Intent mIntent = new Intent("com.android.camera.action.CROP");
		mIntent.setDataAndType(mUri, IMAGE_TYPE);// mUri是已经选择的图片Uri
		mIntent.putExtra("crop", "true");
		mIntent.putExtra("aspectX", 1);// 宽高的比例
		mIntent.putExtra("aspectY", 1);
		mIntent.putExtra("outputX", 200);// 裁剪的宽和高
		mIntent.putExtra("outputY", 200);
		mIntent.putExtra("return-data", true);
		activity.startActivityForResult(mIntent, ZOOM_CODE);	
	}
	
}
