/*
 * Holds a single public int flag, which defaults to 0.
 */
package com.lordenor.yuyue.entity;

public class HairStyleWorkDayInfo {

    public int reserveFlag;

}
