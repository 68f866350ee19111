/*
 * Shows one group-buy deal whose id comes in the launching intent's "id" extra, along with the
 * caller's "ln" and "lat" coordinates. onCreate binds the views and click handlers, then getData
 * posts groupbuyDetail.do. The success callback parses the deal, a list of other deals and the
 * package items, attaches the package list adapter and calls setValue to fill the screen.
 * groupBuyDetail, randlist, projectInfo and isEnding are written there and read later by onClick
 * and both adapters, so every click is ignored until a deal has loaded.
 */
package com.lordenor.groupBuy;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.CallPhone;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.groupBuy.entity.GroupBuyDetail;
import com.lordenor.groupBuy.entity.OtherGroupList;
import com.lordenor.groupBuy.entity.ProjectInfo;
import com.lordenor.home.HtmlActivity;
import com.lordenor.laction.PoiMapActivity;
import com.lordenor.search.entity.MapInfo;
import com.lordenor.search.entity.Shop;
import com.lordenor.search.ui.MerchantDetailActivity;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCGridView;
import com.lordenor.view.DCListview;
import com.lordenor.view.DampView;
import com.lordenor.view.MyViewPager;
import com.lordenor.view.MyViewPager2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Deal id from the intent; -1 means the extra was absent, and then onCreate sends no request.
	 */
	private int groupBuy_id;
	/**
	 * Parsed server response; null until the detail request succeeds and parsing yields an object.
	 */
	private GroupBuyDetail groupBuyDetail;
	private TextView storeName, gruopBuyName, address, phone, storeName2,
			packageDesc, commentCount, starText, use_rule, price, cost_price,
			groupbuy_num, lasttime, distance, storeStarText;
	private Button buyBtn, allStore;
	/**
	 * Shared by onClick; each navigating case assigns a fresh Intent before starting its activity.
	 */
	private Intent intent;
	private ImageView reserveIcon, starImage, storeStarImage;
	private MyViewPager myViewPager;
	private MyViewPager2 myViewPager2;
	private DampView dampView;
	private DCListview projectListView;
	/**
	 * Package items parsed from groupBuyDetail.package_info; ProjectAdapter reads them by
	 * position.
	 */
	private List<ProjectInfo> projectInfo;
	private ProjectAdapter projectAdapter;
	/**
	 * Other deals from the response's "randList"; the grid in the second pager shows at most four
	 * of them, and a tap reopens this screen for the chosen deal.
	 */
	private List<OtherGroupList> randlist = new ArrayList<OtherGroupList>();
	/**
	 * Coordinates sent by getData and getStoreData; the intent values replace these initial values
	 * in onCreate and may be null.
	 */
	private String ln = "", lat = "";
	/**
	 * Set by setValue when no whole minute is left; the buy button then shows a toast instead of
	 * opening the order screen.
	 */
	private boolean isEnding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_detail_layout);
		groupBuy_id = getIntent().getIntExtra("id", -1);
		ln = getIntent().getStringExtra("ln");
		lat = getIntent().getStringExtra("lat");
		initView();
		event();
		// Without a valid id the screen keeps its layout defaults and every click is ignored,
		// because groupBuyDetail stays null.
		if (groupBuy_id != -1) {
			getData();
		}
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("团购详情");
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		buyBtn = (Button) findViewById(R.id.search_group_detail_buyBtn);
		allStore = (Button) findViewById(R.id.search_gropu_detail_allStoreId);
		storeName = (TextView) findViewById(R.id.search_gropu_detail_storeNameId);
		storeName2 = (TextView) findViewById(R.id.search_gropu_detail_storeName2Id);
		gruopBuyName = (TextView) findViewById(R.id.search_gropu_detail_groupbuy_nameId);
		address = (TextView) findViewById(R.id.search_gropu_detail_addressId);
		distance = (TextView) findViewById(R.id.search_gropu_detail_distanceId);
		phone = (TextView) findViewById(R.id.search_gropu_detail_phoneId);
		price = (TextView) findViewById(R.id.search_group_detail_priceId);
		cost_price = (TextView) findViewById(R.id.search_group_detail_delpriceId);
		reserveIcon = (ImageView) findViewById(R.id.groupbuy_detail_reserve);
		starImage = (ImageView) findViewById(R.id.search_gropu_detail_starId);
		starText = (TextView) findViewById(R.id.search_gropu_detail_starTextId);
		storeStarImage = (ImageView) findViewById(R.id.search_gropu_detail_star2Id);
		storeStarText = (TextView) findViewById(R.id.search_gropu_detail_starText2Id);
		use_rule = (TextView) findViewById(R.id.search_gropu_detail_use_rule);
		groupbuy_num = (TextView) findViewById(R.id.search_gropu_detail_buyCountId);
		lasttime = (TextView) findViewById(R.id.search_gropu_detail_lasttimeId);
		commentCount = (TextView) findViewById(R.id.search_gropu_detail_commentCountId);
		packageDesc = (TextView) findViewById(R.id.groupbuy_detail_project_packdesId);
		myViewPager = (MyViewPager) findViewById(R.id.groupbuy_detail_myViewPagerId);
		myViewPager2 = (MyViewPager2) findViewById(R.id.groupbuy_detail_viewPager2Id);
		dampView = ((DampView) findViewById(R.id.dampview));
		// The damping scroll view and the image pager get references to each other here, before
		// any content is set.
		dampView.setView(myViewPager);
		myViewPager.setDampView(dampView);
		projectListView = (DCListview) findViewById(R.id.groupbuy_detail_project_listViewId);
	}

	/**
	 * Called only from the detail callback after groupBuyDetail is checked for null, and it
	 * dereferences that object throughout.
	 */
	@Override
	public void setValue() {
		initMyViewPager();
		initMyViewPager2();
		storeName.setText(groupBuyDetail.tenant_name);
		storeName2.setText(groupBuyDetail.shopname);
		gruopBuyName.setText(groupBuyDetail.groupbuy_name);
		address.setText(groupBuyDetail.address);
		phone.setText(groupBuyDetail.telephone);
		packageDesc.setText(groupBuyDetail.package_desc);
		commentCount.setText((groupBuyDetail.groupbuyCommentCount) + "条评论");
		starText.setText("(" + groupBuyDetail.total_comment_level + ".0分)");
		storeStarText.setText("(" + groupBuyDetail.shop_total_comment_level
				+ ".0分)");
		use_rule.setText(groupBuyDetail.use_rule);
		price.setText("¥" + groupBuyDetail.groupbuy_price);
		cost_price.setText("¥" + groupBuyDetail.cost_price);
		// OR-ing the flag adds strike-through to the original price while keeping the paint's
		// other flags.
		cost_price.setPaintFlags(cost_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		groupbuy_num.setText("已有" + groupBuyDetail.groupbuy_num + "人购买");
		// Distance from the deal's coordinates to the location stored in MyShared; "0" is used for
		// each coordinate that was never saved.
		String dis = Utils.getDistance(groupBuyDetail.latitude,
				groupBuyDetail.longitude,
				MyShared.getString("latitude", "0"),
				MyShared.getString("longitude", "0"));
		distance.setText(dis);
		// The no-reservation badge shows only for the exact string "1"; any other value hides it.
		if (groupBuyDetail.is_without_reserve.equals("1")) {
			reserveIcon.setVisibility(View.VISIBLE);
		} else {
			reserveIcon.setVisibility(View.GONE);
		}

		// With shopCount 0 or below the button keeps its layout text, and a click still goes to
		// getStoreData.
		if (groupBuyDetail.shopCount > 1) {
			allStore.setText("支持" + groupBuyDetail.shopCount + "家分店");
		} else if (groupBuyDetail.shopCount == 1) {
			allStore.setText("查看商户详情");
		}
		// A null or empty level (no rating yet) becomes "0", as the shop level below. A value
		// outside 0 to 5 leaves the star image unchanged.
		if (groupBuyDetail.total_comment_level == null
				|| groupBuyDetail.total_comment_level.equals("")) {
			groupBuyDetail.total_comment_level = "0";
		}
		switch (Integer.parseInt(groupBuyDetail.total_comment_level)) {
		case 0:
			starImage.setImageResource(R.drawable.dp_avg0);
			break;
		case 1:
			starImage.setImageResource(R.drawable.dp_avg1);
			break;
		case 2:
			starImage.setImageResource(R.drawable.dp_avg2);
			break;
		case 3:
			starImage.setImageResource(R.drawable.dp_avg3);
			break;
		case 4:
			starImage.setImageResource(R.drawable.dp_avg4);
			break;
		case 5:
			starImage.setImageResource(R.drawable.dp_avg5);
			break;
		}
		if (groupBuyDetail.shop_total_comment_level == null
				|| groupBuyDetail.shop_total_comment_level.equals("")) {
			groupBuyDetail.shop_total_comment_level = "0";
		}
		switch (Integer.parseInt(groupBuyDetail.shop_total_comment_level)) {
		case 0:
			storeStarImage.setImageResource(R.drawable.dp_avg0);
			break;
		case 1:
			storeStarImage.setImageResource(R.drawable.dp_avg1);
			break;
		case 2:
			storeStarImage.setImageResource(R.drawable.dp_avg2);
			break;
		case 3:
			storeStarImage.setImageResource(R.drawable.dp_avg3);
			break;
		case 4:
			storeStarImage.setImageResource(R.drawable.dp_avg4);
			break;
		case 5:
			storeStarImage.setImageResource(R.drawable.dp_avg5);
			break;
		}
		// 计算团购剩余的时间
		String endTime = groupBuyDetail.endtime.replace("-", "/");
		// Hyphens are replaced by slashes so the deprecated Date(String) parser, which reads the
		// value in the local time zone, accepts it; a form it cannot parse throws
		// IllegalArgumentException.
		Date endDate = new Date(endTime);
		Date date = new Date();
		// Milliseconds left; this turns negative once the end has passed.
		long time = endDate.getTime() - date.getTime();
		// Each unit comes from truncating division: 90,061,000 ms is 90,061 s, 1,501 min and 25 h,
		// giving 1 day, 25 % 24 = 1 hour and 1,501 % 60 = 1 minute.
		int day = (int) (time / 1000 / 60 / 60 / 24);
		int hour = (int) ((time / 1000 / 60 / 60) % 24);
		int minute = (int) ((time / 1000 / 60) % 60);
		// The largest non-zero unit picks the format, so 0 days, 0 hours and 5 minutes shows only
		// minutes. A negative time gives zero or negative parts and falls through to the ended
		// branch, as does anything under one full minute.
		if (day > 0) {
			lasttime.setText("剩余:" + day + "天" + hour + "小时" + minute + "分");
		} else if (day <= 0 && hour > 0) {
			lasttime.setText("剩余:" + hour + "小时" + minute + "分");
		} else if (day <= 0 && hour <= 0 && minute > 0) {
			lasttime.setText("剩余:" + minute + "分");
		} else {
			// The grey background only changes the look; onClick checks isEnding to block the
			// purchase.
			isEnding = true;
			lasttime.setText("团购已经结束！");
			buyBtn.setBackgroundResource(R.drawable.shape_btn_gray);
		}
		// Returns the scroll position to the top after all content has been replaced.
		dampView.smoothScrollTo(0, 0);
	}

	/**
	 * The deal's showpicfile JSON becomes ShowFile pages sized to the display width in pixels, and
	 * the pager is limited to five pages.
	 */
	private void initMyViewPager() {
		if (groupBuyDetail != null) {
			List<ShowFile> showpicfile = (List<ShowFile>) JsonUtil
					.toObjectList(groupBuyDetail.showpicfile, ShowFile.class);
			int diaplayWidth = getWindowManager().getDefaultDisplay().getWidth();
			myViewPager.setMaxSize(5);
			myViewPager.setContent(showpicfile, diaplayWidth);
		}
	}

	/**
	 * Builds a single pager page holding a two-column grid of other deals.
	 */
	private void initMyViewPager2() {
		List<View> list = new ArrayList<View>();
		DCGridView gridView = new DCGridView(this);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(5);
		gridView.setNumColumns(2);
		// The adapter caps its count at four, so a longer randlist shows only its first four
		// entries.
		gridView.setAdapter(new GridViewAdapter(randlist.size()));
		list.add(gridView);
		float density = Utils.getDensity(context);
		int itemHeight = (int) (170 * density);
		// Row count is the shown count (at most 4) / 2 rounded up, so 3 items give 2 rows. Row
		// height is 170 dp in pixels, so 340 at density 2.
		int shown = Math.min(randlist.size(), 4);
		myViewPager2.setContent(list, itemHeight, shown / 2
				+ (shown % 2 == 0 ? 0 : 1));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only "id" is passed, so the new screen's ln and lat are null and its getData
				// sends "0" for both.
				Intent intent = new Intent(context, GroupBuyDetailActivity.class);
				intent.putExtra("id", randlist.get(position).id);
				startActivity(intent);
			}
		});
	}
    
    /**
     * finish() after the base handling removes this screen from the back stack.
     */
    @Override
	public void goHome(View v) {
    	super.goHome(v);
    	finish();
	}

	@Override
	public void event() {
		findViewById(R.id.search_gropu_detail_htmlDetailBtnId)
				.setOnClickListener(this);
		findViewById(R.id.search_gropu_detail_commentCountViewId)
				.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		findViewById(R.id.groupbuy_detail_telViewId).setOnClickListener(this);
		findViewById(R.id.groupbuy_detail_addressId).setOnClickListener(this);
		allStore.setOnClickListener(this);
	}

	/**
	 * Builds the detail request from the id and the caller's coordinates; the result is handled
	 * only in the callback.
	 */
	private void getData() {
		// getStringExtra gives null when the extra is absent, as when a grid item opens this
		// screen, so both default to "0".
		if (ln == null) {
			ln = "0";
		}
		if (lat == null) {
			lat = "0";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("groupbuyBean.id", groupBuy_id);
		map.put("groupbuyBean.longitude", ln);
		map.put("groupbuyBean.latitude", lat);
		RequestEntity requestEntity = new RequestEntity("groupbuyDetail.do",
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				// The base callback's success handling runs before this parsing.
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result,
						"groupbuyDetail");
				String res2 = JsonUtil.getJsonValueByKey(result, "randList");
				groupBuyDetail = (GroupBuyDetail) JsonUtil.toObject(res,
						GroupBuyDetail.class);
				randlist = JsonUtil.toObjectList(res2, OtherGroupList.class);
				// package_info is parsed only for a parsed deal; otherwise projectInfo keeps its
				// earlier value, which is null on the first load.
				if (groupBuyDetail != null) {
					projectInfo = JsonUtil.toObjectList(
							groupBuyDetail.package_info, ProjectInfo.class);
				}
				// A new adapter is attached on each successful response, so the list always reads
				// the latest projectInfo.
				if (projectInfo != null) {
					projectAdapter = new ProjectAdapter();
					projectListView.setAdapter(projectAdapter);
				}
				if (groupBuyDetail != null) {
					setValue();
				}
			}

		});
		apiCaller.call(requestEntity, this);
	}

	/**
	 * Grid adapter for other deals. The count is fixed at construction, and getItem and getItemId
	 * return placeholders, so rows and clicks index randlist directly by position.
	 */
	private class GridViewAdapter extends BaseAdapter {
        private int count = 4;
		
		/**
		 * Only counts below four replace the default: 3 gives 3 cells, 7 gives 4.
		 */
		public GridViewAdapter(int count) {
			if(count<4){
				this.count = count;
			}
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new cell on every call instead of reusing convertView. Any exception while
		 * filling it is printed and the cell is returned as far as it got.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				convertView = getLayoutInflater().inflate(
						R.layout.item_group_buy_detail_gridview, null);
				ImageView image = (ImageView) convertView
						.findViewById(R.id.item_group_but_detail_headimg);
				TextView price = (TextView) convertView
						.findViewById(R.id.item_group_but_detail_priceId);
				TextView projectName = (TextView) convertView
						.findViewById(R.id.item_group_but_detail_projectName);
				TextView count = (TextView) convertView
						.findViewById(R.id.item_group_but_detail_count);
				price.setText("¥"
						+ randlist.get(position).groupbuy_price);
				projectName.setText(randlist.get(position).groupbuy_name);
				count.setText(randlist.get(position).groupbuy_num + "人购买了");
				mImageFetcher.loadImage(randlist.get(position).showpic, image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * Every action needs the loaded deal, so taps before the response arrives do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (groupBuyDetail != null) {
			switch (v.getId()) {
			case R.id.search_gropu_detail_commentCountViewId:
				intent = new Intent(this, GroupBuyCommentActivity.class);
				intent.putExtra("id", groupBuyDetail.id);
				startActivity(intent);
				break;
			case R.id.groupbuy_detail_addressId:
				intent = new Intent(context, PoiMapActivity.class);
				List<MapInfo> mapInfoList = new ArrayList<MapInfo>();
				MapInfo mapInfo = new MapInfo();
				mapInfo.name = groupBuyDetail.shopname;
				mapInfo.address = groupBuyDetail.address;
				mapInfo.latitude = groupBuyDetail.latitude;
				mapInfo.longitude = groupBuyDetail.longitude;
				mapInfoList.add(mapInfo);
				intent.putParcelableArrayListExtra("data",
						(ArrayList<MapInfo>) mapInfoList);
				startActivity(intent);
				break;
			case R.id.groupbuy_detail_telViewId:
				// Dials the text in the phone view, which setValue filled from telephone.
				CallPhone.dial(context, phone.getText().toString());
				break;
			// More than one shop opens the branch list for the tenant and deal; otherwise
			// getStoreData fetches shops and opens the first one.
			case R.id.search_gropu_detail_allStoreId:
				if (groupBuyDetail != null
						&& groupBuyDetail.shopCount > 1) {
					intent = new Intent(this, StoreListActivity.class);
					intent.putExtra("tenant_id", groupBuyDetail.tenant_id);
					// The string id is parsed here, so a non-numeric id throws
					// NumberFormatException.
					intent.putExtra("group_id", Integer.parseInt(groupBuyDetail.id));
					startActivity(intent);
				} else {
					getStoreData();
				}
				break;
			case R.id.search_gropu_detail_htmlDetailBtnId:
				// The deal's full description page is served by the backend and shown in
				// HtmlActivity, with the deal id as the query parameter.
				String url = URLUtils.BASE_URL + "groupbuyDetailForHtml.do"
						+ "?groupbuyBean.id=" + groupBuyDetail.id;
				intent = new Intent(this, HtmlActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "团购详情");
				startActivity(intent);
				break;
			case R.id.search_group_detail_buyBtn:
				// isEnding reflects the time left when the deal loaded; it does not change while
				// the screen stays open.
				if (isEnding) {
					ToastUtil.showToast(context, "此团购已经过期了");
				}else {
					// The order screen receives the id, price, phone, shop name and deal name in a
					// Bundle under "data".
					intent = new Intent(this, GroupBuySumitOrderActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", groupBuyDetail.id);
					bundle.putString("price", groupBuyDetail.groupbuy_price);
					bundle.putString("tel", groupBuyDetail.telephone);
					bundle.putString("shopName", groupBuyDetail.shopname);
					bundle.putString("groupbuyName",
							groupBuyDetail.groupbuy_name);
					intent.putExtra("data", bundle);
					bundle.putString("tenant_id", String
							.valueOf(groupBuyDetail.tenant_id));
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Requests the first page of up to 15 shops for this tenant and deal near the caller's
	 * coordinates, then opens the merchant page for the first shop returned.
	 */
	private void getStoreData() {
		if (groupBuyDetail != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tenant_id", groupBuyDetail.tenant_id);
			map.put("groupbuy_id", groupBuyDetail.id);
			map.put("latitude", lat);
			map.put("longitude", ln);
			map.put("longitude", ln);
			map.put("pageNo", 1);
			map.put("pageSize", 15);
			RequestEntity requestEntity = new RequestEntity(
					"getShopPageListByGroupbuy.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

				// An empty body replaces the base callback's preparation step for this request
				// only.
				@Override
				public void onRequestPrepared() {
				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String res = JsonUtil.getJsonValueByKey(result, "list");
					List<Shop> Info = (List<Shop>) JsonUtil.toObjectList(res,
							Shop.class);
					// no shop returned: nothing to open
					if (Info == null || Info.isEmpty()) {
						return;
					}
					// The first shop takes over the distance text already shown here instead of
					// computing its own.
					Info.get(0).distanceStr = distance.getText().toString();
					Intent intent = new Intent(context,
							MerchantDetailActivity.class);
					intent.putExtra("data", Info.get(0));
					startActivity(intent);
				}
			});
			apiCaller.call(requestEntity, context);
		}

	}

	/**
	 * Package rows; getCount reads projectInfo directly, which getData sets to a non-null list
	 * before creating this adapter.
	 */
	private class ProjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return projectInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated for every position, and each field is rendered with its unit
			// suffix.
			View view = getLayoutInflater().inflate(
					R.layout.item_group_buy_detail_project_info_list, null);
			TextView projectName = (TextView) view
					.findViewById(R.id.item_group_buy_detail_project_sort);
			TextView count = (TextView) view
					.findViewById(R.id.item_group_buy_detail_project_count);
			TextView price = (TextView) view
					.findViewById(R.id.item_group_buy_detail_project_priceId);
			projectName.setText(projectInfo.get(position).package_name);
			count.setText(projectInfo.get(position).package_num + "次");
			price.setText(projectInfo.get(position).package_price + "元");
			return view;
		}

	}

}
