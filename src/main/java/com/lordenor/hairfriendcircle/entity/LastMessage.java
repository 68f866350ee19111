/*
 * Plain data holder for one conversation summary: avatar, nickname, user ids, last message text
 * and time, unread count and stylist flag.
 */
package com.lordenor.hairfriendcircle.entity;

/**
 * 
 * 消息、通知
 */
public class LastMessage {
    public int id;
    public String head_img;
    public String nickname;
    public int userid;
    public int touserid;
    public String content;
    public String createtime;
    
    // 未读消息数
    public int noReadCount;
    // 多长时间-描述
    public String timeSpaceDesc;
    // 是否是发型师（1：是，0：不是）
    public int is_fxs;
}
