package com.lordenor.visit.entity;

public class NearsetAddress {


      /*
	    {"learn_name": 名称,
		    "learn_address": 地址,
		    "distance":483.2,
    */
    public String learn_name;
    public String learn_address;
    /**
     * A plain number as sent, such as 483.2. No unit is given.
     */
    public double distance;
}
