/*
 * Plain data record describing a video and its uploader; every field except followNum holds text,
 * including the ids, counts and flags, so readers must convert them before doing arithmetic.
 */
package com.lordenor.video.entity;

public class VideoInfo {
    public String id;
    public String video_desc;
    public String video_play_addr;
    public String video_sex;
    public String createtime;
    public String timeSpaceDesc;
    public String issueUserId;
    public String is_valida;
    public String replyCount;
    public String cityid;
    public String compshowpic;
    public String head_img;
    public String nickname;
    public String praiseCount;
    public String sex;
    public String isFollow;
    public String collectCount;
    public String fxs_verify;
    public String is_fxs;
    public String click_num_desc;
    public String praise_num;
    public String gift_num;
    public String comment_num;
    public int followNum;
}
