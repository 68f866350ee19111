/*
 * Receives a total recording time, as a long, through one callback method.
 */
package com.lordenor.video;

/**
 * 功能描述:录制时间回调 
 */
public interface RecordTimeCallBack {

	public void recordCallBack(long totalTime);
}
