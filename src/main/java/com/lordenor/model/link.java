package com.lordenor.model;

/**
 * A row of region.db's link table: the region fromid contains the region toid at the given level.
 */
public class link {

	private String toid;

	public link(String fromid, String toid, String level) {
		this.toid = toid;
	}

	public String getToid() {
		return toid;
	}
}
