/*
 * Shows the user's liked content in two tabs, video and hairstyle show, each backed by a
 * ZanFragment built with a different int (1 and 0). A user who is not logged in is sent away by
 * finish before any layout is set. The titles and fragments are added in the same order, so tab i
 * shows fragment i. On success Home_3_mineFragment.isRefresh is set to true.
 */
package com.lordenor.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.ZanFragment;
import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.home.Home_3_mineFragment;

/**
 *  我的- 喜欢界面 
 *
 */
public class MyLikeActivity extends BaseViewPagerActivity {

    private ImageView goHome;
    private TextView titleTv;
    private ZanFragment videoFragment;
    private ZanFragment starShowFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!IsLogin.isLogin(context, 2)) {
            finish();
        } else {
            setContentView(R.layout.user_mygift);
            // baseInit must run before initView, which adds to baseTitles and baseFragments and
            // passes them to initData.
            baseInit();
            initView();
            event();
            Home_3_mineFragment.isRefresh = true;
        }
    }

    @Override
    public void initView() {
        super.initView();
        goHome = (ImageView)findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        titleTv = (TextView)findViewById(R.id.title_name);
        titleTv.setText("喜欢");
        
        baseTitles.add("视频");
        baseTitles.add("发型秀");
        // The first tab, video, gets ZanFragment(1), and the second gets ZanFragment(0).
        videoFragment = new ZanFragment(1);
        starShowFragment = new ZanFragment(0);
        baseFragments.add(videoFragment);
        baseFragments.add(starShowFragment);
        initData(baseTitles, baseFragments);
    }
    
    @Override
    public void event() {
        super.event();
    }
}
