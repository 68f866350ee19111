/*
 * Shows a sequence of image pages with captions and flips between them with 3D rotation
 * animations. getData parses the intent extras into parallel image and text lists and sets
 * screenCount. initView then builds the animations and two reusable pages, and it must run second
 * because it ends with next(), which reads screenCount. next and prev move screenNo, choose an
 * animation pair, fill the hidden page through setItemView and switch to it. The share button
 * sends the current page's picture and text to ShareActivity.
 */
package com.lordenor.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.share.ShareActivity;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.fashion.entity.Text_Content;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.view.BestSizeImageView;
import com.lordenor.view.CustomViewSwitcher;

import java.util.List;

/**
 * 界面翻转采用3D效果
 */
public class FashionHairDetailActivity2 extends BaseActivity implements View.OnClickListener {

    private CustomViewSwitcher viewSwitcher;
    private ImageView shareBtn;

    private Rotate3dAnimation nextInAnimation;
    private Rotate3dAnimation nextOutAnimation;

    private Rotate3dAnimation preInAnimation;
    private Rotate3dAnimation preOutAnimation;

    private List<ShowFile> imageList;
    private List<Text_Content> textList;
    private String title;

    private Animation animationIn;
    private Animation animationOut;

    private Animation animationUpIn;
    private Animation animationUpOut;

    private int screenCount;
    /**
     * Starts at -1 so the first next() call from initView lands on page 0. While it is still -1 no
     * page has been shown, and onClick checks for that before sharing.
     */
    private int screenNo = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the base-class flag is already false during that
        // call.
        super.isSwipe = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fashionhair_detail_layout2);
        // Must run before initView, because initView's final next() call reads the imageList,
        // textList and screenCount set here.
        getData();
        initView();
    }

    private void getData() {
        String image_content = getIntent().getStringExtra("image_content");
        String text_content = getIntent().getStringExtra("text_content");
        title = getIntent().getStringExtra("title");
        // Both lists come from JSON strings and are later indexed with the same position, so
        // textList needs at least as many entries as imageList.
        imageList = JsonUtil.toObjectList(image_content, ShowFile.class);
        textList = JsonUtil.toObjectList(text_content, Text_Content.class);

        TextView titleTV = (TextView) super.findViewById(R.id.title_name);
        titleTV.setText(title);
        ImageView go_home = (ImageView) super.findViewById(R.id.go_home);
        go_home.setVisibility(View.VISIBLE);

        // If parsing yields null, screenCount stays 0 and next() never moves past -1, so no page
        // is filled.
        if (imageList != null) {
            screenCount = imageList.size();
        }
    }

    @Override
    public void initView() {

        // Half the display width and height are passed to every rotation; a 1080×1920 display
        // gives 540 and 960.
        int width = this.getWindowManager().getDefaultDisplay().getWidth() / 2;
        int height = this.getWindowManager().getDefaultDisplay().getHeight() / 2;
        // 设置下一张动画
        nextInAnimation = new Rotate3dAnimation(-180, -360, width, height, 0, 2000, 0, false);
        nextOutAnimation = new Rotate3dAnimation(0, -90, width, height, 0, 1000, 0, false);

        // 设置上一张的动画
        preInAnimation = new Rotate3dAnimation(-180, 0, width, height, 0, 2000, 0, false);
        preOutAnimation = new Rotate3dAnimation(0, 90, width, height, 0, 1000, 0, false);

        shareBtn = (ImageView) super.findViewById(R.id.right_image);
        shareBtn.setBackgroundResource(R.drawable.top_rt_star_show_detail_selector);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(this);

        viewSwitcher = (CustomViewSwitcher) super.findViewById(R.id.fashionHair_viewPagerId);

        // These slide animations belong to the caption overlay that a tap toggles, not to page
        // changes.
        animationIn = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
        animationOut = AnimationUtils.loadAnimation(context, R.anim.push_down_out);

        animationUpIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        animationUpOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);

        // Exactly two pages are added, and setItemView refills whichever one is about to appear,
        // so these two views serve every position.
        viewSwitcher.addView(getView());
        viewSwitcher.addView(getView());
        // Shows page 0, the only page that appears without animation.
        next();
    }

    public void next() {
        // Stops at the last index: with 5 images screenNo reaches 4, and a further forward swipe
        // does nothing.
        if (screenNo < screenCount - 1) {
            screenNo++;
            if (screenNo == 0) {
                viewSwitcher.setInAnimation(null);
                viewSwitcher.setOutAnimation(null);
            } else {
                viewSwitcher.setInAnimation(nextInAnimation);
                viewSwitcher.setOutAnimation(nextOutAnimation);
            }
            // The hidden page is filled before showNext, so it already holds the new picture and
            // text when it turns in.
            setItemView(viewSwitcher.getNextView(), screenNo);
            viewSwitcher.showNext();
        }
    }

    public void prev() {
        // Stops at page 0, so screenNo never returns to -1 once a page has been shown.
        if (screenNo > 0) {
            screenNo--;
            viewSwitcher.setInAnimation(preInAnimation);
            viewSwitcher.setOutAnimation(preOutAnimation);

            // With only two pages added, the page before and the page after the shown one are the
            // same hidden child, so filling getNextView also prepares what showPrevious reveals.
            setItemView(viewSwitcher.getNextView(), screenNo);
            viewSwitcher.showPrevious();
        }
    }

    private View getView() {
        // Inflated without a parent, so the switcher's addView supplies the layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.fashion_layout_item, null);
        return view;
    }

    private View setItemView(final View view, final int position) {

        final BestSizeImageView imageView = (BestSizeImageView) view.findViewById(R.id.fashionhair_imageId);
        final TextView countText = (TextView) view.findViewById(R.id.fashionhair_countId);
        final View contentView = view.findViewById(R.id.fashionhair_text_contentViewId);
        final TextView textView = (TextView) view.findViewById(R.id.fashionhair_textId);
        final TextView titleTextView = (TextView) view.findViewById(R.id.fashionhair_text_titleId);

        // The same position indexes imageList and textList, so both lists must contain it.
        mImageFetcher.loadImage(imageList.get(position).showpic, imageView);
        textView.setText(textList.get(position).text_content);
        titleTextView.setText(title);
        // position + 1 is added before string concatenation starts, so position 0 of 8 images
        // reads 1/8.
        countText.setText(position + 1 + "/" + imageList.size());
        // Each refill replaces this page's listeners, so the handlers always work on the page's
        // current views.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // When the caption is showing, a tap starts the outward slides and hides the
                // caption and title; otherwise it starts the inward slides and shows them.
                // Visibility changes right after each animation starts.
                if (contentView.getVisibility() == View.VISIBLE) {
                    contentView.startAnimation(animationOut);
                    titleTextView.startAnimation(animationUpOut);
                    contentView.setVisibility(View.INVISIBLE);
                    titleTextView.setVisibility(View.INVISIBLE);
                } else {

                    contentView.startAnimation(animationIn);
                    titleTextView.startAnimation(animationUpIn);
                    contentView.setVisibility(View.VISIBLE);
                    titleTextView.setVisibility(View.VISIBLE);

                }
            }
        });

        // 左右滑动超过170像素时切换上一张/下一张
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    starX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    endX = event.getX();
                    // A drag to the right of more than 170 pixels goes back, for example DOWN at
                    // 100 and UP at 320 gives +220. A drag to the left goes forward, for example
                    // 400 to 150 gives -250. Drags within ±170 fall through.
                    if (endX - starX > 170) {
                        prev();
                        // Returning true consumes the UP, so the page's click handler doesn't also
                        // toggle the caption after a swipe.
                        return true;
                    } else if (endX - starX < -170) {
                        next();
                        return true;
                    }
                }
                // Returning false lets the view handle the event itself, which is how a short tap
                // still reaches the click listener.
                return false;
            }
        });
        return view;
    }

    /**
     * Shared by the touch listeners of both pages; each DOWN overwrites starX.
     */
    float starX = 0, endX = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.right_image:
            Intent intent = new Intent(this, ShareActivity.class);
            // screenNo is -1 only when no page was ever shown, for example when there are no
            // images.
            if (viewSwitcher != null && screenNo >= 0) {
                intent.putExtra("imageUrl", imageList.get(screenNo).showpic);
                // Uses the same index into textList as the image above.
                intent.putExtra("message", textList.get((screenNo)).text_content);
                startActivity(intent);
                starOtherActivityAnimation();

            } else {
                ToastUtil.showToast(context, "没有可分享的图片");
            }
            break;
        }

    }

}
