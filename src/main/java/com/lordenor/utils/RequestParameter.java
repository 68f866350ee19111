/*
 * Pairs a request parameter's name with its value, both fixed at construction.
 */
package com.lordenor.utils;

import java.io.Serializable;

/**
 * One name/value request parameter.
 */
public class RequestParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public RequestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Plain concatenation, so ("city", "xm") gives "city=xm" and a null value prints as
		// "null".
		return name + "=" + value;
	}
}
