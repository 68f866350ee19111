/*
 * Serializable data holder for one album image: its id, thumbnail path, full path and selection
 * flag.
 */
package com.lordenor.Album;

import java.io.Serializable;

/**
 * 本地相册里面 的图片
 * 
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
