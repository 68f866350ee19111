/*
 * Plain data record for a reply to a video comment, holding both the replying user and the user
 * being replied to.
 */
package com.lordenor.video.entity;

public class VideoCommentReply {
    public  int id;
    public  int video_id;
    public  int comment_id;
    public  int  replyUserId;
    public  String replyNickName ;
    public  String replyHeadImg;
    public  int toReplyUserId;
    public  String toReplyNickName ;
    public  String toReplyHeadImg;
    public  String reply_content ;
    public  int replyIsFxs ;
    public  int toReplyIsFxs ;
}
