/*
 * Shows a paged list of users recommended for following, loaded 20 at a time from
 * queryRecommendFollowList.do into the shared data list that MyAdapter renders. getData, onRefresh
 * and onLoadMore share pageNo, totalcount and data, and isReflash acts as a busy flag so only one
 * list request runs at a time; loadComplete clears it on success or failure. Tapping a row opens a
 * stylist or member page depending on is_fxs, and the row's button calls addFollow or
 * cancelFollow, which update that Recommend in place and redraw the list.
 */
package com.lordenor.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.entity.Recommend;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐关注
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView mListView;
	private View empty_view;
	private int pageNo = 1;
	/**
	 * Total count reported by the server; compared with data.size() to decide whether load-more
	 * stays enabled.
	 */
	private int totalcount;
	/**
	 * True while a list request is in flight, so pull gestures that arrive meanwhile are ignored;
	 * reset only by loadComplete.
	 */
	private boolean isReflash;
	/**
	 * Accumulates every loaded page; only onRefresh empties it.
	 */
	private List<Recommend> data = new ArrayList<Recommend>();
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_listiew_layout);
		initView();
		// Placeholder shown while MyAdapter loads head images through mImageFetcher.
		mImageFetcher.setLoadingImage(R.drawable.fyq_my_head_male);
		event();
		// Marked busy before the first request so pull-to-refresh and load-more are ignored until
		// it finishes.
		isReflash = true;
		getData(1);
	}

	@Override
	public void initView() {
		super.initView();
		TextView titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("推荐关注");
		ImageView leftImage = (ImageView) findViewById(R.id.go_home);
		leftImage.setVisibility(View.VISIBLE);
		
		mListView = (XListView) findViewById(R.id.xlistview);
		empty_view = findViewById(R.id.empty_Layout);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response shows that more rows remain.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
	}

	@Override
	public void event() {
		super.event();
		// Users with is_fxs 1 open HairStylistPageActivity with id and name; all others open
		// MemberPageActivity with id only.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉刷新头部，位置需减一
				if (data.get(position-1).is_fxs == 1) {
					Intent intent = new Intent(context, HairStylistPageActivity.class);
					intent.putExtra("id", data.get(position-1).userid);
					intent.putExtra("name", data.get(position-1).nickname);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, MemberPageActivity.class);
					intent.putExtra("id", data.get(position-1).userid);
					context.startActivity(intent);
				}
			}
		});
	}

	private void getData(final int flag) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Assumes a logged-in user here, since getUserInfo() is dereferenced without a check.
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("nickname", "");
		// Pages are 1-based and 20 rows long, so pageNo 3 asks for rows 41 to 60.
		map.put("pageNo", pageNo);
		map.put("pageSize", 20);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryRecommendFollowList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
				// The first load passes flag 1 and runs the default preparation; refresh and
				// load-more pass 2 and skip it.
				if (flag == 1)
					super.onRequestPrepared();
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Clears the busy flag and stops the list's refresh and load-more indicators
				// before the body is parsed.
				loadComplete();
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
				// A null, empty or "[]" list leaves data unchanged, so an empty page only updates
				// the counts.
				if (res != null && !"".equals(res) && !"[]".equals(res)) {
					data.addAll(JsonUtil.toObjectList(res, Recommend.class));
				}
				myAdapter.notifyDataSetChanged();
				// Example: totalcount 45 with two pages loaded gives 45 > 40, so load-more stays
				// on; after the third page 45 > 45 fails and it turns off.
				if (data != null && totalcount > data.size())
					mListView.setPullLoadEnable(true);
				else
					mListView.setPullLoadEnable(false);
				if (data != null && !data.isEmpty())
					empty_view.setVisibility(View.GONE);
				else
					empty_view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Undoes the increment from onLoadMore, so if page 3 fails, pageNo returns to 2
				// and the next load-more asks for page 3 again.
				if (pageNo > 1)
					pageNo--;
				myAdapter.notifyDataSetChanged();
				empty_view.setVisibility(View.VISIBLE);
				loadComplete();
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Empties the list and redraws it before the request, then restarts paging from page
			// 1.
			data.clear();
			myAdapter.notifyDataSetChanged();
			pageNo = 1;
			getData(2);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// pageNo is advanced before the request; onResponseFailed steps it back if the request
			// fails.
			pageNo++;
			getData(2);
		}

	}

	private void loadComplete() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (data != null && !data.isEmpty()) ? data.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.recommend_list_item, null);
			ImageView headImage = (ImageView) view.findViewById(R.id.recommend_item_headImageId);
			TextView name = (TextView) view.findViewById(R.id.recommend_item_nameId);
			TextView message = (TextView) view.findViewById(R.id.recommend_item_messageId);
			TextView fansNum = (TextView) view.findViewById(R.id.recommend_item_fansNumId);
			ImageView btn = (ImageView) view.findViewById(R.id.recommend_item_btnId);
			name.setText(data.get(position).nickname);
			fansNum.setText("粉丝:" + data.get(position).userFansCount);
			// Stylists show fxs_desc as their message; other users show u_signa.
			if (data.get(position).is_fxs == 1) {
				message.setText(data.get(position).fxs_desc);
			} else {
				message.setText(data.get(position).u_signa);
			}
			mImageFetcher.loadImage(data.get(position).head_img, headImage);
			// is_follow 0 shows the follow image; any other value shows the followed image.
			if (data.get(position).is_follow == 0) {
				btn.setImageResource(R.drawable.user_fensi_jia);
			} else {
				btn.setImageResource(R.drawable.user_fensi_yi);
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads is_follow when the button is clicked rather than when the row was
					// built, so it acts on the state left by any earlier toggle.
					if (data.get(position).is_follow == 0) {
						addFollow(data.get(position));
					} else {
						cancelFollow(data.get(position));
					}
				}
			});
			return view;
		}
	}

	private void addFollow(final Recommend recommend) {
		// Falls back to user id 0 when no login info is present.
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.to_user_id", recommend.userid);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("addFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			// The empty override skips the default request preparation for follow calls.
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "关注成功");
				// Changes the shared Recommend object itself, so the redraw shows the new button
				// without reloading the list.
				recommend.is_follow = 1;
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	private void cancelFollow(final Recommend recommend) {
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.to_user_id", recommend.userid);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("cancelFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "取消关注");
				// Mirrors addFollow, resetting the flag so the next tap follows again.
				recommend.is_follow = 0;
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}
}
