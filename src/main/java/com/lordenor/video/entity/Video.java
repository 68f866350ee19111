/*
 * Plain data record for one video item with public fields: ids, uploader details, image and play
 * addresses, numeric counts and ready-made display strings for time and counts, with no behaviour.
 */
package com.lordenor.video.entity;

public class Video {
  public    int id;
    public  int video_id;
    public  int issueUserId;
   public   int is_fxs;
   public   String nickname ;
   public   String compshowpic ;
   public   String head_img ;
    public  String video_desc ;
    public  String video_play_addr ;
    public  int video_sex ;
    public  String createtime;
    public  String timeSpaceDesc ;
    public  String click_num_desc ;
    public  String praise_num_desc ;
    public  int praise_num ;
    public  int comment_num ;
    public  int click_num ;
    public  int sex ;
    public  int hairtype ;

    public  int gift_num ;
}
