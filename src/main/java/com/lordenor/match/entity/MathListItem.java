/*
 * One item in the match list, carrying distance, vote count, and the image's address and pixel
 * size.
 */
package com.lordenor.match.entity;

public class MathListItem {
	
	public double distance;
	public int fashion_game_id;
	public int file_type;
	public int issue_user_id;
	public int vote_num;
	public String showImageAddr;
	public int imageWidth;
	public int imageHeight;

}
