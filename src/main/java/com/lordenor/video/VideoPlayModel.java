/*
 * A lazily created singleton that holds one shared VideoPlayLayout built from the application
 * context; getVideoPlayLayout rebuilds the layout if it was cleared, and destory drops both static
 * references.
 */
package com.lordenor.video;

import com.lordenor.chinahairshow.MyApplication;

public class VideoPlayModel {
	 public static VideoPlayModel videoPlayModel;
	 public static VideoPlayLayout videoPlayLayout;

	 private VideoPlayModel(){
		 videoPlayLayout = new VideoPlayLayout(MyApplication.getContext());
	 }
	 public static VideoPlayModel getInstance(){
		 if(videoPlayModel == null){
			 videoPlayModel = new VideoPlayModel();
		 }
		 return videoPlayModel;
	 }
	 public VideoPlayLayout getVideoPlayLayout(){
		 if(videoPlayLayout ==null){
			 videoPlayLayout = new VideoPlayLayout(MyApplication.getContext());
		 }
		 return videoPlayLayout;
	 }
	 public static void destory(){
		 videoPlayModel = null;
		 videoPlayLayout = null;
	 }
}
