/*
 * Holder for a single text_content string value.
 */
package com.lordenor.fashion.entity;

public class Text_Content {
	public String  text_content;

}
