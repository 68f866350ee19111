/*
 * Serializable holder for a contestant's details, with a fixed serialVersionUID of 1L so
 * serialized instances stay compatible.
 */
package com.lordenor.match.entity;

import java.io.Serializable;

public class MatchInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int sex;
	public String name;
	public String age;
	public String modelName;
	public String shopeName;
	public String workAge;
	public String des;

}
