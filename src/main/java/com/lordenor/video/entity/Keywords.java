/*
 * A keyword record: a numeric id with its text content.
 */
package com.lordenor.video.entity;

public class Keywords {
    public int id;
    public String keywords_content;
}
