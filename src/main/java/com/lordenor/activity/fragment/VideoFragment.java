/*
 * Shows a paged video list in one of three modes and opens a video's detail screen when a row is
 * tapped. The mode picks the endpoint and the user id sent: mode 0 uses getMyVideoCollect.do, mode
 * 1 uses getMyVideo.do, and mode 2 uses getTaVideoList.do with an id taken from the fragment
 * arguments. The view is built and the first page is requested together. Pull-to-refresh and
 * load-more share dataList, page and the isReflash flag, and each request's callback appends the
 * results and clears the flag.
 */
package com.lordenor.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.video.VideoDetailActivity;
import com.lordenor.video.entity.Video;
import com.lordenor.view.VideoPbListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.PbListView;

/**
 * The mode is kept in the saved state, so a fragment recreated through the no-argument constructor
 * still gets its mode back.
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements View.OnClickListener, PbListView.IXListViewListener {
	public static VideoFragment myVoteFragment = null;
	private VideoPbListView mypbListView;

	/**
	 * The 1-based page number sent as pageNo. It moves forward on load-more and moves back if that
	 * request fails.
	 */
	private int page = 1;
	/**
	 * The server's total item count. Load-more stays enabled while it is larger than
	 * dataList.size().
	 */
	private int totalcount = 0;
	private List<Video> dataList = new ArrayList<Video>();
	/**
	 * True while a request is in flight, so refresh and load-more cannot start overlapping
	 * requests.
	 */
	private boolean isReflash = false;
	private int mode;

	public VideoFragment() {
	}

	public VideoFragment(int mode) {
		this.mode = mode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The current field value is the fallback, so a missing key keeps whatever the
			// constructor set.
			mode = savedInstanceState.getInt("mode", mode);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_collect_video, null);

		mypbListView = (VideoPbListView) v.findViewById(R.id.video_list);
		mypbListView.setPullLoadEnable(true);// 设置加载更多
		mypbListView.mListView.setXListViewListener(this);
		event();
		// The fragment instance can outlive its view, so the list and page are reset before the
		// first page is fetched again.
		dataList.clear();
		page = 1;
		getData(1);
		return v;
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

	@Override
	public void onRefresh() {
		// Ignored while a request is running; otherwise it clears the list and asks for page 1
		// again without the first-load preparation step.
		if (!isReflash) {
			isReflash = true;
			dataList.clear();
			page = 1;
			getData(2);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// The page is advanced before the request. If the request fails, onResponseFailed
			// steps it back.
			page++;
			getData(2);
		}
	}

	private void onLoad() {
		// This runs after every success and failure, and it is the only place isReflash becomes
		// false again.
		isReflash = false;
		mypbListView.stopRefresh();
	}

	private void event() {
		mypbListView.mListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// Rows are offset by one from dataList, so position 1 maps to index 0; any
						// position outside the list is ignored.
						int i = position - 1;
						if (i < 0 || i >= dataList.size()) {
							return;
						}
						Intent intent = new Intent(getActivity(),
								VideoDetailActivity.class);
						// Items from mode 2 carry their video id in id, while modes 0 and 1 use
						// video_id.
						if (mode == 2) {
							intent.putExtra("videoId", dataList.get(i).id);
						} else if (mode == 0 || mode == 1) {
							intent.putExtra("videoId", dataList.get(i).video_id);
						}
						startActivity(intent);
					}

				});
	}

	private void getData(final int flag) {
		String url = "";
		String id = "";

		// If no user is logged in, id stays an empty string.
		if(UserLoginState.getUserInfo() != null) {
			 id = String.valueOf(UserLoginState.getUserInfo().userid);
		}
		switch (mode) {
		case 0:// 收藏
			url = "getMyVideoCollect.do";
			break;
		case 1:// 视频
			url = "getMyVideo.do";
			break;
		case 2:// Ta的视频
			url = "getTaVideoList.do";
			// In mode 2 the logged-in user's id is replaced by the id passed in the arguments.
			id = getArguments().getString("id");
			break;
		default:
			break;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// The same id goes under a different parameter name in mode 2.
		if (mode == 2) {
			map.put("videoBean.issueUserId", id);
		} else {
			map.put("videoBean.user_id", id);
		}
		map.put("pageNo", page);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(url, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onRequestPrepared() {
				// Only the initial load (flag 1) runs the base class's preparation; refresh and
				// load-more pass 2.
				if (flag == 1) {
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result,
						"total"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				dataList.addAll(JsonUtil.toObjectList(res, Video.class));
				mypbListView.setData(dataList);
				// With pages of 15 and a total of 40, page 3 brings the list to 40, so 40 > 40
				// fails and load-more is turned off.
				if (totalcount > dataList.size()) {
					mypbListView.setPullLoadEnable(true);
				} else {
					mypbListView.setPullLoadEnable(false);
				}
				onLoad();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Stepping back means the next load-more asks for the same page again; for
				// example, a failed page 3 returns page to 2.
				if (page > 1) {
					page--;
				}
				onLoad();
				mypbListView.setData(dataList);// 装载数据到视频列表
			}

		});
		apiCaller.call(requestEntity, getActivity());
	}
}
