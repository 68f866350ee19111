/*
 * Downloads an image from a URL, keeps the raw bytes in a shared WebImageCache and decodes them
 * into a Bitmap, optionally downsampled to a maximum size or passed through Utils.toRoundBitmap.
 * getBitmap creates the cache on first use and looks the URL up there. On a miss it fetches over
 * the network with 15-second connect and read timeouts and stores any bytes it gets back. It then
 * hands the bytes to decodeBitmap. The cache and the decode options are static, so every instance
 * shares them.
 */
package com.lordenor.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lordenor.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

/**
 * SmartImage task for loading an image from the web.
 */
public class WebImage implements SmartImage,Serializable {
	
	private String url;
	/**
	 * Replaced with a new object on every getBitmapFactoryOptions call; decodeBitmap works on the
	 * object that call returns.
	 */
	private static BitmapFactory.Options options;
	private boolean isCircle = false;
	/** set the max height when the SmartImageView's height uncertain */
	private int maxHeight = 0;
	/** set the max width when the SmartImageView's width uncertain */
	private int maxWidth = 0;
	/**
	 * Set to true only when getBitmap finds the bytes in the cache, and never set back to false
	 * afterwards.
	 */
	private boolean fromCache = false;
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 15000;
	// 图片缓存类
	private static WebImageCache webImageCache = null;

	public WebImage(String url, boolean isCircle) {
		this.url = url;
		this.isCircle = isCircle;
	}
	
	public WebImage(String url, int maxWidth, int maxHeight) {
		this.url = url;
		this.maxHeight = maxHeight;
		this.maxWidth = maxWidth;
	}
	
	private Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight) {
		Bitmap resultBitmap = null;
		if(data != null) {
			BitmapFactory.Options options = getBitmapFactoryOptions();
			// The first pass decodes bounds only, filling outWidth and outHeight. The sample size
			// is the larger of the two integer ratios. For example, a 1200x800 image with maxWidth
			// 300 and maxHeight 0 gives a width ratio of 4 and a height ratio of 1, so
			// inSampleSize is 4.
			if(maxHeight > 0 || maxWidth > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length,options);
				int SampleSizeHeight = 1;
				if (maxHeight > 0)
					SampleSizeHeight = options.outHeight / maxHeight;
				int SampleSizeWidth = 1;
				if (maxWidth > 0)
					SampleSizeWidth = options.outWidth / maxWidth;
				
				options.inSampleSize = SampleSizeHeight > SampleSizeWidth ? SampleSizeHeight
						: SampleSizeWidth;
				options.inJustDecodeBounds = false;
			}
			
			// With no size limits set, the data is decoded at full size using the same options.
			resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}
			
		// 如果isCircle为true，做圆形处理
		if (isCircle) {
			resultBitmap = Utils.toRoundBitmap(resultBitmap);
		}
		return resultBitmap;
	}
	
	private BitmapFactory.Options getBitmapFactoryOptions(){
		options = new BitmapFactory.Options();
		options.inPurgeable = true;
		// 关闭解码抖动
		options.inDither = false;
		options.inInputShareable = true;
		return options;
	}
	
	private byte[] getImageData(String url){
		byte[] imageData = null;
		InputStream inputStream = null;
		try{
			// Any failure, such as a malformed URL, a timeout or an I/O error, is printed and
			// leaves imageData null. getBitmap then stores nothing in the cache.
			URL imageUrl = new URL(url);
			URLConnection connection = imageUrl.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			inputStream = connection.getInputStream();
			imageData = Utils.getByteArray(inputStream);
		}catch(Exception exception){
			exception.printStackTrace();
		}finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return imageData;
	}
	
	/**
	 * Does nothing until some WebImage has run getBitmap, because the shared cache is only created
	 * there.
	 */
	public static void removeFromCache(String url) {
		if (webImageCache != null) {
			webImageCache.remove(url);
		}
	}

	public Bitmap getBitmap(Context context) {
		// 初始化WebImageCache
		if (webImageCache == null) {
			// The cache is built with the first Context that reaches this point; later calls reuse
			// it whatever context they pass.
			webImageCache = new WebImageCache(context);
		}
		
		byte[] imageByteArray = null;
		// A null url skips both the cache and the network, so decodeBitmap receives null.
		if(url != null){
			imageByteArray = webImageCache.get(url);
			
			if(imageByteArray == null){
				imageByteArray = getImageData(url);
				if(imageByteArray != null){
					// put to cache
					webImageCache.put(url, imageByteArray);
				}
			}else{
				fromCache = true;
			}
		}

		return decodeBitmap(imageByteArray, maxWidth, maxHeight);
	}
	

	public String getImageKey() {
		return "WebImage_"+url;
	}
	
	public boolean isFromCache() {
		return fromCache;
	}
}
