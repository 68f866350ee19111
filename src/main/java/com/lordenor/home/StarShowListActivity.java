/*
 * Shows a paged waterfall list of shows from a search endpoint, sending every query field held on
 * the activity (queryType, cityid, sex, hair and time filters, content, coordinates) with each
 * request. The composer menu buttons, results from the release, search and detail screens,
 * pull-to-refresh and load-more each change those fields and page, then call getData. The prams
 * argument of getData picks the loading indicator and whether the list is cleared on success. A
 * static main-thread handler runs mask changes and delayed filter reloads, and isReflash, cleared
 * by onLoad, keeps refresh and load-more from overlapping.
 */
package com.lordenor.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraria.MyWaterfallView;
import com.solraria.StaggeredGridView;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.base.ui.Init;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ConnectivityUtil;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.ReleaseStarshowActivity;
import com.lordenor.starshow.ui.SearchStarshowActivity;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.starshow.ui.StarShowNoticeActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.widget.ComposerButton;
import com.lordenor.widget.ComposerLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarShowListActivity extends BaseActivity implements
		View.OnClickListener, MyWaterfallView.XListViewListener, Init {

	/**
	 * Location callback passed to every Locate created here; it only stores coordinates and does
	 * not trigger a reload.
	 */
	private StarShowLocate showLocate;
	private Locate location1;
	private CityOper cityOper;

	private View loadingView;
	private Locate location;
	/**
	 * 1-based page sent as pageNo; every filter change resets it to 1 and onLoadMore increments
	 * it.
	 */
	private int page = 1;
	/**
	 * Request code for the detail screen; its results go to setResultData like the search's.
	 */
	private final int STAR_SHOW_DETAIL = 1;
	/**
	 * Sent as "sex"; composer buttons 3 and 4 set it to 2 and 1, newShow(int) sets it from a
	 * release result, and the search result defaults it to 2.
	 */
	private int sexCk = 2;
	private MyWaterfallView myPbListView;
	/**
	 * Items from all pages loaded so far; item clicks read it at position - 1 because position 0
	 * is the header button.
	 */
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	/**
	 * True while a refresh or load-more request is pending; onLoad resets it on both success and
	 * failure.
	 */
	private boolean isReflash = false;
	protected boolean isClear1;
	private boolean near = false;
	private boolean isFirst = false;

	/**
	 * Server query selector: composer buttons set 5, 3 or 7, newCity sets 1, a content result sets
	 * 8, and a search result supplies its own value.
	 */
	private int queryType = 5;
	/**
	 * Only sent when queryType is 1; any other query sends 0 instead.
	 */
	private String cityid = "";
	/**
	 * Longitude here and latitude in location_y, both empty strings until the first location fix.
	 */
	private String location_x = "";
	private String location_y = "";
	private String content = "";
	private String hairtype = String.valueOf(0);
	private String hairstyle = String.valueOf(0);
	private String queryTimeType = String.valueOf(0);
	private String countType = String.valueOf(0);
	/**
	 * Set on the first location fix; while false, onRefresh asks for a new fix.
	 */
	private boolean isLoction = false;

	private ComposerButtonRunnable composerButtonRunnable;

	/**
	 * Total item count reported by the server, compared with dataList size to decide isLoadMore.
	 */
	private int totalcount;

	private boolean isLoadMore = true;

	private ComposerLayout composerLayout;

	private ComposerButton composer_button_1;

	private ComposerButton composer_button_2;

	private ComposerButton composer_button_3;

	private ComposerButton composer_button_4;

	private ComposerButton composer_button_all;

	private ComposerButton composer_button_main;

	private MaskBlurRunnable mMaskBlurRunnable;

	/**
	 * Read when MaskBlurRunnable runs, not when it is posted, so the last showMask or hideMask
	 * call before it fires decides the colour.
	 */
	private boolean mShowMask;

	private FrameLayout mFliterMaskLayout;

	/**
	 * Static, so it outlives this activity; onDestroy removes the runnables this activity posted.
	 */
	private static Handler mHanlder = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startshow_home);
		isCreatImageFetcher = false;
		mImageFetcher.setImageFadeIn(false);
		showLocate = new StarShowLocate();
		initView();
		cityid = MyShared.getString("city_id", "");
		event();
		// Online, the first page loads with the standard loading indicator; offline, no request is
		// made and the list shows its failed state.
		if (ConnectivityUtil.isOnline(context)) {
			getData(1);
			location = new Locate(context, showLocate);
		} else {
			loadingView.setVisibility(View.GONE);
			myPbListView.loadFailed();
			Utils.showDialogs(context, "网络未连接");
		}

	}

	private class StarShowLocate implements Locate.LocateCallback {

		@Override
		public void locateSuccess(Location location) {
			// Stored only; the coordinates go out with the next getData call.
			location_x = String.valueOf(location.lng);
			location_y = String.valueOf(location.lat);
			String cityName = location.cityName;
			if (!cityName.contains("市")) {
				cityName += "市";
			}
			isLoction = true;
		}

		@Override
		public void locateFail(String errorCode) {

		}

	};

	@Override
	public void initView() {
		ImageView go_home = (ImageView) findViewById(R.id.go_home);
		go_home.setVisibility(View.VISIBLE);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("秀吧");
		final ImageView right_image = (ImageView) findViewById(R.id.right_image);
		right_image
				.setBackgroundResource(R.drawable.home_tab_publishbtn_selector);
		right_image.setVisibility(View.VISIBLE);
		right_image.setOnClickListener(this);
		cityOper = new CityOper(context);

		myPbListView = (MyWaterfallView) findViewById(R.id.start_show_list);
		myPbListView.setXListListener(this);
		// Makes list position 0 a button, which the item click handler in event() checks for.
		myPbListView.setHasStarBtn(true);
		myPbListView.loadFaildView.setOnClickListener(this);
		loadingView = findViewById(R.id.my_PbListView_loading_viewId);

		composerLayout = (ComposerLayout) findViewById(R.id.fliter_layout);
		composerLayout
				.setOnStatusListener(new ComposerLayout.OnStatusListener() {

					@Override
					public void onShow() {
						showMask();
					}

					@Override
					public void onHide() {
						hideMask();
					}
				});

		composer_button_main = (ComposerButton) findViewById(R.id.composer_button_main);
		composer_button_main.setOnClickListener(this);

		composer_button_1 = (ComposerButton) findViewById(R.id.composer_button_1);
		composer_button_1.setOnClickListener(this);

		composer_button_2 = (ComposerButton) findViewById(R.id.composer_button_2);
		composer_button_2.setOnClickListener(this);

		composer_button_3 = (ComposerButton) findViewById(R.id.composer_button_3);
		composer_button_3.setOnClickListener(this);

		composer_button_4 = (ComposerButton) findViewById(R.id.composer_button_4);
		composer_button_4.setOnClickListener(this);

		composer_button_all = (ComposerButton) findViewById(R.id.composer_button_all);
		composer_button_all.setOnClickListener(this);

		mFliterMaskLayout = (FrameLayout) findViewById(R.id.fliter_mask_layout);
		// While the menu is open, a touch on the mask closes it and consumes the event; otherwise
		// returning false lets the touch reach the views below.
		mFliterMaskLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v,
					MotionEvent event) {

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
	 * Hiding is posted 300 ms late while showing is posted at once, and both use the same
	 * runnable. If hide is followed by show within 300 ms, the delayed run still reads mShowMask
	 * as true, so the mask stays dimmed.
	 */
	private void hideMask() {
		if (mFliterMaskLayout == null) {
			return;
		}
		if (mMaskBlurRunnable == null) {
			mMaskBlurRunnable = new MaskBlurRunnable();
		}

		mShowMask = false;

		mHanlder.postDelayed(mMaskBlurRunnable, 300);
	}

	private void showMask() {

		if (mFliterMaskLayout == null) {
			return;
		}
		if (mMaskBlurRunnable == null) {
			mMaskBlurRunnable = new MaskBlurRunnable();
		}

		mShowMask = true;

		mHanlder.post(mMaskBlurRunnable);
	}

	private class MaskBlurRunnable implements Runnable {

		@Override
		public void run() {
			if (mShowMask) {
				// Alpha 55 of 255 gives a light black tint over the list.
				mFliterMaskLayout.setBackgroundColor(Color.argb(55, 0, 0, 0));
			} else {
				mFliterMaskLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
			}
		}

	}

	/**
	 * The click handler has already set queryType or sexCk; the reload runs 300 ms later. Each tap
	 * posts it again, so two quick taps reload twice.
	 */
	private void composerButtonClick() {
		if (composerButtonRunnable == null) {
			composerButtonRunnable = new ComposerButtonRunnable();
		}

		mHanlder.postDelayed(composerButtonRunnable, 300);
	}

	private class ComposerButtonRunnable implements Runnable {

		@Override
		public void run() {
			// Cleared before the request, so the page-1 response is appended to an empty list.
			dataList.clear();
			page = 1;
			getData(1);
		}

	}

	@Override
	public void goHome(View view) {
		super.goHome(view);
	}

	@Override
	public void event() {
		myPbListView.mListView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

			@Override
			public void onItemClick(StaggeredGridView parent, View view,
					int position, long id) {
				try {
					// Position 0 opens the notice screen; any other position maps to dataList
					// index position - 1, and any exception in the lookup is caught and printed.
					if (myPbListView.getHasStarBtn() && position == 0) {
						startActivity(new Intent(context,
								StarShowNoticeActivity.class));
					} else {
						Intent intent = new Intent(context,
								StarShowDetailActivity.class);
						intent.putExtra("data", (Serializable) dataList.get(position - 1));
						// The detail screen's result returns through onActivityResult to
						// setResultData.
						startActivityForResult(intent, STAR_SHOW_DETAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Reloads page 1 with queryType 3, keeping every other filter.
	 */
	private void rqTop() {
		queryType = 3;
		page = 1;
		dataList.clear();
		getData(1);
	}

	/**
	 * Resets only queryType to 5; sexCk and the hair filters keep their current values.
	 */
	public void newShow() {
		queryType = 5;
		page = 1;
		dataList.clear();
		getData(1);
	}

	/**
	 * The only method here that sets queryType 1, so it is the one path that sends cityid.
	 */
	public void newCity(String cityid) {
		queryType = 1;
		this.cityid = cityid;
		page = 1;
		dataList.clear();
		getData(1);
	}

	/**
	 * Called from onActivityResult with the release screen's result code 1 or 2 as the sex value.
	 */
	public void newShow(int sex) {
		this.sexCk = sex;
		queryType = 5;
		page = 1;
		dataList.clear();
		getData(1);
	}

	// 请求秀列表数据
	private void getData(final int prams) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queryType", queryType);
		map.put("cityid", queryType == 1 ? cityid : 0);
		map.put("location_x", location_x);
		map.put("location_y", location_y);
		map.put("content", content);
		map.put("sex", sexCk);
		map.put("hairtype", hairtype);
		map.put("hairstyle", hairstyle);
		map.put("queryTimeType", queryTimeType);
		map.put("countType", countType);

		map.put("pageNo", page);
		// With 25 per page and totalcount 60, page 3 brings dataList to 60, so isLoadMore turns
		// false.
		map.put("pageSize", 25);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.SEARCH_STARSHOW, map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(this, loadingView) {
					@Override
					public void onRequestPrepared() {
						if (prams == 1) {
							super.onRequestPrepared();
						} else if (prams == 2) {
							super.onRequestPrepared("");
						}
					}

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						if (prams == 4) {
							// Refresh clears only on success, so old items stay visible until new
							// data arrives.
							dataList.clear();
						}
						totalcount = Integer.parseInt(JsonUtil
								.getJsonValueByKey(result, "totalcount"));
						String res = JsonUtil
								.getJsonValueByKey(result, "list");
						dataList.addAll(JsonUtil.toObjectList(res,
								StarShow2.class));
						myPbListView.setData(dataList);
						myPbListView.loadSuccess();
						onLoad();
						// Example: totalcount 60 after two pages (50 items) gives 60 > 50, so
						// load-more stays enabled.
						if (dataList != null && totalcount > dataList.size()) {
							isLoadMore = true;
						} else {
							isLoadMore = false;
						}
					}

					@Override
					public void onResponseFailed(String result) {
						super.onResponseFailed(result);
						// Resets isReflash so the next refresh or load-more is allowed.
						onLoad();
						if (myPbListView != null) {
							myPbListView.loadFailed();
						}
					}
				});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_Layout:
			getData(2);
			break;
		case R.id.right_image:
			// Release opens only for a logged-in user; its result is handled by the
			// RELEASE_STAR_SHOW branch of onActivityResult.
			if (IsLogin.isLogin(context)) {
				startActivityForResult(new Intent(context,
						ReleaseStarshowActivity.class),
						ContentUtils.RELEASE_STAR_SHOW);
			}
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
			queryType = 7;
			// Buttons 3 and 4 share queryType 7 and differ only in the sex value, 2 or 1.
			sexCk = 2;
			composerButtonClick();
			break;
		case R.id.composer_button_4:
			composerLayout.itemButtonHit((ComposerButton) v, true);
			queryType = 7;
			sexCk = 1;
			composerButtonClick();
			break;
		case R.id.composer_button_all:
			composerLayout.itemButtonHit((ComposerButton) v, true);
			Intent intentMore = new Intent(context,
					SearchStarshowActivity.class);
			// Opens the search screen; its result code picks the case in setResultData.
			startActivityForResult(intentMore, ContentUtils.STAR_SHOW);
			break;
		case R.id.composer_button_main:
			composerLayout.mainButtonHit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			page = 1;
			// Without a fix, a new one is requested but the reload below still uses the current
			// coordinates. onLoad resets isReflash, so it is set again to keep the guard on until
			// the response.
			if (!isLoction) {
				if (location == null) {
					location = new Locate(context, showLocate);
				}
				location.locate();
				onLoad();
				isReflash = true;
			}
			getData(4);
		}
	}

	@Override
	public void onLoadMore() {
		if (isLoadMore) {
			if (!isReflash) {
				isReflash = true;
				// Advanced before the request; the response is appended to dataList.
				page++;
				getData(3);
			}
		} else {
			// Stops the footer spinner and shows a "no more" toast instead of requesting.
			onLoad();
			ToastUtil.showToast(context, "没有更多了");
		}
	}

	private void onLoad() {
		isReflash = false;
		if (myPbListView != null)
			myPbListView.stopRefresh();
	}

	/**
	 * Dispatches on resultCode, not requestCode. Code 1 reloads page 1 with the current filters, 6
	 * takes filters from the search screen, and 8 runs a content query.
	 */
	public void setResultData(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:// 刷新数据
			page = 1;
			dataList.clear();
			getData(1);
			break;
		case 6:// 搜索界面返回的数据
			try {
				// Absent extras fall back to queryType 6 and sex 2; an exception here is printed
				// and no reload happens.
				queryType = data.getIntExtra("queryType", 6);
				hairtype = data.getStringExtra("hairtype");
				hairstyle = data.getStringExtra("hairstyle");
				queryTimeType = data.getStringExtra("queryTimeType");
				countType = data.getStringExtra("countType");
				sexCk = data.getIntExtra("sex", 2);
				page = 1;
				dataList.clear();
				getData(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 8:
			content = data.getStringExtra("content");
			queryType = 8;
			// Content search resets city, hair, time and count filters to "0" but keeps sexCk and
			// the coordinates.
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
		if (location != null)
			location.deactivate();
		if (location1 != null)
			location1.deactivate();

		// The handler is static, so pending runnables are removed to stop them from touching this
		// activity's views after it is destroyed.
		if (mMaskBlurRunnable != null) {
			mHanlder.removeCallbacks(mMaskBlurRunnable);
		}

		if (composerButtonRunnable != null) {
			mHanlder.removeCallbacks(composerButtonRunnable);
		}

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A release result of 1 or 2 becomes the sex filter via newShow(int), so code 1 from that
		// screen never reaches the reload case in setResultData.
		if (requestCode == ContentUtils.RELEASE_STAR_SHOW
				&& (resultCode == 1 || resultCode == 2)) {
			newShow(resultCode);
		} else {
			setResultData(requestCode, resultCode, data);
		}
	}

}
