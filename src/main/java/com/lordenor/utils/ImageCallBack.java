/*
 * Callback pair that reports a loaded Bitmap with an int type, or a failed image name.
 */
package com.lordenor.utils;

import android.graphics.Bitmap;

public interface ImageCallBack {
    /**
     * 成功回调
     */
    void onSuccessCallBack(Bitmap bitmap,int type);

    /**
     * 失败回调
     */
    void onFailCallBack(String imageName);
}
