package com.lordenor.visit.entity;

public class VisitRecord {

   /*{
    "monthDate": 11,
    "totalCount": 2,
    "yearDate": 2016,
    "userid": 1,
    "count": 1,
    "des": "已消费"} // count ：本年最多的是部分消费还是已经消费了，部分消费是2，已经消费是1。totalCount：本年本月出现的总次数，des:代表本年度此月最多是部分消费还是已经消费
            */

    public String monthDate;
    public int totalCount;
    public int yearDate;
    public int userid;
    /**
     * 1 means mostly fully consumed this year, 2 means mostly partly consumed.
     */
    public int count;
    public String des;

}
