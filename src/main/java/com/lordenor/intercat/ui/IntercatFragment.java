/*
 * Shows a pull-to-refresh, paged list of interaction posts fetched from getInteractionPageList.do,
 * twenty per page, appending each page to data and rendering rows through MyAdapter. onRefresh and
 * onLoadMore adjust pageNo and call getData. The isReflash flag is cleared only in loadComplete
 * when a response arrives, so a second request cannot start while one is in flight. Row taps open
 * IntercatDetailActivity and the edit button opens IntercatPostActivity, and their results trigger
 * a refresh in onActivityResult. Rows owned by the logged-in user get a delete button that
 * confirms, calls deleteInteraction.do and removes the row locally.
 */
package com.lordenor.intercat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.intercat.entity.Intercation;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.FaceLayout;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntercatFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Request code for the detail screen; onActivityResult refreshes the list when that screen
	 * returns a positive result code.
	 */
	private final int Requset_Code = 100;
	private FaceLayout faceLayout;
	private XListView mListView;
	private TextView emptyTextView;
	private MyAdapter myAdapter;
	private ImageFetcher mImageFetcher2;
	private int totalcount;
	private List<Intercation> data = new ArrayList<Intercation>();
	private int pageNo = 1;
	/**
	 * Thumbnail edge in dp; onCreateView scales it by screen density, so at density 2.0 each
	 * thumbnail is 132 px wide with a 16 px right margin.
	 */
	private final int size = 66;
	private LinearLayout.LayoutParams lp;
	/**
	 * Row views cached by list position; soft references let the garbage collector reclaim rows
	 * under memory pressure, after which getView inflates them again.
	 */
	private SparseArray<SoftReference<View>> cacheSparse;
	/**
	 * Scratch list reused by getView for the current row's thumbnails; it is overwritten on every
	 * call.
	 */
	private List<ShowFile> icons;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cacheSparse = new SparseArray<SoftReference<View>>();

		float desity = Utils.getDensity(getActivity());
		lp = new LinearLayout.LayoutParams((int) (size * desity), (int) (size * desity));
		lp.setMargins(0, 0, (int) (8.0f * desity), 0);

		View view = inflater.inflate(R.layout.intercat_home, null);
		faceLayout = new FaceLayout(getActivity());
		mImageFetcher2 = new ImageFetcher(getActivity(),
				ContentUtils.Best_COMPRESS);

		mImageFetcher.setLoadingImage(R.drawable.head_icon);// 加载默认图片
		mImageFetcher2.setLoadingImage(R.drawable.nopicture);

		((TextView) view.findViewById(R.id.title_name)).setText("互动");

		ImageView rightImageView = (ImageView) view
				.findViewById(R.id.right_image);
		rightImageView.setBackgroundResource(R.drawable.selector_btn_edit);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(this);

		emptyTextView = (TextView) view.findViewById(R.id.intercat_No_info);
		mListView = (XListView) view.findViewById(R.id.intercat_xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response shows that totalcount exceeds the rows already
		// loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);

		event();
		// The first load passes 1 so the callback runs its default preparation step; refresh and
		// load-more pass 0 and skip it.
		getData(1);
		return view;
	}

	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头部占一个位置
				int i = position - 1;
				// Position 0 is the list header and the last position is the footer, so i falls
				// outside data (-1 or data.size()) and data.get throws; catching the exception
				// ignores those taps.
				try {
					Intent intent = new Intent(context,
							IntercatDetailActivity.class);
					intent.putExtra("id", data.get(i).id);
					startActivityForResult(intent, Requset_Code);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * True while a request is in flight; set by onRefresh and onLoadMore and cleared by
	 * loadComplete on both success and failure.
	 */
	private boolean isReflash;

	private void getData(final int prams) {
		// Users who are not logged in are sent as user id 0.
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", pageNo);
		map.put("pageSize", 20);
		map.put("hfxInteraction.user_id", userId);

		RequestEntity requestEntity = new RequestEntity(
				"getInteractionPageList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onRequestPrepared() {
				if (prams == 1) {
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalcount"));
				// Rows are appended only when the page is non-empty, so an empty page leaves
				// existing rows in place.
				if (res != null && !"".equals(res) && !"[]".equals(res)) {
					data.addAll(JsonUtil.toObjectList(res, Intercation.class));
				}

				if (totalcount <= 0) {
					emptyTextView.setVisibility(View.VISIBLE);
				} else {
					emptyTextView.setVisibility(View.GONE);
				}
				myAdapter.notifyDataSetChanged();
				// Example: with totalcount 45 and pages of 20, load-more stays on after pages 1
				// and 2 (40 rows) and turns off after page 3 (45 rows).
				if (data != null && totalcount > data.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Undo the increment made by onLoadMore so the next load-more asks for the same
				// page again; a failed page 3 leaves pageNo at 2.
				if (pageNo > 1) {
					pageNo--;
				}
				loadComplete();
				emptyTextView.setText("加载失败，下拉刷新!");
				emptyTextView.setVisibility(View.VISIBLE);
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Clearing before the request means the list shows empty until page 1 arrives.
			if (data != null) {
				data.clear();
				myAdapter.notifyDataSetChanged();
			}
			pageNo = 1;
			getData(0);
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			pageNo += 1;
			getData(0);
		}
	}

	/**
	 * 完成加载
	 */
	private void loadComplete() {
		// This must run on both success and failure, otherwise isReflash stays true and every
		// later refresh or load-more is ignored.
		isReflash = false;
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	private void delInteraction(int id, final int position) {
		if (IsLogin.isLogin(getActivity())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hfxInteraction.id", id);

			RequestEntity requestEntity = new RequestEntity(
					"deleteInteraction.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					// position is the adapter index captured when the row was bound; the row is
					// dropped locally without reloading the page.
					data.remove(position);
					myAdapter.notifyDataSetChanged();
					ToastUtil.showToast(context, "删除成功！");
				}
			});
			apiCaller.call(requestEntity, getActivity());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
			// The post screen uses request code 2, so after posting only a result code of 1
			// refreshes.
			startActivityForResult(new Intent(getActivity(),
					IntercatPostActivity.class), 2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 refreshes whichever screen returned it.
		if (resultCode == 1) {
			onRefresh();
		}
		// For the detail screen any positive result code refreshes; if a refresh started just
		// above is still pending, the isReflash guard makes this second call do nothing.
		if (requestCode == Requset_Code) {
			if (resultCode > 0) {
				onRefresh();
			}
			HomeAcitivity activity = (HomeAcitivity) getActivity();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 for an empty list so no rows are drawn.
			return data != null && !data.isEmpty() ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder holder;
			// The convertView supplied by the list is not used; rows come from cacheSparse keyed
			// by position, and a missing or reclaimed entry leads to inflating a fresh row and
			// caching it.
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				view = cacheSparse.get(position).get();
			}
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.intercat_home_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.nickName.setText(data.get(position).nickname);
			holder.title.setText(faceLayout.getHtmlContent(data.get(position).inter_content));
			holder.time.setText(data.get(position).timeSpaceDesc);
			holder.zan.setText(new StringBuilder(String.valueOf(data.get(
					position).piao_count)).toString());
			holder.comment.setText(new StringBuilder(String
					.valueOf(data.get(position).dp_count)).toString());

			mImageFetcher.loadImage(data.get(position).head_img,
					holder.headIcon);

			icons = JsonUtil.toObjectList(
					data.get(position).compshowpicfile, ShowFile.class);
			// Cached rows keep thumbnails from their last bind, so the container is emptied before
			// new ones are added.
			holder.iconsView.removeAllViews();

			// 最多显示3张缩略图
			if (icons != null && !icons.isEmpty()) {
				int ii;
				// Example: five pictures show three and two pictures show two.
				if (icons.size() >= 3) {
					ii = 3;
				} else {
					ii = icons.size();
				}
				for (int i = 0; i < ii; i++) {
					holder.iconsView.addView(getView(icons.get(i).showpic));
				}
			}

			// The delete button appears only when the logged-in user's id equals the post's
			// issueUserId; otherwise it is hidden.
			if (UserLoginState.getUserInfo() != null
					&& (data.get(position).issueUserId == UserLoginState
							.getUserInfo().userid)) {
				holder.delBtn.setVisibility(View.VISIBLE);
				holder.delBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.showDialogs(context, "温馨提示", "是否确定删除？",
								new Utils.DialogCallBack() {
									@Override
									public void callBack() {
										delInteraction(
												data.get(position).id, position);
									}
								});
					}
				});
			} else {
				holder.delBtn.setVisibility(View.GONE);
			}
			
			// The unread badge is shown only for a positive count.
			if (data.get(position).noReadCount > 0) {
				holder.noReadCount.setText(new StringBuilder(String.valueOf(data.get(
						position).noReadCount)).toString());
				holder.noReadCount.setVisibility(View.VISIBLE);
			}else{
				holder.noReadCount.setVisibility(View.GONE);
			}
			return view;
		}

		/**
		 * Builds one thumbnail ImageView with the shared density-scaled layout params and requests
		 * the image at size by size.
		 */
		public View getView(String imagUrl) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(lp);
			image.setScaleType(ImageView.ScaleType.MATRIX);
			mImageFetcher2.loadImage(imagUrl, image, size, size);
			return image;
		}

		/**
		 * Holds the row's child views so that findViewById runs once per inflated row.
		 */
		class ViewHolder {
			public ImageView headIcon;
			public LinearLayout iconsView;
			public ImageView delBtn;
			public TextView nickName;
			public TextView title;
			public TextView time;
			public TextView zan;
			public TextView comment;
			public TextView noReadCount;

			public ViewHolder(View view) {
				headIcon = (ImageView) view.findViewById(R.id.intercat_headIconId);
				iconsView = (LinearLayout) view
						.findViewById(R.id.intercat_iconView);
				delBtn = (ImageView) view
						.findViewById(R.id.intercat_delBtnId);
				nickName = (TextView) view.findViewById(R.id.intercat_nicknameId);
				title = (TextView) view.findViewById(R.id.intercat_titleId);
				time = (TextView) view.findViewById(R.id.intercat_timeId);
				zan = (TextView) view.findViewById(R.id.intercat_zanCount);
				comment = (TextView) view
						.findViewById(R.id.intercat_commentCount);
				noReadCount = (TextView) view
						.findViewById(R.id.intercat_noreadTextId);
			}
		}
	}
}
