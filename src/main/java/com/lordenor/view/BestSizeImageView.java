/*
 * An ImageView that sets its own height so a bitmap spans the full width at its original aspect
 * ratio, centred inside a FrameLayout parent. setImageBitmap measures against the known or current
 * width; if layout has not yet given the view a width, it keeps the bitmap and sets a pending
 * flag. onSizeChanged or onWindowFocusChanged then repeat the call once a size may be available.
 * setImageResource and the three-argument setImageBitmap feed the same path.
 */
package com.lordenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

public class BestSizeImageView extends ImageView {

    public BestSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BestSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BestSizeImageView(Context context) {
        super(context);
        init(context);
    }

    private Context context;
    // 使用 LayoutParams 需要引入 import
    // android.widget.FrameLayout.LayoutParams 否则默认为 LinearLayout.LayoutParams
    // 接口不支持
    private LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT);
    private Bitmap bitmap;
    private boolean flag = false;// 判断从windows返回的强制重设，true重新设置整个imageView

    private void init(Context context) {
        this.context = context;
    }

    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        // The width is read from the view only while the field is 0; once set, by layout or by the
        // three-argument overload, it is reused on every later call.
        if (width == 0) {
            width = this.getWidth();
        }

        // Before layout the width is 0; the bitmap is kept and applied again once the view has
        // its size (onSizeChanged) or the window gains focus (onWindowFocusChanged).
        if (width == 0) {
            flag = true;
            return;
        }

        // The cast requires FrameLayout.LayoutParams, so the view must sit in a FrameLayout.
        params = (LayoutParams) getLayoutParams();
        float scaleWidth = (float) width / bm.getWidth();

        // 以宽度比例为标准
        params.height = (int) (bm.getHeight() * scaleWidth);
        params.gravity = Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL;
        setLayoutParams(params);
        super.setImageBitmap(bm);

    }

    int width;
    int height;

    public void setImageBitmap(Bitmap bm, int width, int height) {
        this.width = width;
        this.height = height;
        setImageBitmap(bm);
    }

    public void setImageResource(int resId) {
        // The cast requires the resource to be a bitmap drawable; its bitmap then goes through the
        // same width-based sizing.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(resId))
                .getBitmap();

        setImageBitmap(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A positive width means the replay can size the image; the flag is cleared first because
        // setImageBitmap sets it again if the width is still 0.
        if (flag && w > 0) {
            flag = false;
            setImageBitmap(bitmap);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Unlike onSizeChanged this replays without checking the width; if it is still 0 the call
        // just sets the flag again.
        if (flag) {
            flag = false;
            setImageBitmap(bitmap);
        }
    }

}
