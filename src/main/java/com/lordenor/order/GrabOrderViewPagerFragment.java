/*
 * Hosts the stylist's order screen as a three-tab pager of customer reservations open for bidding,
 * unconsumed orders and consumed history. initView fills the base class's title and fragment lists
 * in matching order, so tab i shows fragment i, and hands both lists over through initData.
 */
package com.lordenor.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;

/**
 * 美发人，抢单
 */
public class GrabOrderViewPagerFragment extends BaseViewPagerActivity {

    public static HistoryOrderFragment historyOrderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graborder_base);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_name)).setText("抢单");
        ((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);

        historyOrderFragment = new HistoryOrderFragment();
        //初始化基类变量
        baseInit();
        //准备Titles数据源
        baseTitles.add("顾客订单");
        baseTitles.add("未消费");
        baseTitles.add("已消费");
        //准备Fragments数据源
        baseFragments.add(new GrabOrderFragment());//顾客预约列表
        // Each tab's fragment is created once here; with the offscreen limit of 2 all three stay
        // alive while switching tabs.
        baseFragments.add(new SpendingOrderFragment());
        baseFragments.add(new HistoryOrderFragment()); // 预约历史列表
        //重要-最后调用：把数据传进基类使用
        initData(baseTitles, baseFragments);
        //设置viewpager预加载数
        baseViewPager.setOffscreenPageLimit(2);
    }


    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }
}
