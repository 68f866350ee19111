package com.lordenor.search.entity;

/**
 * A district or city of region.db (id + full name) for the area pickers; isSelect is the 0/1
 * toggle of the multi-select dialogs.
 */
public class Area {

	public String id;
	public String name;
	public int isSelect = 0;

	public Area(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
