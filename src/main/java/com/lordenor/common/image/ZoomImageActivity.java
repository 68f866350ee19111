package com.lordenor.common.image;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordenor.activity.fragment.ImageFragment;
import com.lordenor.chinahairshow.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Full-screen pictures: extra "data" = String[] of image URLs, optional int "position" = the page
 * shown first. The pages are ImageFragment's pager with its indicator dots.
 */
public class ZoomImageActivity extends FragmentActivity {

	private ImageFragment imageFragment;
	private int position;
	private boolean positioned;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image_activity);
		String[] data = getIntent().getStringArrayExtra("data");
		if (data == null || data.length == 0) {
			finish();
			return;
		}
		position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), data.length - 1));
		if (savedInstanceState != null) {
			imageFragment = (ImageFragment) getSupportFragmentManager()
					.findFragmentById(R.id.zoom_image_containerId);
			positioned = true;
			return;
		}
		imageFragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("data", new ArrayList<String>(Arrays.asList(data)));
		imageFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.zoom_image_containerId, imageFragment).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment's pager exists once the fragment has its view, from here on.
		if (!positioned && imageFragment != null && imageFragment.getView() != null) {
			positioned = true;
			View pager = imageFragment.getView().findViewById(R.id.fragment_image_viewpager);
			if (pager instanceof ViewPager) {
				((ViewPager) pager).setCurrentItem(position, false);
			}
		}
	}
}
