/*
 * Plain data holder for one chat message: text, time, sender and recipient ids, send status.
 */
package com.lordenor.hairfriendcircle.entity;

/**
 * 
 * 消息、通知
 */
public class Info {
    public int id;
    public String content;
    public String createtime;
    public int userid;
    public int touserid;
    //0：成功 1：正在发送 2：失败
    public int isOk;
}
