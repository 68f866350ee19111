/*
 * Fragment showing one stylist's page: name, shop, address, a short list of comments and a list of
 * bookable packages. onCreateView inflates the page, finds views in init and then wires listeners
 * in event, so that order matters. setValue and setCommentList are called from outside to fill the
 * header and comment area, both reading fields that must already hold data.
 * getHairStylePackageInfo fetches packages for the stored id and hands them to MyAdapterPrice
 * through packageInfoList, and tapping a package row opens the booking screen with that row's
 * position.
 */
package com.lordenor.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.model.ProjectPrice;
import com.lordenor.search.entity.HairStyleInfo;
import com.lordenor.search.entity.HairSytlistComment;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.DCListview;
import com.lordenor.yuyue.entity.PackagerInfo;
import com.lordenor.yuyue.ui.GoYuyueActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HairliststyleHomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static handle to an instance; onDestroy clears it back to null.
	 */
	public static HairliststyleHomeFragment myVoteFragment = null;
	private Context context;
	private TextView nameText;
	private Button moreCommentBtn;
	private LinearLayout commentLayout;
	private int id;
	
	private TextView noProject;
	private TextView totalCommentText;
	private TextView totalLevelText;
	private ImageView totalLevel;
	private int page = 1;
	
	private TextView store;
	private TextView tellNum;
	
	private TextView distance;
	private TextView address;

	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	
	private TextView faxdesc;
	
	private ImageFetcher headImageFetcher;
	
	private HairStyleInfo hairStyleInfo;
	
	protected String bomb;
	protected String click_num;
	protected String dp_count;
	protected String fxs_desc;
	protected String head_img;
	protected String infoStr;
	protected String name;
	protected String rose;
	
	/**
	 * Six star images indexed by level 0 to 5; both the average in setCommentList and each
	 * comment's comment_level are used directly as an index.
	 */
	private int[] starImage = { R.drawable.dp_avg0, R.drawable.dp_avg1,
			R.drawable.dp_avg2, R.drawable.dp_avg3, R.drawable.dp_avg4,
			R.drawable.dp_avg5 };
	
	private MyAdapterPrice projectAdapter;
	protected List<ProjectPrice> priceList_data = new ArrayList<ProjectPrice>();
	
	private List<PackagerInfo> packageInfoList;
	
	private DCListview projectListView;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.hairstylist_page_item, null);
		
		// This fetcher loads each comment author's avatar in addCommentItem, showing the male head
		// placeholder until the image arrives.
		headImageFetcher = new ImageFetcher(context, 240);
		headImageFetcher.setLoadingImage(R.drawable.my_head_male);
		
		init(v);
		initComment(v);
		
		
		event();
		return v;
	}
	
	private void init(View v){
		
		noProject = (TextView) v
				.findViewById(R.id.hairstylist_page_item1_dclist_noproject);
		tellNum = (TextView) v.findViewById(R.id.hairStylist_detail_telId);
		nameText = (TextView) v
				.findViewById(R.id.hairstylist_page_nameId);
		address = (TextView) v.findViewById(R.id.hairStylist_detail_addressId);
		store = (TextView) v.findViewById(R.id.hairStylist_detail_shopId);
		projectListView = (DCListview) v.findViewById(R.id.hairstylist_page_item1_dclist_project);
	}
	

	/**
	 * Must run after init, since it dereferences store, tellNum and projectListView found there.
	 */
	private void event() {
		store.setOnClickListener(this);
		tellNum.setOnClickListener(this);
		projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				intent = new Intent(getActivity(), GoYuyueActivity.class);
				// The stylist id is held as a string and parsed to an int here, so hairStyleInfo
				// must be set and its id numeric before a row is tapped.
				intent.putExtra("data", Integer.parseInt(hairStyleInfo.id));
				intent.putExtra("fxsName", name);
				intent.putExtra("headImge",hairStyleInfo.head_img);
				intent.putExtra("projectIndex", position);
				startActivity(intent);
			}
		});
	}


	/**
	 * Stores the id later sent by getHairStylePackageInfo; the nickname of hairStyleInfo is
	 * written into all three text views, so that field must be set first.
	 */
	public void setValue(int id) {
		this.id = id;
		nameText.setText(hairStyleInfo.nickname);
		store.setText(hairStyleInfo.nickname);
		address.setText(hairStyleInfo.nickname);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		myVoteFragment = null;
		System.gc();
	}

	@Override
	public void onClick(View v) {
	}

	
	private void initComment(View v) {
	}
	
	
	/**
	 * Keeps the list for initCommentView and shows the integer average rating. Example: levels 4,
	 * 5 and 3 sum to 12, divided by 3 gives 4, so starImage[4] and "4分" are shown. An empty list
	 * leaves the sum at 0, skips the division and shows level 0 with "0人评价".
	 */
	public void setCommentList(List<HairSytlistComment> commentList, String fxsStr) {

		this.commentList = commentList;
		int leve = 0;
		if (fxsStr == null) {
			fxsStr = "";
		}
		faxdesc.setText(fxsStr);
		if (faxdesc.getText().toString().trim().equals("")) {
			faxdesc.setText("这家伙太懒了，没留下任何痕迹~");
		}
		for (HairSytlistComment comment : commentList) {
			leve = leve + comment.comment_level;
		}
		if (leve != 0 && commentList.isEmpty() == false) {
			leve = leve / commentList.size();
		}
		// Caps the average so it stays a valid index into starImage.
		if (leve > 5) {
			leve = 5;
		}
		totalLevel.setImageResource(starImage[leve]);
		totalLevelText.setText(leve + "分");
		totalCommentText.setText(commentList.size() + "人评价");
		initCommentView();
		// Only three comments are drawn, so the button appears when there are more to see.
		if (commentList.size() > 3) {
			moreCommentBtn.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Posts userid to the package endpoint; a "packageInfo" value equal to the text "null" means
	 * no packages, which shows the noProject notice instead of the list.
	 */
	private void getHairStylePackageInfo() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", id);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.HairStyle_PackageInfo, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "packageInfo");
				if (!res.equals("null")) {
					packageInfoList = JsonUtil.toObjectList(res,PackagerInfo.class);
					// The adapter reads packageInfoList, so the list is assigned before the
					// adapter is set.
					projectListView.setAdapter(projectAdapter);
					noProject.setVisibility(View.GONE);
				} else {
					noProject.setVisibility(View.VISIBLE);
				}
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}

	
	/**
	 * Rebuilds the comment area from scratch with at most the first three comments; five comments
	 * give three rows.
	 */
	private void initCommentView() {

		commentLayout.removeAllViews();
		int count;
		if (commentList.size() > 3) {
			count = 3;
		} else {
			count = commentList.size();
		}
		for (int i = 0; i < count; i++) {
			addCommentItem(commentList.get(i),i);
		}
	}

	private void addCommentItem(final HairSytlistComment mComment,int i) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.comment_list_item2, null);
		
		ImageView headIcon = (ImageView) view.findViewById(R.id.hairstylist_page_comment_item_headImageId);
		TextView name = (TextView) view.findViewById(R.id.hairstylist_page_comment_item_nameId);
		TextView content = (TextView) view.findViewById(R.id.hairstylist_page_comment_item_contentId);
		TextView creatTime = (TextView) view.findViewById(R.id.hairstylist_page_comment_item_timeId);
		ImageView starLevel = (ImageView) view.findViewById(R.id.hairstylist_page_comment_item_starlevelId);
		
		name.setText(mComment.nickname);
		creatTime.setText(mComment.createtime);
		
		content.setText(mComment.content);
		
		headImageFetcher.loadImage(mComment.head_img, headIcon, false);
		// comment_level is used as an index, so it must lie between 0 and 5.
		starLevel.setImageResource(starImage[mComment.comment_level]);
		
		headIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		commentLayout.addView(view);
		
	}

	
	private List<HairSytlistComment> commentList; 

	private class MyAdapterPrice extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list, as before any package response, gives an empty list.
			return packageInfoList!=null?packageInfoList.size():0;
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

			// Reuses a row's ViewHolder from its tag when the view is recycled; any exception
			// while binding is printed and the row is still returned as it stands.
			try {
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.select_package_listview_item, null);
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);

				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

					viewHolder.name.setText(packageInfoList.get(position).package_name);
					viewHolder.price.setText("￥" + packageInfoList.get(position).package_price);
					viewHolder.des.setText(packageInfoList.get(position).package_desc);
					viewHolder.endTime.setText(packageInfoList.get(position).valida_end_time);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	
	/**
	 * Caches the four text views of a package row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView name = null;
		private TextView price = null;
		private TextView des = null;
		private TextView endTime = null;
		
		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.select_package_list_item_nameId);
			price = (TextView) view.findViewById(R.id.select_package_list_item_priceId);
			des = (TextView) view.findViewById(R.id.select_package_list_item_desId);
			endTime = (TextView) view.findViewById(R.id.select_package_list_item_endTimeId);
		}
	}
}
