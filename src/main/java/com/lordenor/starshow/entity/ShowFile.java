/*
 * Holds one picture path string, with no other fields or logic.
 */
package com.lordenor.starshow.entity;

public class ShowFile {

	/*大图的路径*/
	public String showpic;
}
