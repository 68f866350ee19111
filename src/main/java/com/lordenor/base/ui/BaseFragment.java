/*
 * Fragment counterpart of BaseActivity. onCreate builds an image fetcher unless
 * isCreatImageFetcher is false, onDestroy stops the fetcher's executor and recycles its
 * placeholder bitmap, and started activities play the scale-in transition on the host activity.
 */
package com.lordenor.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.chinahairshow.R;
import com.lordenor.utils.ContentUtils;

public class BaseFragment extends Fragment{
	
	public Context context;
	public ImageFetcher mImageFetcher;
	protected boolean isCreatImageFetcher = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isCreatImageFetcher && mImageFetcher==null) {
			mImageFetcher = new ImageFetcher(getActivity(), ContentUtils.Best_COMPRESS);
			mImageFetcher.setLoadingImage(R.drawable.nopicture);
		}
		// context is the host activity and is only available once onCreate has run.
		context = getActivity();
	}
	
	@Override
	public void onDestroy() {
		if (mImageFetcher!= null&&mImageFetcher.executorService!=null) {
			mImageFetcher.executorService.shutdownNow();
		}
		if (mImageFetcher!= null&&mImageFetcher.mLoadingBitmap != null) {
			mImageFetcher.mLoadingBitmap.recycle();
			mImageFetcher.mLoadingBitmap = null;
		}
		mImageFetcher = null;
		super.onDestroy();
	}
	
	public void outActivityAnimation() {
		// getActivity must be non-null, so these transition helpers only work while the fragment
		// is attached.
		getActivity().overridePendingTransition(R.anim.normal, R.anim.push_scal_out);
	}


	public void starOtherActivityAnimation() {
		getActivity().overridePendingTransition(R.anim.push_scal_in, R.anim.normal);
	}

	@Override
	public void startActivity(Intent intent) {
		// A null intent is ignored, so no activity starts and no transition plays.
		if (intent != null) {
			super.startActivity(intent);
			starOtherActivityAnimation();
		}

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		starOtherActivityAnimation();
	}
}
