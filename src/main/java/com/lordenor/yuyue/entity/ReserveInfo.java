/*
 * Serializable public-field record with no methods; reserve_id, shopid and fxsid are ints
 * defaulting to 0, the rest Strings defaulting to null.
 */
package com.lordenor.yuyue.entity;

import java.io.Serializable;

public class ReserveInfo implements Serializable{


    private static final long serialVersionUID = 1L;

    public int reserve_id;
    public int shopid;
    public String shopname;
    public String address;
    public String time;
    public String fxsName;
    public String telNum;
    public String project;
    public String date;
    public int fxsid;


}
