/*
 * Public fields for an item with image count, text and image content, and image dimensions.
 */
package com.lordenor.fashion.entity;

public class FashionHairListInfo {
	public String info_title, showpic, createtime;
	public int is_recommend,image_count,id;
	public String text_content, image_content,show_content;
	public int imageWidth,imageHeight;
}
