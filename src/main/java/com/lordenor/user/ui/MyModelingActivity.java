/*
 * Shows the user's looks as a single VideoFragment(1) page inside the view pager, using the
 * user_my_starshow layout with the tab bar hidden. baseInit must run before initView, because
 * initView adds to baseTitles and baseFragments and hands them to initData.
 */
package com.lordenor.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.VideoFragment;
import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;

public class MyModelingActivity extends BaseViewPagerActivity {

    private ImageView goHome;
    private TextView titleTv;
    private VideoFragment videoFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_my_starshow);
        baseInit();
        initView();
    }
    
    @Override
    public void initView() {
        super.initView();
        videoFragment = new VideoFragment(1);
        titleTv = (TextView)findViewById(R.id.title_name);
        titleTv.setText("我的造型");
        // With one page the tab bar is hidden, though the "造型" title is still added so titles and
        // fragments stay the same length.
        baseTitleLayout.setVisibility(View.GONE);//设置标题栏不可见
        baseTitles.add("造型");
        baseFragments.add(videoFragment);
        initData(baseTitles, baseFragments);
        goHome = (ImageView)findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
    }

    @Override
    public void event() {
        super.event();
    }
    
    @Override
    public void setValue() {
        super.setValue();
    }
    
    @Override
    protected void onDestroy() {
        // Drops the fragment reference before the base class tears down the activity.
        videoFragment = null;
        System.gc();
        super.onDestroy();
    }

}
