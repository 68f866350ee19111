/*
 * Shows a paged, pull-to-refresh list of star show entries fetched from a search endpoint, with a
 * fan-out filter menu that picks the query mode. Every network load goes through getData, which
 * builds the request from the fragment's filter fields and page number, appends the parsed items
 * to dataList and hands the list to the list view. Filter buttons, activity results and pull
 * gestures reset or advance page, clearing dataList when starting over, before calling getData.
 * Location callbacks fill in the coordinates that the nearby query uses. Delayed runnables on a
 * shared main-looper Handler drive the mask tint and the reload after a menu pick, and onDestroy
 * removes them.
 */
package com.lordenor.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.base.ui.Init;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ConnectivityUtil;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.SearchStarshowActivity;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.starshow.ui.StarShowNoticeActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.MyPbListView;
import com.lordenor.widget.ComposerButton;
import com.lordenor.widget.ComposerLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.PbListView;

public class StarShowListFragment extends BaseFragment implements View.OnClickListener, PbListView.IXListViewListener, Init {
	private View view;
	private Context context;
	/**
	 * 1-based page number sent as pageNo; reset to 1 whenever the query starts over, and
	 * incremented only by onLoadMore.
	 */
	private int page = 1;
	private final int STAR_SHOW_DETAIL = 1;
	private View loadingView;

	private MyPbListView myPbListView;
	private StarShowLocate showLocate;
	/**
	 * Sent as "sex"; buttons 3 and 4 set 2 and 1, and 2 is also the fallback when a filter result
	 * carries no sex extra.
	 */
	private int sexCk = 2;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	/**
	 * Set while a pull refresh or load-more is running so that a second gesture is ignored; onLoad
	 * clears it on both success and failure.
	 */
	private boolean isReflash = false;
	private int queryType = 5;// 默认是获取明星秀列表， 1：城市， 5：全部
	// , 2：附近,3:热榜
	// 6:发型 8：搜索

	private String cityid = "";
	private String location_x = "";
	private String location_y = "";
	private String content = "";

	private String hairtype = String.valueOf(0);
	private String hairstyle = String.valueOf(0);
	private String queryTimeType = String.valueOf(0);
	private String countType = String.valueOf(0);

	private Locate location;
	private Locate location1;
	private boolean isLoction = false;
	/**
	 * Total from the last response, compared with dataList.size() to decide whether load-more
	 * stays enabled.
	 */
	private int totalcount;

	protected boolean isClear1 = false;
	private ComposerLayout composerLayout;
	private ComposerButton composer_button_main;
	private ComposerButton composer_button_4;
	private ComposerButton composer_button_1;
	private ComposerButton composer_button_2;
	private ComposerButton composer_button_3;
	private ComposerButton composer_button_all;
	/**
	 * Static, so every instance shares it; queued runnables touch this fragment's views and must
	 * be removed in onDestroy.
	 */
	private static Handler mHanlder = new Handler(Looper.getMainLooper());

	private FrameLayout mFliterMaskLayout;

	private ComposerButtonRunnable composerButtonRunnable;

	private MaskBlurRunnable mMaskBlurRunnable;

	private boolean mShowMask;

	private CityOper cityOper;

	private boolean near = false;

	private boolean isFirst = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.startshow_home_tab, null);
		context = getActivity();
		isCreatImageFetcher = false;
		mImageFetcher.setImageFadeIn(false);
		showLocate = new StarShowLocate();
		initView();
		cityid = MyShared.getString("city_id", "");
		event();
		// The first request goes out with empty coordinates; the locator started afterwards fills
		// them in later through StarShowLocate.
		if (ConnectivityUtil.isOnline(context)) {
			getData(1);
			location = new Locate(context, showLocate);
		} else {
			loadingView.setVisibility(View.GONE);
			myPbListView.loadFailed();
			Utils.showDialogs(context, "网络未连接");
		}

		return view;
	}

	@Override
	public void initView() {
		cityOper = new CityOper(context);
		myPbListView = (MyPbListView) view.findViewById(R.id.start_show_list);
		myPbListView.mListView.setXListViewListener(this);
		myPbListView.setPullLoadEnable(false);
		myPbListView.setHasStarBtn(true);
		myPbListView.setSelector();
		myPbListView.loadFaildView.setOnClickListener(this);
		loadingView = view.findViewById(R.id.loading_viewId);
		composerLayout = (ComposerLayout) view.findViewById(R.id.fliter_layout);

		composerLayout.setOnStatusListener(new ComposerLayout.OnStatusListener() {

			@Override
			public void onShow() {
				showMask();
			}

			@Override
			public void onHide() {
				hideMask();
			}

		});

		composer_button_main = (ComposerButton) view.findViewById(R.id.composer_button_main);
		composer_button_main.setOnClickListener(this);

		composer_button_1 = (ComposerButton) view.findViewById(R.id.composer_button_1);
		composer_button_1.setOnClickListener(this);

		composer_button_2 = (ComposerButton) view.findViewById(R.id.composer_button_2);
		composer_button_2.setOnClickListener(this);

		composer_button_3 = (ComposerButton) view.findViewById(R.id.composer_button_3);
		composer_button_3.setOnClickListener(this);

		composer_button_4 = (ComposerButton) view.findViewById(R.id.composer_button_4);
		composer_button_4.setOnClickListener(this);

		composer_button_all = (ComposerButton) view.findViewById(R.id.composer_button_all);
		composer_button_all.setOnClickListener(this);

		mFliterMaskLayout = (FrameLayout) view.findViewById(R.id.fliter_mask_layout);
		// While the menu is open, a touch on the mask collapses it and is consumed; when the menu
		// is closed, the touch passes through to the list.
		mFliterMaskLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (composerLayout.getStatus() == ComposerLayout.ComposerStatus.OUT) {
					result = true;
					composerLayout.mainButtonHit();
				}
				return result;
			}
		});
	}

	/**
	 * Both show and hide post the same runnable, which reads mShowMask only when it runs, so the
	 * last call wins even if a delayed hide is still queued.
	 */
	private void hideMask() {
		if (mFliterMaskLayout != null) {
			if (mMaskBlurRunnable == null) {
				mMaskBlurRunnable = new MaskBlurRunnable();
			}
			mShowMask = false;
			mHanlder.postDelayed(mMaskBlurRunnable, 300);
		}
	}

	private void showMask() {
		if (mFliterMaskLayout != null) {
			if (mMaskBlurRunnable == null) {
				mMaskBlurRunnable = new MaskBlurRunnable();
			}
			mShowMask = true;
			mHanlder.post(mMaskBlurRunnable);
		}
	}

	/**
	 * The reload runs 300 ms after a menu pick. onClick has already set queryType and sexCk; the
	 * runnable clears the list and fetches page 1.
	 */
	private void composerButtonClick() {
		if (composerButtonRunnable == null) {
			composerButtonRunnable = new ComposerButtonRunnable();
		}
		mHanlder.postDelayed(composerButtonRunnable, 300);
	}

	@Override
	public void setValue() {

	}

	@Override
	public void goHome(View v) {
	}

	@Override
	public void event() {
		myPbListView.mListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				if (myPbListView.mListView.mScrollListener != null) {
					myPbListView.mListView.mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				myPbListView.mListView.mTotalItemCount = totalItemCount;
				if (myPbListView.mListView.mScrollListener != null) {
					myPbListView.mListView.mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		myPbListView.mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Two header offsets: after the first subtraction, 0 is the star button row; data
				// items sit one further on. For example, raw position 3 becomes 2, then dataList
				// index 1. Any exception here, such as an out-of-range index, is printed and the
				// click does nothing.
				position = position - 1;
				try {
					if (myPbListView.getHasStarBtn() && position == 0) {
						startActivity(new Intent(context, StarShowNoticeActivity.class));
					} else {
						Intent intent = new Intent(context, StarShowDetailActivity.class);
						intent.putExtra("data", (Serializable) dataList.get(position - 1));
						StarShowListFragment.this.startActivityForResult(intent, STAR_SHOW_DETAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void near() {
		near = true;
		queryType = 2;
		page = 1;
		dataList.clear();
		// With usable coordinates (non-empty, x not "0") the query runs at once; otherwise a
		// second locator is started with the extra flag, and the list stays cleared.
		if (!"".equals(location_x) && !"".equals(location_y) && !"0".equals(location_x)) {
			getData(1);
		} else {
			location1 = new Locate(context, showLocate, true);
		}
		myPbListView.mListView.smoothScrollToPosition(0);
	}

	private void rqTop() {
		queryType = 3;
		page = 1;
		dataList.clear();
		getData(1);
	}

	public void newShow() {
		queryType = 5;
		page = 1;
		dataList.clear();
		getData(1);
	}

	public void newCity(String cityId) {
		queryType = 1;
		this.cityid = cityId;
		page = 1;
		dataList.clear();
		getData(1);
	}

	public void newShow(int sex) {
		this.sexCk = sex;
		queryType = 5;
		page = 1;
		dataList.clear();
		getData(1);
	}

	/**
	 * prams picks the loading UI: 1 uses the default loading view and 2 the variant with empty
	 * text; 3, used by the pull gestures, calls neither and also skips the scroll to top, so
	 * load-more keeps its position.
	 */
	private void getData(final int prams) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queryType", queryType);
		map.put("cityid", cityid);
		map.put("location_x", location_x);
		map.put("location_y", location_y);
		map.put("content", content);
		map.put("sex", sexCk);

		map.put("hairtype", hairtype);
		map.put("hairstyle", hairstyle);
		map.put("queryTimeType", queryTimeType); // 时间
		map.put("countType", countType);

		map.put("pageNo", page);
		// Fixed page size. With totalcount 45, dataList holds 40 after page 2, and 40 < 45 keeps
		// load-more on; after page 3 it holds 45 and load-more turns off.
		map.put("pageSize", 20);
		RequestEntity requestEntity = new RequestEntity(URLUtils.SEARCH_STARSHOW, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingView) {
			@Override
			public void onRequestPrepared() {
				// Load-more is disabled while the request runs, so a pull-up cannot ask for
				// another page at the same time.
				myPbListView.setPullLoadEnable(false);
				if (prams == 1) {
					super.onRequestPrepared();
				} else if (prams == 2) {
					super.onRequestPrepared("");
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The response must carry a totalcount that parses as an int, or parseInt throws.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				// Appends rather than replaces; callers clear dataList before page 1, so later
				// pages extend the list.
				dataList.addAll(JsonUtil.toObjectList(res, StarShow2.class));
				myPbListView.setData(dataList);
				if (totalcount > dataList.size()) {
					myPbListView.setPullLoadEnable(true);
				} else {
					myPbListView.setPullLoadEnable(false);
				}
				if (prams != 3) {
					myPbListView.mListView.smoothScrollToPosition(0);
				}
				myPbListView.loadSuccess();
				onLoad();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// onLoad is called on failure too, which clears isReflash so gestures work again.
				onLoad();
				if (myPbListView != null) {
					myPbListView.setPullLoadEnable(false);
					myPbListView.loadFailed();
				}
			}
		});
		apiCaller.call(requestEntity, getActivity());

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// A click on the view with id empty_Layout retries the current query and page, using the
		// prams 2 loading style.
		case R.id.empty_Layout:
			getData(2);

			break;
		case R.id.composer_button_main:

			composerLayout.mainButtonHit();
			break;
		case R.id.composer_button_all:

			// Opens the search screen; its choice comes back through setResultData with result
			// code 6 or 8.
			composerLayout.itemButtonHit((ComposerButton) v, true);

			Intent intentMore = new Intent(context, SearchStarshowActivity.class);
			startActivityForResult(intentMore, ContentUtils.STAR_SHOW);
			break;
		case R.id.composer_button_1:

			composerLayout.itemButtonHit((ComposerButton) v, true);
			queryType = 5;
			composerButtonClick();

			break;
		case R.id.composer_button_2:

			composerLayout.itemButtonHit((ComposerButton) v, true);
			queryType = 3;
			composerButtonClick();

			break;
		case R.id.composer_button_3:

			composerLayout.itemButtonHit((ComposerButton) v, true);
			// Buttons 3 and 4 send the same queryType and differ only in sex.
			queryType = 7; // 美女
			sexCk = 2;
			composerButtonClick();

			break;
		case R.id.composer_button_4:

			composerLayout.itemButtonHit((ComposerButton) v, true);
			queryType = 7;
			sexCk = 1;
			composerButtonClick();

			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			dataList.clear();
			page = 1;
			// Until a location fix has been stored, each refresh asks the locator again. onLoad
			// here clears isReflash and stops the indicator before the request is sent, so in this
			// branch the guard does not cover the request.
			if (!isLoction) {
				if (location == null)
					location = new Locate(context, showLocate);
				location.locate();
				onLoad();
			}
			getData(3);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			page = page + 1;
			getData(3);
		}
	}

	private void onLoad() {
		isReflash = false;
		if (myPbListView != null) {
			myPbListView.stopRefresh();
		}
	}

	private class StarShowLocate implements Locate.LocateCallback {

		@Override
		public void locateSuccess(Location location) {
			location_x = String.valueOf(location.lng);
			location_y = String.valueOf(location.lat);
			String cityName = location.cityName;
			if (!cityName.contains("市"))
				cityName = cityName + "市";
			isLoction = true;
		}

		@Override
		public void locateFail(String text) {

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResultData(requestCode, resultCode, data);
	}

	// 返回值
	public void setResultData(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode, not requestCode. Code 1 reloads the current query, 6 applies the
		// filter extras from the search screen, and 8 switches to keyword search and resets the
		// city and hair filters to "0".
		switch (resultCode) {
		case 1:
			page = 1;
			dataList.clear();
			getData(1);
			break;
		case 6:
			try {
				queryType = data.getIntExtra("queryType", 6);
				// getStringExtra returns null for an absent key, and that null is then put into
				// the request map.
				hairtype = data.getStringExtra("hairtype");
				hairstyle = data.getStringExtra("hairstyle");
				queryTimeType = data.getStringExtra("queryTimeType");
				countType = data.getStringExtra("countType");
				sexCk = data.getIntExtra("sex", 2);

				page = 1;
				dataList.clear();
				getData(1);
				myPbListView.mListView.smoothScrollToPosition(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 8:
			content = data.getStringExtra("content");
			queryType = 8;
			cityid = String.valueOf(0);
			hairtype = String.valueOf(0);
			hairstyle = String.valueOf(0);
			queryTimeType = String.valueOf(0);
			countType = String.valueOf(0);
			page = 1;
			dataList.clear();
			getData(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Stops both locators and removes queued runnables from the static handler, so none runs
		// after destruction.
		if (location != null)
			location.deactivate();
		if (location1 != null)
			location1.deactivate();
		if (mMaskBlurRunnable != null) {
			mHanlder.removeCallbacks(mMaskBlurRunnable);
		}

		if (composerButtonRunnable != null) {
			mHanlder.removeCallbacks(composerButtonRunnable);
		}

		super.onDestroy();
	}

	private class MaskBlurRunnable implements Runnable {

		@Override
		public void run() {
			if (mShowMask) {
				// Black at alpha 55 of 255 while the menu is open; fully transparent otherwise.
				mFliterMaskLayout.setBackgroundColor(Color.argb(55, 0, 0, 0));
			} else {
				mFliterMaskLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
		}
	}

	private class ComposerButtonRunnable implements Runnable {

		@Override
		public void run() {

			dataList.clear();
			page = 1;

			getData(1);
			myPbListView.mListView.smoothScrollToPosition(0);
		}
	}

}
