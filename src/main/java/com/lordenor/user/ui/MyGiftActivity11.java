/*
 * Shows gifts in a view pager whose pages depend on the logged-in user's is_fxs string. The value
 * "0" gives a single sent-gifts page with the tab bar hidden; any other value gives two tabs,
 * received and then sent. baseInit must run before initView, because initView fills baseTitles and
 * baseFragments and hands them to initData.
 */
package com.lordenor.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.MyReceiveGiftFragment;
import com.lordenor.activity.fragment.MySendGiftFragment;
import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.UserLoginState;

/**
 *  我的礼物
 *
 */
public class MyGiftActivity11 extends BaseViewPagerActivity {

    private ImageView goHome;
    private TextView titleTv;
    private MyReceiveGiftFragment receiveRoseFr;
    private MySendGiftFragment sendRoseFr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mygift);
        mImageFetcher.setLoadingImage(R.drawable.my_head_male);
        baseInit();
        initView();
    }

    @Override
    public void initView() {
        goHome = (ImageView)findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        titleTv = (TextView)findViewById(R.id.title_name);
        //is_fxs : 0代表普通用户，即没收到的礼物列表，只显示送出的礼物列表
        if (UserLoginState.getUserInfo().is_fxs.equals("0")) {
            titleTv.setText("送出的礼物");
            baseTitleLayout.setVisibility(View.GONE);//设置标题栏不可见
        }else{
            baseTitleLayout.setVisibility(View.VISIBLE);//设置标题栏可见
            titleTv.setText("我的礼物");
            baseTitles.add("收到的礼物");
            baseTitles.add("送出的礼物");
            receiveRoseFr = new MyReceiveGiftFragment();
            baseFragments.add(receiveRoseFr);
        }
        // The sent-gifts fragment is always added last, so it is the only page for a user with "0"
        // and the second tab otherwise, matching the title order.
        sendRoseFr = new MySendGiftFragment();
        baseFragments.add(sendRoseFr);
        initData(baseTitles, baseFragments);
    }



    @Override
    protected void onDestroy() {
        // Clears both fragment references; receiveRoseFr is already null for a user with "0".
        receiveRoseFr = null;
        sendRoseFr = null;
        System.gc();
        super.onDestroy();
    }
    
}
