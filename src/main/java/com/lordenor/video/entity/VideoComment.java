/*
 * Plain data record for one comment on a video, holding author details, text, time strings and a
 * reply count.
 */
package com.lordenor.video.entity;

public class VideoComment {
    public  int id;
    public  int video_id;
    public  int issueUserId;
    public  int is_fxs;
    public  String nickname ;
    public  String head_img;
    public  String content ;
    public  String createtime;
    public  String timeSpaceDesc ;
    public  int is_valida ;
    public  int replyCount ;
    public  int comment_user_id ;
    public  int userjob ;
}
