/*
 * Shows a paged, pull-to-refresh list of the logged-in user's interactions: the ones they posted
 * (mode 0) or the ones they commented on (mode 1). Pages of 20 are fetched from the server.
 * onCreateView builds the list and asks for page 1. onRefresh and onLoadMore adjust pageNo and
 * call getData again. isReflash blocks a second request until loadComplete clears it from the
 * response callbacks. Responses append to the shared data list that MyAdapter renders. In mode 0 a
 * confirmed delete calls delInteraction, which drops the row on success. Returning from the detail
 * or post screens triggers a refresh.
 */
package com.lordenor.intercat.ui;

import android.annotation.SuppressLint;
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

/**
 * The lint check is silenced because the fragment also has a constructor that takes an argument.
 */
@SuppressLint("ValidFragment")
public class MyIntercatFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener {

	private TextView emptyTextView;
	private XListView mListView;
	private List<Intercation> data = new ArrayList<Intercation>();
	private List<ShowFile> icons;
	/**
	 * True while a refresh or load-more request is outstanding; onRefresh and onLoadMore do
	 * nothing while it is set.
	 */
	private boolean isReflash;
	/**
	 * One-based page to request. It is reset to 1 on refresh, raised on load-more and lowered
	 * again when a request above page 1 fails.
	 */
	private int pageNo = 1;
	private MyAdapter myAdapter;
	/**
	 * Server-side total across all pages, compared with data.size() to decide whether load-more
	 * stays on, and lowered locally on each successful delete.
	 */
	private int totalcount;
	/**
	 * The layout's own empty message, kept so it can be restored after the failure text has
	 * replaced it.
	 */
	private CharSequence emptyText;
    private FaceLayout faceLayout;
	private LinearLayout.LayoutParams lp;
	/**
	 * Thumbnail edge in dp. At density 2.0, lp becomes 132 by 132 px with a 16 px right margin;
	 * the raw 66 is also the size passed to the image loader.
	 */
	private final int size = 66;
	private ImageFetcher mImageFetcher2;// 加载网络图片类
    /**
     * Holds one row view per adapter position, softly referenced so the collector may drop it;
     * getView inflates a new row when the slot is empty or cleared.
     */
    private SparseArray<SoftReference<View>> cacheSparse;
    private final int Requset_Code=100;
	private int mode;//0：我发布的互动;1:我评论的互动;

	/**
	 * The framework recreates the fragment through this one; onCreateView then takes the mode
	 * back from the saved state.
	 */
	public MyIntercatFragment() {
	}

	public MyIntercatFragment(int mode) {
		this.mode = mode;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("mode");
		}
        cacheSparse=new SparseArray<SoftReference<View>>();
        faceLayout=new FaceLayout(getActivity());
		float desity = Utils.getDensity(getActivity());
		lp = new LinearLayout.LayoutParams(
				(int) (size * desity),
				(int) (size * desity));
		lp.setMargins(0, 0, (int) (8 * desity), 0);
		mImageFetcher2 = new ImageFetcher(getActivity(),
				ContentUtils.Best_COMPRESS);
		// mImageFetcher comes from BaseFragment and loads avatars; thumbnails go through
		// mImageFetcher2 with their own placeholder.
		mImageFetcher.setLoadingImage(R.drawable.head_icon);
		mImageFetcher2.setLoadingImage(R.drawable.nopicture);
		View view = inflater.inflate(R.layout.intercat_home, null);
		 view.findViewById(R.id.intercat_titleViewID).setVisibility(View.GONE);
		emptyTextView = (TextView) view.findViewById(R.id.intercat_No_info);
		emptyText = emptyTextView.getText();
		mListView = (XListView) view.findViewById(R.id.intercat_xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response shows more items on the server than are loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		// Passing 1 lets onRequestPrepared run the base callback's preparation step; refresh and
		// load-more pass 0 and skip it.
		getData(1);
		return view;
	}

	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// the list header occupies position 0
				int pos = position - 1;
				try {
					Intent intent=new Intent(context, IntercatDetailActivity.class);
					// A tap on the header gives pos -1, which ends in the catch, as does a
					// position past the end of data.
					intent.putExtra("id",data.get(pos).id);
					// The result comes back through onActivityResult under this request code.
					startActivityForResult(intent,Requset_Code);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		});

	}


	private void getData(final int prams) {
		if (IsLogin.isLogin(getActivity())) {
			String url="";
			if(mode==0){
				url="getMyIssueInteractionPageList.do";
			}else{
				url="getMyCommentInteractionPageList.do";
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// pageNo is read when the request is built, so callers must set it before calling.
			map.put("pageNo", pageNo);
			map.put("pageSize", 20);
			// 当前用户
			map.put("hfxInteraction.user_id", UserLoginState
					.getUserInfo().userid);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity(url, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {

				@Override
				public void onRequestPrepared() {
					if (prams == 1)
						super.onRequestPrepared();
				};

				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					loadComplete();
					String res = JsonUtil.getJsonValueByKey(result, "list");
					totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
							result, "totalcount"));
					// An empty or "[]" list leaves data unchanged, for example on a load-more past
					// the last page.
					if (res != null && !"".equals(res) && !"[]".equals(res)) {
						List<Intercation> tempData = JsonUtil.toObjectList(res, Intercation.class);
						// Rows are appended, which is why onRefresh clears data before asking for
						// page 1.
						data.addAll(tempData);
					}

					// Emptiness is judged by the server total, not by the loaded list.
					if (totalcount > 0) {
						emptyTextView.setVisibility(View.GONE);
					} else {
						emptyTextView.setText(emptyText);
						emptyTextView.setVisibility(View.VISIBLE);
					}
					myAdapter.notifyDataSetChanged();

					// For example, totalcount 45 with 40 loaded keeps load-more on; once all 45
					// are loaded it is turned off.
					if (data != null && totalcount > data.size()) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}

				};

				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					loadComplete();
					// Undoes the increment made in onLoadMore, so the next attempt asks for the
					// same page.
					if (pageNo > 1) {
						pageNo--;
					}
					// The failure text appears only when nothing is listed; rows already shown
					// stay.
					if (data.isEmpty()) {
						emptyTextView.setText("加载失败，下拉刷新!");
						emptyTextView.setVisibility(View.VISIBLE);
					}
				}

			});
			apiCaller.call(HairStyleWorkDayInfo, getActivity());
		} else {
			// Without a login no request is sent, but the indicators still stop and isReflash is
			// cleared so later pulls are not blocked.
			loadComplete();
		}
	}
	/**
	 * position is read when the dialog is confirmed, and the item it points to then is the one
	 * removed when the response arrives.
	 */
	private void delInteraction(int id, final int position){
		if (IsLogin.isLogin(getActivity())) {
			// The object is captured now, so the success callback removes it rather than whatever
			// sits at position by then; if it is already gone, totalcount is left alone.
			final Intercation item = data.get(position);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("hfxInteraction.id", id);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity("deleteInteraction.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {

				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					if (data.remove(item)) {
						totalcount--;
						if (totalcount <= 0) {
							emptyTextView.setText(emptyText);
							emptyTextView.setVisibility(View.VISIBLE);
						}
					}
					myAdapter.notifyDataSetChanged();
					ToastUtil.showToast(context,"删除成功！");
				};

			});
			apiCaller.call(HairStyleWorkDayInfo, getActivity());
		}
	}

	// getView()执行的次数太过频繁，将findViewById()从getView()中移除，放在我们自定义的内部类
	class ViewHolder {
		ImageView headIcon;
		LinearLayout iconsView;
		ImageView delBtn;
		TextView nickName;
		TextView title;
		TextView time;
		TextView zan;
		TextView comment;
		TextView noReadCount;
		public ViewHolder(View view) {
			headIcon = (ImageView) view.findViewById(R.id.intercat_headIconId);
			iconsView = (LinearLayout) view.findViewById(R.id.intercat_iconView);
			delBtn = (ImageView) view.findViewById(R.id.intercat_delBtnId);
			nickName = (TextView) view.findViewById(R.id.intercat_nicknameId);
			title = (TextView) view.findViewById(R.id.intercat_titleId);
			time = (TextView) view.findViewById(R.id.intercat_timeId);
			zan = (TextView) view.findViewById(R.id.intercat_zanCount);
			comment = (TextView) view.findViewById(R.id.intercat_commentCount);
			noReadCount = (TextView) view.findViewById(R.id.intercat_noreadTextId);
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// An empty list yields zero rows, so only the empty text view shows.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			SoftReference<View> softV;
            ViewHolder holder;
            // Rows are cached by position rather than reused through convertView, so a position
            // keeps its own view until the collector reclaims it.
            if(cacheSparse.get(position)==null){
            	softV=null;
            }else{
            	softV=cacheSparse.get(position); 
            }
            View view = softV == null ? null : softV.get();
            if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.intercat_home_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position,new SoftReference<View>(
						view)); // 设置缓存
			} else {
				holder = (ViewHolder) view.getTag();
				
			}
			
			holder.nickName.setText(data.get(position).nickname);
			holder.title.setText(faceLayout.getHtmlContent(data.get(position).inter_content));
			holder.time.setText(data.get(position).timeSpaceDesc);
			holder.zan.setText(data.get(position).piao_count+"");
			holder.comment.setText(data.get(position).dp_count+"");
			mImageFetcher.loadImage(data.get(position).head_img,
					holder.headIcon);
			
			// Parsed from a JSON string on every bind; the shared icons field is overwritten each
			// time.
			icons=JsonUtil.toObjectList(data.get(position).compshowpicfile, ShowFile.class);
			// cached views are reused per position, so clear old pictures first
			holder.iconsView.removeAllViews();
			if(icons!=null&&!icons.isEmpty()){
				int count=0;
				// At most three thumbnails: five pictures show the first three, two show both.
				if(icons.size()>=3){
					count=3;
				}else{
					count=icons.size();
				}
				for(int i=0;i<count;i++){
					// This calls the single-string getView below, not the adapter's row getView.
					holder.iconsView.addView(getView(icons.get(i).showpic));
				}
			}
			
			if(mode==0){
				holder.delBtn.setVisibility(View.VISIBLE);
				holder.delBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.showDialogs(context, "温馨提示", "是否确定删除？",
								new Utils.DialogCallBack() {
									@Override
									public void callBack() {
										// position is the one this row was bound with, read only
										// when the dialog is confirmed.
										delInteraction(data.get(position).id,position);
									}

								});
					}
				});
			}else{
				holder.delBtn.setVisibility(View.GONE);
			}
			
			//未读消息数目
			if(data.get(position).noReadCount>0){
				holder.noReadCount.setText(data.get(position).noReadCount+"");
				holder.noReadCount.setVisibility(View.VISIBLE);
			}else{
				holder.noReadCount.setVisibility(View.GONE);
			}
		
			return view;
		}

		/**
		 * Builds one thumbnail ImageView with the shared lp and requests the picture at size by
		 * size.
		 */
		public View getView(String imagUrl) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(lp);
			image.setScaleType(ImageView.ScaleType.MATRIX);
			mImageFetcher2.loadImage(imagUrl, image,
					size, size);
			return image;
		}
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			if (data != null) {
				// The list empties at once, so the response for page 1 is not appended after old
				// rows.
				data.clear();
			}
			pageNo = 1;
			getData(0);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// Raised before the request; the failure callback lowers it again.
			pageNo++;
			getData(0);
		}
	}

	private void loadComplete() {
		isReflash = false;
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.right_image:
			// This uses request code 2; onActivityResult reacts to it only through resultCode 1.
			startActivityForResult(new Intent(getActivity(),
					IntercatPostActivity.class), 2);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two checks are independent. A result of 1 from the detail screen matches both, but
		// the second onRefresh does nothing while the first request is pending, because isReflash
		// is still set.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1){//发表返回
			onRefresh();
		}
		if(requestCode==Requset_Code&&resultCode>0){//详情返回
			onRefresh();
		}
	}
	
}
