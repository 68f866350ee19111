/*
 * Shows the same four fashion pages and tab row as an embedded fragment, but builds the pager
 * lazily. onCreateView only inflates the layout and resets the page list, the pager and index.
 * onResume builds the tabs and pager once the host has set isCurrentView and no pager exists yet.
 * Child pages live under this fragment's child fragment manager. Three of them are kept in fields,
 * so getData can create them before the pager exists and initViewPager reuses them.
 */
package com.lordenor.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordenor.chinahairshow.R;
import com.lordenor.fashion.FashionFocusHairFragment;
import com.lordenor.fashion.FashionHairFragment;
import com.lordenor.fashion.FashionMasterWordsFragment;
import com.lordenor.fashion.FashionPeopleNewsFragment;

import java.util.ArrayList;
import java.util.List;

public class FashionInformationFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

	/**
	 * Public flag that is read only in onResume, and nothing in this class sets it. The host must
	 * set it to true before resume for the pager to be built.
	 */
	public boolean isCurrentView;
	
	private View view;
	private Button tab1,tab2,tab3,tab4;
    private ViewPager viewPager;
    
    private FashionPeopleNewsFragment fashionPeopleNewsFragment;
    private FashionHairFragment fashionHairFragment;
    private FashionFocusHairFragment fashionActivityFragment;
    
    private List<Fragment> fragments;
    private ViewPagerAdapter adapter;
    
    private int index;
    
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.groupbuy_fashion_fragment, null);
    	fragments = new ArrayList<Fragment>();
    	// Clearing viewPager lets onResume rebuild the tabs and pager for each newly inflated
    	// view. The child fragment fields are not cleared and are reused.
    	viewPager = null;
    	index = 0;
    	return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if(isCurrentView){
        	// The null check limits initView to one run per inflated view, even across repeated
        	// resumes.
        	if(viewPager == null){
        		initView();
        	}
        }
    }
    /**
     * Needs view from onCreateView, since every lookup goes through it.
     */
    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.home_fragment_viewPagerId);
        tab1 = (Button) view.findViewById(R.id.groupbuy_fasion_tab1);
        tab2 = (Button) view.findViewById(R.id.groupbuy_fasion_tab2);
        tab3 = (Button) view.findViewById(R.id.groupbuy_fasion_tab3);
        tab4 = (Button) view.findViewById(R.id.groupbuy_fasion_tab4);
        tab1.setSelected(true);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(2);
        initViewPager();
    }
    
    public void initViewPager(){
    	// Creates only the missing instances, so ones made earlier by getData are reused. The
    	// fourth page is a new FashionMasterWordsFragment on each call.
    	initChildFragment();
		fragments.add(fashionActivityFragment);
		fragments.add(fashionPeopleNewsFragment);
		fragments.add(fashionHairFragment);
		fragments.add(new FashionMasterWordsFragment());
		// The child manager is used because the pages are nested inside this fragment.
		adapter = new ViewPagerAdapter(getChildFragmentManager());
    	viewPager.setAdapter(adapter);
	}
    
    public void getData(){
    	// Only prepares the three page instances; nothing is added to the pager here.
    	initChildFragment();
    }
    
    private void initChildFragment(){
    	if(fashionHairFragment == null){
    		fashionHairFragment = new FashionHairFragment();
    	}
    	if(fashionPeopleNewsFragment == null){
    		fashionPeopleNewsFragment = new FashionPeopleNewsFragment();
    	}
    	if(fashionActivityFragment == null){
    		fashionActivityFragment = new FashionFocusHairFragment();
    	}
    }
    
    @Override
    public void onClick(View v) {
    	// Clears the old tab while index still names it. If the page changes, onPageSelected also
    	// fires, clearing and reselecting the new tab, so one tab ends up selected.
    	setLastBtnFalse();
        switch (v.getId()) {
            case R.id.groupbuy_fasion_tab1:
                index = 0;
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
			return fragments.get(position);
		}
		
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Forces every page to be removed and instantiated again whenever the adapter's data
			// is reported as changed.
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
    	// Example: swiping from page 1 to page 2 clears tab2 here, sets index to 2, then selects
    	// tab3.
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
        // No case matches outside 0 to 3, so nothing is cleared in that case.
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
