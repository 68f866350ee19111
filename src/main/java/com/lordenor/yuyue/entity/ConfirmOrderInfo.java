/*
 * Serializable holder of public String fields with no methods, so an instance can go through Java
 * serialization as a whole.
 */
package com.lordenor.yuyue.entity;

import java.io.Serializable;

public class ConfirmOrderInfo implements Serializable {

    /**
     * Fixed stream id; changing it breaks reading copies serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    public String cuserid;
    public String projec_name;
    public String id;
    public String nickname;
    public String head_img;
    public String username;
    public String realname;
    public String address;
    public String spenddate;
    public String order_mobile;
    public String all_price;
    public String random_code;
    public String pay_status;

}
