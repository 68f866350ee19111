/*
 * Shows the gifts the logged-in user has received as a paged list with pull-to-refresh and
 * pull-to-load-more. getData posts the user id, query type 1 and the current page to the gift-list
 * endpoint. Its callback appends the parsed Gift rows to dataList, updates the total label and the
 * empty view, and enables load-more only while the server total exceeds the rows held. onRefresh
 * and onLoadMore adjust pageNo and share the isReflash flag with onLoad, so once either has
 * started a request the other is ignored until a response arrives. Tapping a row opens a stylist
 * or member page for that row's userid.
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
 * 我的礼物（收到礼物）
 * 
 */
public class MyReceiveGiftFragment extends BaseFragment implements
		View.OnClickListener, PbListView.IXListViewListener {
	
	/**
	 * Shared instance handed out by getInstance; onDestroy sets it back to null so the next
	 * getInstance call builds a new fragment.
	 */
	public static MyReceiveGiftFragment myReceiveRoseFragment = null;
	private MyAdapter myAdapter;
	private PbListView listView;
	private TextView totalTextView;
	private Button rechargeBtn;
	private View empty_view;
	/**
	 * Page sent to the server, starting at 1. onLoadMore increments it before requesting, and a
	 * failed response above page 1 steps it back, so a failed page 3 leaves it at 2 and the next
	 * load-more asks for page 3 again.
	 */
	private int pageNo = 1;
	/**
	 * Total reported by the last successful response, shown in the label and compared with
	 * dataList.size() to decide whether more pages exist.
	 */
	private int totalcount = 0;
	/**
	 * Static, but emptied in onDestroy; rows are keyed only by list position, and soft
	 * references let them be reclaimed under memory pressure.
	 */
	private static SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	/**
	 * Rows received so far across all pages; the adapter, the click listener and the empty-view
	 * check all read it, and only onRefresh clears it.
	 */
	private List<Gift> dataList = new ArrayList<Gift>();
	/**
	 * True while a refresh or load-more request is in flight; onLoad clears it on both success and
	 * failure so the next pull can start a request.
	 */
	private boolean isReflash =false;

	public static MyReceiveGiftFragment getInstance(){
		if(myReceiveRoseFragment == null){
			myReceiveRoseFragment = new MyReceiveGiftFragment();
		}
		return myReceiveRoseFragment;
	}
	
	
	
	public MyReceiveGiftFragment() {
		super();
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  View v = inflater.inflate(R.layout.gift_fragment, null);
		  empty_view=v.findViewById(R.id.empty_Layout);
		  listView = (PbListView) v.findViewById(R.id.gift_fragment_PbListViewId);
		  totalTextView = (TextView) v.findViewById(R.id.gift_fragment_totalId);
		  rechargeBtn = (Button) v.findViewById(R.id.gift_fragment_btnId);
		  myAdapter = new MyAdapter();
		  listView.setAdapter(myAdapter);
		  listView.setXListViewListener(this);
		  // Load-more stays off until a response shows that the total exceeds the rows held.
		  listView.setPullLoadEnable(false);
		  event();
		  // The first page is requested without setting isReflash, so the in-flight guard does not
		  // cover this initial load.
		  getData();
		return v;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		myReceiveRoseFragment=null;
		cacheSparse.clear();
		// Clearing the shared instance and the row cache lets the next getInstance call start
		// without the old fragment or its inflated rows; System.gc only requests a collection.
		System.gc();
	}
	

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.gift_fragment_btnId:
			startActivity(new Intent(getActivity(),RechargeActivity.class));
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
				// The click position is one higher than the dataList index, so position 1 selects
				// dataList.get(0). is_fxs equal to 1 opens the stylist page, which also receives
				// the nickname; any other value opens the member page with only the id.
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
		// queryType 1 is the value this received-gift list sends, and pageSize is fixed at 10, so
		// page 3 covers rows 21 to 30.
		map.put("giftBean.userid", UserLoginState.getUserInfo().userid);
		map.put("giftBean.queryType", 1);
		map.put("pageNo", pageNo);
		map.put("pageSize", 10);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.GET_GIFT_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result,
						"list");
				// totalcount is parsed before any rows are appended, so a missing or non-numeric
				// value makes Integer.parseInt throw and leaves dataList as it was.
				totalcount = Integer.parseInt(JsonUtil
						.getJsonValueByKey(result, "totalcount"));
				dataList.addAll(JsonUtil.toObjectList(res,
						Gift.class));
				myAdapter.notifyDataSetChanged();
				// onLoad runs before the empty-view and load-more updates. It releases isReflash
				// and stops both the refresh and the load-more indicators.
				onLoad();
				if (dataList == null || dataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}
				totalTextView.setText("收到的礼物：" + totalcount);
				// With totalcount 23, page 1 leaves 10 rows and load-more is enabled; after page 3
				// the list holds 23 rows and load-more is turned off.
				if (dataList != null && totalcount > dataList.size()) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Page 1 is never decremented, so a failed refresh retries page 1 on the next
				// pull.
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
		// Ignored while isReflash is set. Otherwise the rows are cleared and the adapter is told
		// at once, so the list shows empty until page 1 arrives.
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
			// pageNo advances before the request; the failure callback rolls it back.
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
		 * No item objects or ids are exposed; the click listener indexes dataList itself.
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
			// Rows are taken from cacheSparse by position, not from convertView. A missing entry
			// and a cleared soft reference both lead to a fresh inflate below.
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
				holder.headView = v.findViewById(R.id.send_gift_item_headViewId);
				holder.headImage = (ImageView) v
						.findViewById(R.id.send_gift_item_headImageId);
				v.setTag(holder);
				// Each newly inflated row is cached under its position, with its ViewHolder in the
				// tag, so later calls for that position skip the findViewById lookups.
				cacheSparse.put(position, new SoftReference<View>(v));

			} else {
				holder = (ViewHolder) v.getTag();
			}
			// Binding runs for cached and new rows alike: the head area is always shown and the
			// popular text is always hidden.
			holder.headView.setVisibility(View.VISIBLE);
			holder.popular.setVisibility(View.GONE);
			// score_souce 2 shows the rose drawable; every other value shows the bomb drawable.
			if (dataList.get(position).score_souce == 2) {
				holder.image.setImageResource(R.drawable.rose);
			} else {
				holder.image.setImageResource(R.drawable.bomb);
			}
			// The time view, found by the score id, receives createtime, and giftNameTV receives
			// the row's nickname.
			holder.time.setText(dataList.get(position).createtime);
			holder.giftNameTV.setText(dataList.get(position).nickname);

			// mImageFetcher is not declared in this class; here it loads head_img into the row's
			// head image.
			mImageFetcher.loadImage(dataList.get(position).head_img,
					holder.headImage);

			return v;
		}

		class ViewHolder {
			ImageView image;
			TextView giftNameTV;
			TextView time;
			TextView popular;
			View headView;
			ImageView headImage;
		}

	}

}
