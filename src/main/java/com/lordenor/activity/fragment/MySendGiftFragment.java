/*
 * Shows the gifts the logged-in user has sent as a paged list with pull-to-refresh and
 * pull-to-load-more. onCreateView resets the cache, the rows and the page and raises isReflash
 * before getData requests query type 2 from the gift-list endpoint. The response callback appends
 * Gift rows, updates the sent total and the empty view, and enables load-more only while the
 * server total exceeds the rows held. onRefresh and onLoadMore start requests only when isReflash
 * is clear, and onLoad clears it after every response. Row taps open a stylist or member page for
 * that row's userid.
 */
package com.lordenor.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.entity.Gift;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.user.ui.RechargeActivity;
import com.lordenor.utils.URLUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.PbListView;

/**
 * 我送出的礼物明细
 * 
 */
public class MySendGiftFragment extends BaseFragment implements
		View.OnClickListener, PbListView.IXListViewListener {

	/**
	 * Shared instance returned by getInstance; onDestroy nulls it, so the following getInstance
	 * call constructs a new fragment.
	 */
	public static MySendGiftFragment myReceiveRoseFragment = null;
	private MyAdapter myAdapter;
	private PbListView listView;
	private TextView totalTextView;
	private Button rechargeBtn;
	private View empty_view;
	/**
	 * Current page, starting at 1. Load-more raises it before the request, and a failure above
	 * page 1 lowers it again, so a failed page 2 leaves it at 1.
	 */
	private int pageNo = 1;
	/**
	 * Server total from the last successful response, used for the label and for the check on
	 * whether more pages remain.
	 */
	private int totalcount = 0;
	/**
	 * Static and keyed only by position; emptied when the view is created and when the fragment is
	 * destroyed; soft references let them be reclaimed under memory pressure.
	 */
	private static SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	/**
	 * Accumulated rows from every page fetched since the last reset; cleared in onCreateView and
	 * onRefresh.
	 */
	private List<Gift> dataList = new ArrayList<Gift>();
	/**
	 * Set while a request is pending; onLoad resets it after both success and failure.
	 */
	private boolean isReflash =false;


	public static MySendGiftFragment getInstance() {
		if (myReceiveRoseFragment == null) {
			myReceiveRoseFragment = new MySendGiftFragment();
		}
		return myReceiveRoseFragment;
	}

	public MySendGiftFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gift_fragment, null);
		empty_view = v.findViewById(R.id.empty_Layout);
		listView = (PbListView) v.findViewById(R.id.gift_fragment_PbListViewId);
		totalTextView = (TextView) v.findViewById(R.id.gift_fragment_totalId);
		rechargeBtn = (Button) v.findViewById(R.id.gift_fragment_btnId);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		listView.setXListViewListener(this);
		// Load-more is off until the first response reports more rows than are held.
		listView.setPullLoadEnable(false);
		event();
		// Each new view starts from an empty cache, an empty list and page 1, because the shared
		// instance can keep rows from an earlier view. isReflash is raised so pulls are ignored
		// until the first response reaches onLoad.
		cacheSparse.clear();
		dataList.clear();
		pageNo = 1;
		isReflash = true;
		getData();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myReceiveRoseFragment=null;
		cacheSparse.clear();
		// With the shared instance and the static cache both emptied, a later getInstance starts
		// without this fragment's rows; System.gc only requests a collection.
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gift_fragment_btnId:
			startActivity(new Intent(getActivity(), RechargeActivity.class));
			break;
		default:
			break;
		}
	}

	private void event() {
		rechargeBtn.setOnClickListener(this);

		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// dataList is indexed at position - 1, so click position 1 reads the first row.
				// is_fxs equal to 1 opens the stylist page with id and nickname; any other value
				// opens the member page with only the id.
				boolean is_fxs = dataList.get(position-1).is_fxs == 1;
				Intent intent;
				if (is_fxs) {
					intent = new Intent(getActivity(),
							HairStylistPageActivity.class);
					intent.putExtra("id", dataList.get(position-1).userid);
					intent.putExtra("name", dataList.get(position-1).nickname);
					getActivity().startActivity(intent);
				} else {
					intent = new Intent(getActivity(), MemberPageActivity.class);
					intent.putExtra("id", dataList.get(position-1).userid);
					getActivity().startActivity(intent);

				}
			}
		});

	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("giftBean.userid", UserLoginState.getUserInfo().userid);
		// queryType 2 is the value this sent-gift list sends; pageSize 10 means page 2 asks for
		// rows 11 to 20.
		map.put("giftBean.queryType", 2);
		map.put("pageNo", pageNo);
		map.put("pageSize", 10);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.GET_GIFT_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "list");
				// The total is parsed first, so a missing or non-numeric totalcount makes
				// Integer.parseInt throw before any rows are added.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalcount"));
				dataList.addAll(JsonUtil.toObjectList(res, Gift.class));
				myAdapter.notifyDataSetChanged();
				// onLoad clears isReflash and stops both indicators before the empty view and the
				// load-more state are updated.
				onLoad();
				if (dataList == null || dataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}
				totalTextView.setText("送出的礼物：" + totalcount);
				// With totalcount 12, page 1 leaves 10 rows and load-more stays enabled; page 2
				// brings the count to 12 and disables it.
				if (dataList != null && totalcount > dataList.size()) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Page 1 is kept as is, so a failed refresh retries page 1.
				if (pageNo > 1) {
					pageNo--;
				}
				onLoad();
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}

	@Override
	public void onRefresh() {
		// Skipped while a request is pending. Otherwise the rows are cleared and shown empty at
		// once, then page 1 is requested.
		if (!isReflash) {
			isReflash = true;
			dataList.clear();
			myAdapter.notifyDataSetChanged();
			pageNo = 1;
			getData();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// The page is advanced first and rolled back by the failure callback if the request
			// fails.
			pageNo++;
			getData();
		}
	}
	
	private void onLoad() {
		isReflash = false;
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		/**
		 * Returns no item object or id; the click listener reads dataList directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// The row view comes from the position-keyed soft cache, not from convertView; an
			// absent or reclaimed entry means the row is inflated again.
			if (cacheSparse.get(position) == null) {
				v = null;
			} else {
				v = cacheSparse.get(position).get();
			}
			ViewHolder holder = null;
			if (v == null) {
				v = LayoutInflater.from(getActivity()).inflate(
						R.layout.send_gift_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) v
						.findViewById(R.id.send_gift_item_imageId);
				holder.giftNameTV = (TextView) v
						.findViewById(R.id.send_gift_item_giftName);
				holder.time = (TextView) v
						.findViewById(R.id.send_gift_item_score);
				holder.popular = (TextView) v
						.findViewById(R.id.send_gift_item_popular);
				holder.headImage = (ImageView) v
						.findViewById(R.id.send_gift_item_headImageId);
				holder.headView = v
						.findViewById(R.id.send_gift_item_headViewId);
				v.setTag(holder);
				// The holder is stored in the view's tag and the view is cached by position, so
				// the next call for the same position reuses both.
				cacheSparse.put(position, new SoftReference<View>(v));

			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Runs on every call, cached or new: the head area is shown and the popular text is
			// hidden.
			holder.headView.setVisibility(View.VISIBLE);
			holder.popular.setVisibility(View.GONE);
			// Only score_souce 2 gets the rose image; any other value gets the bomb image.
			if (dataList.get(position).score_souce == 2) {
				holder.image.setImageResource(R.drawable.rose);
			} else {
				holder.image.setImageResource(R.drawable.bomb);
			}
			// createtime goes into the view found by the score id, and the nickname goes into
			// giftNameTV.
			holder.time.setText(dataList.get(position).createtime);
			holder.giftNameTV.setText(dataList.get(position).nickname);

			// mImageFetcher, which this class does not declare, loads head_img into the head
			// image.
			mImageFetcher.loadImage(dataList.get(position).head_img,
					holder.headImage);

			return v;
		}

		class ViewHolder {
			ImageView image;
			TextView giftNameTV;
			TextView time;
			TextView popular;
			ImageView headImage;
			View headView;
		}

	}

}
