/*
 * Swaps the image of the ImageView given at construction when the view this listener is attached
 * to gains or loses focus.
 */
package com.lordenor.utils;

import android.view.View;
import android.widget.ImageView;

import com.lordenor.chinahairshow.R;

public class JixianListener implements View.OnFocusChangeListener {
    private ImageView jixianImgv;

    public JixianListener(ImageView jixianImgv) {
        this.jixianImgv = jixianImgv;
    }

    /**
     * 输入框选中时图片变换
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The highlighted background shows while the view has focus, and the normal one shows
        // after it loses focus.
        if (hasFocus) {
            jixianImgv.setImageResource(R.drawable.tb_bg_login_input_hl);
        } else {
            jixianImgv.setImageResource(R.drawable.tb_bg_login_input_normal);
        }
    }
}
