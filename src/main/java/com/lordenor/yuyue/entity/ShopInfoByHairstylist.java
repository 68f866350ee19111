/*
 * Public-field record: an int shopid and four String fields.
 */
package com.lordenor.yuyue.entity;

public class ShopInfoByHairstylist {

    public int shopid;
    public String shopname;
    public String address;
    public String telephone;
    public String shopintro;

}
