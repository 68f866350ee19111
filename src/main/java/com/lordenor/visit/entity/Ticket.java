package com.lordenor.visit.entity;

public class Ticket {

    /*
	    {"coupon_id": ,
		    "end_time": 有效时间结束时间,
		    "case_end_time":,
		    "consume_status":消费状态1 消费 0 未消费,
		    "par_value": 价格
		    }
     */

    public String coupon_id;
    public String end_time;
    public String outOfDate;
    /**
     * A string value: "1" means consumed, "0" means not consumed.
     */
    public String consume_status;
    public String par_value;
}
