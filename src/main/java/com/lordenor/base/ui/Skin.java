/*
 * Holds the active theme as color resource ids that screens read when they color their views. Each
 * array holds three variants indexed by skin number, and setSkin copies one column into the
 * current fields. Nothing updates until setSkin runs, so reads before then get variant 0.
 */
package com.lordenor.base.ui;

import android.content.Intent;

import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.chinahairshow.R;
import com.lordenor.utils.MyShared;

public class Skin {
	public static int[] title_bgs={R.color.title_bar,R.color.title_bar2,R.color.title_bar3};
	public static int[] bottom_bars={R.color.bottom_bar,R.color.bottom_bar2,R.color.bottom_bar3};
	
	public static int[] bottom_tab_presss={R.color.bottom_tab_press,R.color.bottom_tab_press2,R.color.bottom_tab_press3};
	public static int[] tab_text_checkeds={R.color.tab_text_checked,R.color.tab_text_checked2,R.color.tab_text_checked3};	
	public static int[] bottom_tab_normals={R.color.bottom_tab_normal,R.color.bottom_tab_normal2,R.color.bottom_tab_normal3};
	public static int[] tab_text_normals={R.color.tab_text_normal,R.color.tab_text_normal2,R.color.tab_text_normal3};
	
	public static int title_bg = title_bgs[0];	
	public static int bottom_bar = bottom_bars[0];
	public static int bottom_tab_press = bottom_tab_presss[0];
	public static int bottom_tab_normal = bottom_tab_normals[0];
	public static int tab_text_checked = tab_text_checkeds[0];
	public static int tab_text_normal = tab_text_normals[0];
	
	/**
	 * 
	 * @param skin: 皮肤类型 
	 * @param isRestart 是否要永久设置皮肤 并发广播来设置皮肤
	 */
	public static void setSkin(int skin,boolean isRestart){
		title_bg=title_bgs[skin];
		bottom_bar=bottom_bars[skin];
		bottom_tab_press=bottom_tab_presss[skin];
		bottom_tab_normal=bottom_tab_normals[skin];
		tab_text_checked=tab_text_checkeds[skin];
		tab_text_normal=tab_text_normals[skin];
		if(isRestart){
			MyShared.saveData("skin", skin);
			MyApplication.getApplication().sendBroadcast(new Intent("skin"));
		}
	}
	/**
	 * Despite the name, sets nothing: resolves a color resource id to its color value through the
	 * application resources.
	 */
	public static int setColor(int resouce){
		return MyApplication.getApplication().getResources().getColor(resouce);
	}
}
