/*
 * Shows one ranking of users for the orderType passed to createNoticeFragment. It fetches the
 * first 30 entries from queryTopUser.do, along with the longitude and latitude stored in MyShared.
 * Entries 0–2 fill three fixed header items through setValue, and entries from 3 onward fill the
 * list through MyAdapter, which offsets positions by 3. Tapping a header item or a list row opens
 * HairStylistPageActivity with that user's id and nickname. Pulling the header down clears the
 * data and fetches it again.
 */
package com.lordenor.starshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.starshow.entity.StarShowNotice;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;
import com.lordenor.view.CustomListView;
import com.lordenor.view.XPullView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarShowNoticeFragment extends BaseFragment implements XPullView.OnHeaderRefreshListener {
	private View view;
	private String lat; // 纬度
	private String lon; // 经度
	private XPullView xPullView;
	private CustomListView xListView;
	private ImageFetcher imageFetcher;
	private int orderType;
	private List<StarShowNotice> data;
	private MyAdapter adapter;

	/**
	 * Row views cached per list position through soft references. Memory pressure can clear a
	 * reference, and getView then inflates a new row.
	 */
	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	/**
	 * Stores orderType in the fragment arguments rather than a field, so onCreateView can read it
	 * back from getArguments.
	 */
	public static StarShowNoticeFragment createNoticeFragment(int orderType) {
		StarShowNoticeFragment starshowFragment = new StarShowNoticeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("orderType", orderType);
		starshowFragment.setArguments(bundle);
		return starshowFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.starshow_notice_fragment, null);
		orderType = getArguments().getInt("orderType");
		initView(view);
		// Coordinates are sent as stored strings and default to "0" when none are saved.
		lon = MyShared.getString("longitude", "0");
		lat = MyShared.getString("latitude", "0");
		// Maximum heap in megabytes picks the image compression size: below MIN_MENORY uses
		// COMPRESS_SIZE1, otherwise COMPRESS_SIZE2.
		if ((Runtime.getRuntime().maxMemory() / 1024 / 1024) < ContentUtils.MIN_MENORY)
			imageFetcher = new ImageFetcher(getActivity(), ContentUtils.COMPRESS_SIZE1);
		else
			imageFetcher = new ImageFetcher(getActivity(), ContentUtils.COMPRESS_SIZE2);
		imageFetcher.setLoadingImage(R.drawable.fyq_my_head_male);
		getData();
		return view;
	}

	private void initView(View view) {
		xPullView = (XPullView) view.findViewById(R.id.starshow_fragment_xpullView);
		xPullView.setOnHeaderRefreshListener(this);
		xListView = (CustomListView) view.findViewById(R.id.starshow_notice_listViewid);
		xListView.setdivider(getResources().getColor(R.color.activity_bg_color));
		adapter = new MyAdapter();
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List rows start after the three header entries, so row 0 opens data entry 3.
				int i = position + 3;
				Intent intent3 = new Intent(getActivity(), HairStylistPageActivity.class);
				intent3.putExtra("id", data.get(i).userid);
				intent3.putExtra("name", data.get(i).nickname);
				startActivity(intent3);
			}
		});
	}

	/**
	 * Fills the three fixed header views with entries 0, 1 and 2, in rank order.
	 */
	private void setValue() {
		View view1 = view.findViewById(R.id.starshow_notice_item1);
		View view2 = view.findViewById(R.id.starshow_notice_item2);
		View view3 = view.findViewById(R.id.starshow_notice_item3);
		setValue(view1, 0);
		setValue(view2, 1);
		setValue(view3, 2);
	}

	@Override
	public void onRefresh(XPullView view) {
		// Clearing first makes the list count drop to 0 until the new response replaces data.
		if (data != null)
			data.clear();
		getData();
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("latitude", lat);
		map.put("longitude", lon);
		map.put("orderType", orderType);
		// Always requests page 1 with a page size of 30. No later pages are fetched.
		map.put("pageNo", 1);
		map.put("pageSize", 30);
		RequestEntity requestEntity = new RequestEntity("queryTopUser.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The refresh indicator is stopped on success and on failure alike, so a pull
				// never stays spinning.
				xPullView.onHeaderRefreshComplete();
				String res = JsonUtil.getJsonValueByKey(result, "list");
				// The parsed list replaces data as a whole. The header and the list only redraw
				// when it is non-empty.
				data = JsonUtil.toObjectList(res, StarShowNotice.class);
				if (null != data && !data.isEmpty()) {
					setValue();
					xListView.notifyDataSetChanged();
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				xPullView.onHeaderRefreshComplete();
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}

	private void setValue(final View view, final int position) {
		// With fewer than three entries, data.get throws for the missing position. The catch
		// prints it and leaves that header item as it was.
		try {
			ImageView userIc = (ImageView) view.findViewById(R.id.starshow_fragmenta_item_headImageId);
			TextView userNam = (TextView) view.findViewById(R.id.starshow_fragmenta_item_authorName);
			TextView distance = (TextView) view.findViewById(R.id.starshow_fragmenta_item_distance);
			TextView address = (TextView) view.findViewById(R.id.starshow_fragmenta_item_authorAddress);
			ImageView rank = (ImageView) view.findViewById(R.id.starshow_fragmenta_item_rankImageId);
			ImageView sex = (ImageView) view.findViewById(R.id.starshow_fragmenta_item_sex);
			TextView rankText = (TextView) view.findViewById(R.id.starshow_fragmenta_item_rankTextId);
			mImageFetcher.loadImage(data.get(position).head_img, userIc);
			userNam.setText(data.get(position).nickname);
			distance.setText(Utils.keepDecimal(data.get(position).distance) + "km");
			address.setText(data.get(position).shopname);
			if (data.get(position).sex == 1)
				sex.setImageResource(R.drawable.sex_male);
			else
				sex.setImageResource(R.drawable.sex_female);
			// Only the first place gets the larger rank text.
			if (position == 0)
				rankText.setTextSize(25);
			// The displayed rank is 1-based: position 0 shows "1".
			rankText.setText(position + 1 + "");
			switch (position) {
			case 0:
				rank.setImageResource(R.drawable.star_list_ranking_1);
				break;
			case 1:
				rank.setImageResource(R.drawable.star_list_ranking_2);
				break;
			case 2:
				rank.setImageResource(R.drawable.star_list_ranking_3);
				break;
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked at click time, because data may have been cleared or shortened by a
					// refresh since the listener was set.
					if (data == null || position >= data.size())
						return;
					Intent intent3 = new Intent(getActivity(), HairStylistPageActivity.class);
					intent3.putExtra("id", data.get(position).userid);
					intent3.putExtra("name", data.get(position).nickname);
					startActivity(intent3);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyAdapter extends BaseAdapter {

		// The first three entries are shown in the fixed header items, the list holds the rest
		@Override
		public int getCount() {
			// With 30 entries the list shows 27 rows. With 3 or fewer it shows none, since those
			// entries all sit in the header.
			return data != null && data.size() > 3 ? data.size() - 3 : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Views are looked up by position in cacheSparse instead of reusing convertView. A
			// cleared soft reference returns null and falls through to inflation.
			if (cacheSparse.get(position) == null)
				view = null;
			else
				view = cacheSparse.get(position).get();
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.starshow_notice_listview_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else
				holder = (ViewHolder) view.getTag();
			// Row position maps to data index position + 3 and to rank position + 4: row 0 shows
			// entry 3 as rank 4.
			imageFetcher.loadImage(data.get(position + 3).head_img, holder.userIc);
			holder.userNam.setText(data.get(position + 3).nickname);
			holder.distance.setText(Utils.keepDecimal(data.get(position + 3).distance) + "km");
			holder.rank.setText(position + 4 + "");
			return view;
		}

		/**
		 * Holds the row's subviews, found once at inflation and kept in the view's tag.
		 */
		class ViewHolder {
			private ImageView userIc = null;
			private TextView userNam = null;
			private TextView distance = null;
			private TextView rank = null;

			public ViewHolder(View view) {
				userIc = (ImageView) view.findViewById(R.id.starshow_notice_list_item_headIcon);
				userNam = (TextView) view.findViewById(R.id.starshow_notice_list_item_authoName);
				distance = (TextView) view.findViewById(R.id.starshow_notice_list_item_distance);
				rank = (TextView) view.findViewById(R.id.starshow_notice_list_item_rank);
			}
		}
	}
}
