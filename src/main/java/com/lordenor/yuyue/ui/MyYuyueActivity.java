/*
 * Shows the user's appointments as swipeable tabs whose set depends on the logged-in user's is_fxs
 * flag. With "1" it builds three pages (unserved, served, appointment settings) from stylist
 * fragments; otherwise it builds two pages (unpaid, paid) from customer fragments and hides the
 * bottom confirm bar. onCreate fixes the flag before initView builds the pages, then event wires
 * the listeners. Changing pages moves the tab highlight and refreshes a fragment whose isFirst
 * flag is set. A result code of 11 from either recognised request refreshes that mode's lists and
 * jumps to the second page.
 */
package com.lordenor.yuyue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.HairPeopleYuyueListFragment3;
import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.ContentUtils;

/**
 * 我的预约
 */
public class MyYuyueActivity extends BaseViewPagerActivity {
    private ImageView goHome;
    private TextView titleTv;
    private Button confirmBtn;

    /**
     * The "保存" text in the title bar; the page listener shows it only when page 2, the settings
     * page, is selected.
     */
    public TextView rightImageView;

    /**
     * Decided once in onCreate, before initView runs, because initView chooses the titles and
     * fragments from it.
     */
    private boolean is_fxs;
    /**
     * Customer-mode list fragments; they stay null when is_fxs is true, which is why every use
     * checks for null.
     */
    private YuyueCustomerFragment memberYuyueListFragment, memberYuyueListFragment2;

    /**
     * Stylist-mode fragments; they stay null for customers, so the shared page listener and result
     * handler check them before use.
     */
    private YuyueHairstylelistFragment hairPeopleYuyueList,hairPeopleYuyueList2;
    private HairPeopleYuyueListFragment3 hairPeopleYuyueList3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myreservation);

        if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
            is_fxs = true;
        } else {
            is_fxs = false;
        }
        baseInit();
        initView();
        event();
    }

    @Override
    public void initView() {
        super.initView();
        goHome = (ImageView) findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_name);
        titleTv.setText("我的预约");
        confirmBtn = (Button) findViewById(R.id.myreservation_confirm_bt);
        rightImageView = (TextView) findViewById(R.id.right_text);
        rightImageView.setTextSize(18f);

        rightImageView.setText("保存");
        // Title i and fragment i are added in the same order, so tab positions 0, 1 and 2 in the
        // page listener line up with these pages.
        if (is_fxs) {
            baseTitles.add("未服务");
            baseTitles.add("已服务");
            baseTitles.add("预约设置");
            hairPeopleYuyueList = new YuyueHairstylelistFragment();
            Bundle bundle =new Bundle();
            // The "type" argument tells the two instances of the same fragment class apart: 1 for
            // the first tab, 2 for the second.
            bundle.putInt("type", 1);
            hairPeopleYuyueList.setArguments(bundle);

            hairPeopleYuyueList2 = new YuyueHairstylelistFragment();
            Bundle bundle2 =new Bundle();
            bundle2.putInt("type",2);
            hairPeopleYuyueList2.setArguments(bundle2);
            hairPeopleYuyueList3 = new HairPeopleYuyueListFragment3();

            baseFragments.add(hairPeopleYuyueList);
            baseFragments.add(hairPeopleYuyueList2);
            baseFragments.add(hairPeopleYuyueList3);

        } else {
            // Customers have no confirm action, so the bottom bar holding the confirm button is
            // removed from the layout.
            findViewById(R.id.myreservation_bottom_layout).setVisibility(
                    View.GONE);
            baseTitles.add("未付款");
            baseTitles.add("已付款");
            memberYuyueListFragment = new YuyueCustomerFragment();
            Bundle bundle =new Bundle();
            bundle.putInt("type", 1);
            memberYuyueListFragment.setArguments(bundle);

            memberYuyueListFragment2 = new YuyueCustomerFragment();
            Bundle bundle2 =new Bundle();
            bundle2.putInt("type", 2);
            memberYuyueListFragment2.setArguments(bundle2);
            baseFragments.add(memberYuyueListFragment);
            baseFragments.add(memberYuyueListFragment2);

        }
        initData(baseTitles,baseFragments);
        // With at most three pages, a limit of two on each side keeps every fragment alive while
        // the user swipes.
        baseViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void event() {
        super.event();
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the code screen with type 4; request code 66 is what onActivityResult
                // matches to refresh the stylist lists.
                Intent intent = new Intent(MyYuyueActivity.this,
                        TestCodeActivity.class);
                intent.putExtra("type", 4);
                startActivityForResult(intent, 66);
            }
        });
        baseViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // the save button is only shown on the settings page
                if (position == 2) {
                    rightImageView.setVisibility(View.VISIBLE);
                } else {
                    rightImageView.setVisibility(View.INVISIBLE);
                }

                // Besides moving the highlight, the first visit to a page can trigger loading,
                // gated by each fragment's isFirst flag.
                switch (position) {
                    case 0:
                        selectImg1.setVisibility(View.VISIBLE);
                        selectImg2.setVisibility(View.GONE);
                        selectImg3.setVisibility(View.GONE);
                        title1.setTextColor(getResources().getColor(
                                R.color.bar_text_checked));
                        title2.setTextColor(getResources().getColor(
                                R.color.bar_text_normal));
                        title3.setTextColor(getResources().getColor(
                                R.color.bar_text_normal));
                        break;
                    case 1:
                        // Both modes are checked because only one pair of fields is non-null; for
                        // example a customer reaching page 1 refreshes memberYuyueListFragment2
                        // only.
                        if (hairPeopleYuyueList2!=null&&
                                hairPeopleYuyueList2.isFirst) {
                            hairPeopleYuyueList2.onRefresh();
                        }
                        if (memberYuyueListFragment2!=null&&
                                memberYuyueListFragment2.isFirst) {
                            memberYuyueListFragment2.onRefresh();
                        }
                        selectImg1.setVisibility(View.GONE);
                        selectImg2.setVisibility(View.VISIBLE);
                        selectImg3.setVisibility(View.GONE);
                        title1.setTextColor(getResources().getColor(
                                R.color.bar_text_normal));
                        title2.setTextColor(getResources().getColor(
                                R.color.bar_text_checked));
                        title3.setTextColor(getResources().getColor(
                                R.color.bar_text_normal));
                        break;
                    case 2:
                        // Only stylists have a third page; on its first visit it runs isOpenPreBuy
                        // instead of onRefresh.
                        if (hairPeopleYuyueList3 != null
                                && hairPeopleYuyueList3.isFirst) {
                            hairPeopleYuyueList3.isOpenPreBuy();
                        }
                        selectImg1.setVisibility(View.GONE);
                        selectImg2.setVisibility(View.GONE);
                        selectImg3.setVisibility(View.VISIBLE);
                        title1.setTextColor(getResources().getColor(
                                R.color.bar_text_normal));
                        title2.setTextColor(getResources().getColor(
                                R.color.bar_text_normal));
                        title3.setTextColor(getResources().getColor(
                                R.color.bar_text_checked));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setValue() {
        super.setValue();

    }

    @Override
    public void goHome(View v) {
        super.goHome(v);
        // Closes this screen after the base class handles the home action.
        finish();
    }

    @Override
    protected void onDestroy() {
    	
    	// Drops the stylist fragment references and requests a garbage collection before the base
    	// teardown.
    	hairPeopleYuyueList = null;
    	hairPeopleYuyueList2 = null;
    	hairPeopleYuyueList3 = null;
    	
    	System.gc();
    	
    	super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 11 for this request refreshes both customer tabs, not only the one that
        // started it, then shows page 1, the paid tab.
        if (requestCode == ContentUtils.YUYUE_MEMBER_LIST_FRAGMENT && resultCode == 11) {
        	if (memberYuyueListFragment != null) {
        		memberYuyueListFragment.onRefresh();	
			}
			if (memberYuyueListFragment2 != null) {
				memberYuyueListFragment2.onRefresh();
			}
            baseViewPager.setCurrentItem(1);
        }
        // Pairs with the confirm button's request 66; on result 11 both stylist lists reload and
        // the pager moves to page 1, the served tab.
        if (requestCode == 66 && resultCode == 11) {
            if (hairPeopleYuyueList != null) {
                hairPeopleYuyueList.onRefresh();
            }

            if (hairPeopleYuyueList2 != null) {
                hairPeopleYuyueList2.onRefresh();
            }
            baseViewPager.setCurrentItem(1);
        }
    }
}
