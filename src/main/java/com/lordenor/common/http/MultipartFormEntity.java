/*
 * Request entity that adds a map of string fields, set through setFileMap and read back through
 * getFields, plus a public count.
 */
package com.lordenor.common.http;

import java.util.Map;

public class MultipartFormEntity extends RequestEntity {
	
	private Map<String, String> FieldMap;
	
	public int count;
	
	public MultipartFormEntity() {
		
	}
	public MultipartFormEntity(String url) {
		
		super(url);
	}
	public Map<String, String> getFields() {
		return FieldMap;
	}

	public void setFileMap(Map<String, String> FieldMap) {
		this.FieldMap = FieldMap;
	}
}
