package com.lordenor.laction.entity;

import java.io.Serializable;

/**
 * One row of a route list: number, road description and length text. The route screens set
 * only road and length.
 */
public class RouteItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String number;
	private String road;
	private String length;

	public String getNumber() {
		return number;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
