/*
 * Plain holder of an advert's address, picture, description, id and status.
 */
package com.lordenor.home;

public class ActiveEntity {

	public String advert_address;
	public String showpic;

	public String advert_desc;

	public String advert_id;
	public String advert_status;

}
