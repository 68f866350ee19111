/*
 * Plain holder of five public String fields, with no methods.
 */
package com.lordenor.home;

public class RecommentHairstyleEntity {
    public String nickname;
    public String user_id;
    public String qual_honour;
    public String head_img;
    public String low_price;

}
