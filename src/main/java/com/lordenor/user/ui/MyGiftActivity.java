/*
 * Shows the user's gifts in a view pager holding one MyGiftFragment, but only for a logged-in
 * user. If IsLogin.isLogin(context, 2) fails, the activity finishes before any layout is set.
 * Otherwise baseInit runs before initView, which fills baseFragments and passes it to initData,
 * and Home_3_mineFragment.isRefresh is set to true.
 */
package com.lordenor.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.MyGiftFragment;
import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.home.Home_3_mineFragment;

/**
 *  我的礼物
 */
public class MyGiftActivity extends BaseViewPagerActivity {

    private ImageView goHome;
    private TextView titleTv;
    private MyGiftFragment myGiftFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!IsLogin.isLogin(context, 2)) {
            finish();
        } else {
            setContentView(R.layout.user_mygift);
            mImageFetcher.setLoadingImage(R.drawable.my_head_male);
            baseInit();
            initView();
            Home_3_mineFragment.isRefresh = true;
        }
    }

    @Override
    public void initView() {
        goHome = (ImageView)findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        titleTv = (TextView)findViewById(R.id.title_name);
        titleTv.setText("我的礼物");
        
        // With a single page the tab bar is hidden, and baseTitles stays empty.
        baseTitleLayout.setVisibility(View.GONE);//设置标题栏不可见
        myGiftFragment = new MyGiftFragment();
        baseFragments.add(myGiftFragment);
        initData(baseTitles, baseFragments);
    }

    @Override
    protected void onDestroy() {
        // Drops the fragment reference before the base class tears down the activity.
        myGiftFragment = null;
        System.gc();
        super.onDestroy();
    }
    
}
