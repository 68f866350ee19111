package com.lordenor.visit.entity;

public class VisitAddress {
      /*id: 上门地址
      "customer_id": 1,用户ID
      "name":, 联系人姓名
      "address":, 手机号码
      "comuse_address": 小区地址内容,
      "is_default_address": 是否为默认地址1是，0其他*/

    public int comuse_id;

    public int customer_id;
    public String name;
    /**
     * Per the key list above, this holds the phone number, and comuse_address holds the address.
     */
    public String address;
    public String comuse_address;
    public int is_default_address;

}
