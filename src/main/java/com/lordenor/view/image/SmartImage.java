/*
 * Contract for an image source that decodes a Bitmap using a Context, names itself with a string
 * key and reports whether its data came from a cache.
 */
package com.lordenor.view.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;

public interface SmartImage extends Serializable {
	
	/**
	 * 获得图片源
	 */
	public Bitmap getBitmap(Context context);
    
	/**
	 * 图片的key(和图片地址，和资源提供对相关)
	 */
    public String getImageKey();
    
    /**
     * 是否完成加载，没有从本地或网络加载
     */
    public boolean isFromCache();
    
}
