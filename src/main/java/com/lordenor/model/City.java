package com.lordenor.model;

/**
 * A region row of region.db (table def: id, name, level, fullname).
 */
public class City {

	private String id;
	private String name;
	private String fullname;

	public City(String id, String name, String level, String fullname) {
		this.id = id;
		this.name = name;
		this.fullname = fullname;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFullname() {
		return fullname;
	}
}
