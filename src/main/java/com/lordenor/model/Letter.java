/*
 * Holds one private message from the Letter table: its text, receiver and sender ids, the sender's
 * avatar URL, an image URL and three integer flags. The constructor sets each value once and only
 * getters expose them, so an instance never changes after it is built.
 */
package com.lordenor.model;

/**
 * A private message as stored in the Letter table (LetterOper).
 */
public class Letter {

	private String content;
	private int toId;
	private int comeId;
	private String comeHeadUrl;
	private String contentImgUrl;
	private int type;
	private int isImgContent;
	private int isOk;

	/**
	 * Callers pass the row's columns in this order, so a swapped argument stores a value under the
	 * wrong field without any error.
	 */
	public Letter(String time, int id, String content, int toId, int comeId,
			String comeHeadUrl, String contentImgUrl, int type, int isImgContent,
			int isOk) {
		this.content = content;
		this.toId = toId;
		this.comeId = comeId;
		this.comeHeadUrl = comeHeadUrl;
		this.contentImgUrl = contentImgUrl;
		this.type = type;
		this.isImgContent = isImgContent;
		this.isOk = isOk;
	}

	public int getToId() {
		return toId;
	}

	public int getComeId() {
		return comeId;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public String getComeHeadUrl() {
		return comeHeadUrl;
	}

	public String getContentImgUrl() {
		return contentImgUrl;
	}

	public int getIsImgContent() {
		return isImgContent;
	}

	public int getIsOk() {
		return isOk;
	}
}
