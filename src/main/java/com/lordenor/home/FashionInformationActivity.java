/*
 * Shows four fashion pages in a swipeable pager, with a matching row of four tab buttons. A tab
 * click and a page swipe both follow the same steps: deselect the tab at index, store the new
 * position in index, then select that tab. The page list is filled once in initViewPager, and the
 * adapter hands out those same instances by position. List order, tab order and the case numbers
 * in the switches must therefore all agree.
 */
package com.lordenor.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.fashion.FashionFocusHairFragment;
import com.lordenor.fashion.FashionHairFragment;
import com.lordenor.fashion.FashionMasterWordsFragment;
import com.lordenor.fashion.FashionPeopleNewsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *  淘时尚
 */
public class FashionInformationActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

	private Button tab1,tab2,tab3,tab4;
    private ViewPager viewPager;
    
    private FashionPeopleNewsFragment fashionPeopleNewsFragment;
    private FashionHairFragment fashionHairFragment;
    private FashionFocusHairFragment fashionActivityFragment;
    
    private List<Fragment> fragments;
    private ViewPagerAdapter adapter;
    
    /**
     * Position of the selected tab, 0 to 3. It starts at 0 to match tab1 being preselected, and
     * setLastBtnFalse reads it to know which tab to clear.
     */
    private int index;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.groupbuy_fashion_fragment);
    	// The list must exist before initView runs, because initViewPager fills it there.
    	fragments = new ArrayList<Fragment>();
    	initView();
    }
    
    @Override
    public void initView() {
    	((ImageView)findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
    	((TextView)findViewById(R.id.title_name)).setText("淘时尚");
        viewPager = (ViewPager) findViewById(R.id.home_fragment_viewPagerId);
        tab1 = (Button) findViewById(R.id.groupbuy_fasion_tab1);
        tab2 = (Button) findViewById(R.id.groupbuy_fasion_tab2);
        tab3 = (Button) findViewById(R.id.groupbuy_fasion_tab3);
        tab4 = (Button) findViewById(R.id.groupbuy_fasion_tab4);
        tab1.setSelected(true);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        initViewPager();
    }
    
    private void initViewPager(){
		fashionActivityFragment = new FashionFocusHairFragment();
		fashionPeopleNewsFragment = new FashionPeopleNewsFragment();
		fashionHairFragment = new FashionHairFragment();
		// The order of these adds fixes the page positions: 0 FashionFocusHairFragment, 1
		// FashionPeopleNewsFragment, 2 FashionHairFragment, 3 FashionMasterWordsFragment. Tabs map
		// to pages by position.
		fragments.add(fashionActivityFragment);
		fragments.add(fashionPeopleNewsFragment);
		fragments.add(fashionHairFragment);
		fragments.add(new FashionMasterWordsFragment());
		// The adapter is built after the list is filled, since getCount reads the list's size.
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
    	viewPager.setAdapter(adapter);
	}
    
    @Override
    public void onClick(View v) {
    	// Clears the previously selected tab while index still names it.
    	setLastBtnFalse();
        switch (v.getId()) {
            case R.id.groupbuy_fasion_tab1:
                index = 0;
                // Example: with index at 2, tapping tab1 clears tab3 and sets index to 0.
                // setCurrentItem(0) then changes the page and fires onPageSelected(0), which
                // clears and reselects tab1. The line below selects tab1 again, so exactly one tab
                // ends up selected.
                viewPager.setCurrentItem(0);
                tab1.setSelected(true);
                break;
			case R.id.groupbuy_fasion_tab2:
	        	index = 1;
                viewPager.setCurrentItem(1);
                tab2.setSelected(true);
	        	break;
			case R.id.groupbuy_fasion_tab3:
				index = 2;
                viewPager.setCurrentItem(2);
                tab3.setSelected(true);
				break;
			case R.id.groupbuy_fasion_tab4:
				index = 3;
                viewPager.setCurrentItem(3);
                tab4.setSelected(true);
				break;
        }
    }
    
    private class ViewPagerAdapter extends FragmentPagerAdapter{
    	
    	public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
    	
		public Fragment getItem(int position) {
			// Returns the prebuilt instance rather than creating a new one, so the pager shows
			// exactly the fragments in the list.
			return fragments.get(position);
		}
		
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as moved on notifyDataSetChanged. All
			// pages are then removed and instantiated again instead of being kept in place.
			return POSITION_NONE;
		}
	}
    
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    	// Runs before index is updated, so it clears the tab of the page being left.
    	setLastBtnFalse();
        index = position;
        switch (position) {
            case 0:
                tab1.setSelected(true);
                break;
            case 1:
                tab2.setSelected(true);
                break;
            case 2:
                tab3.setSelected(true);
                break;
            case 3:
                tab4.setSelected(true);
                break;
        }
    }
    
    private void setLastBtnFalse() {
        // An index outside 0 to 3 matches no case and clears nothing.
        switch (index) {
            case 0:
                tab1.setSelected(false);
                break;
            case 1:
                tab2.setSelected(false);
                break;
            case 2:
                tab3.setSelected(false);
                break;
            case 3:
                tab4.setSelected(false);
                break;
        }
    }
}
