/*
 * Data holder for one album folder: its name, its image list and a count.
 */
package com.lordenor.Album;

import java.util.List;

/**
 * 本地相册里面的文件夹类， 存储文件夹中的图片
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
