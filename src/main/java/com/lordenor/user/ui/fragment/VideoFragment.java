/*
 * Shows a paged video list whose source depends on mode: 0 requests getMyVideoCollect.do, 1
 * requests getMyVideo.do, and 2 requests getTaVideoList.do for the user id passed in the "id"
 * argument. The mode is set through the constructor and kept across recreation in the saved
 * instance state. Every new view clears the list and loads page 1, while refresh and load-more
 * move the page and call getData. The getData callback appends results, rebinds the view and
 * toggles pull-load against the server total. Item taps open VideoDetailActivity with the video id
 * field that matches the mode.
 */
package com.lordenor.user.ui.fragment;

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

@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements View.OnClickListener,
		PbListView.IXListViewListener {
	/**
	 * Selects the endpoint, the query key and the id field; restored in onCreate because the
	 * no-argument constructor leaves it 0.
	 */
	private int mode;
	private VideoPbListView mypbListView;
	public static VideoFragment myVoteFragment = null;
	private int page = 1;
	private int totalcount = 0;
	private List<Video> dataList = new ArrayList<Video>();
	private boolean isReflash = false;
	
	public VideoFragment(){
	}

	public VideoFragment(int id){
		this.mode=id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The stored value wins; the current mode is only the fallback when the key is absent.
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
		mypbListView.setPullLoadEnable(true);
		mypbListView.mListView.setXListViewListener(this);
		event();
		// No retained data is reused here: each view creation starts over at page 1, with flag 1.
		dataList.clear();
		page = 1;
		getData(1);
		return v;
	}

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
		if (!isReflash) {
			isReflash = true;
			dataList.clear();
			page = 1;
			getData(2);
		}
	}

	@Override
	public void onLoadMore() {
		// No has-more check is made here because getData disables pull-load once every item is
		// loaded.
		if (!isReflash) {
			isReflash = true;
			page++;
			getData(2);
		}
	}

	private void onLoad() {
		isReflash = false;
		mypbListView.stopRefresh();
	}

	private void event() {
		mypbListView.mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
					long id) {
				// Position 1 maps to dataList element 0, so adapter positions run one ahead of the
				// data.
				int index=position-1;
				Intent intent=new Intent(VideoFragment.this.getActivity(),VideoDetailActivity.class);
				// Mode 2 items carry their id in id, modes 0 and 1 carry it in video_id; any other
				// mode starts the activity with no videoId extra.
				if(mode==2){
					intent.putExtra("videoId", dataList.get(index).id);
				}else if(mode==0||mode==1){
					intent.putExtra("videoId",dataList.get(index).video_id);
				}
				VideoFragment.this.startActivity(intent);
			}
		});
	}

	private void getData(final int flag) {
		String url = "";
		String id = "";
		// The logged-in user's id is used for modes 0 and 1; mode 2 replaces it with the "id"
		// argument.
		if (UserLoginState.getUserInfo() != null) {
			id = String.valueOf(UserLoginState.getUserInfo().userid);
		}
		// 传url的第一个参数
		switch (mode) {
		case 0:
			url = "getMyVideoCollect.do";
			break;
		case 1:
			url = "getMyVideo.do";
			break;
		case 2:
			url = "getTaVideoList.do";
			id = getArguments().getString("id");
			break;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Mode 2 filters by issueUserId; the other modes filter by user_id.
		if(mode==2){
			map.put("videoBean.issueUserId",id);
		}else{
			map.put("videoBean.user_id",id);			
		}
		map.put("pageNo", page);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(url, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {
			@Override
			public void onRequestPrepared() {
				if (flag == 1) {// 第一次进来的时候需要显示加载中的提示,点刷新时不用显示
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// This endpoint reports its count under "total", not "totalcount" as the star-show
				// fragments read.
				totalcount = Integer.parseInt(JsonUtil
						.getJsonValueByKey(result, "total"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				dataList.addAll(JsonUtil
						.toObjectList(res, Video.class));
				mypbListView.setData(dataList);
				// Example: with a total of 20 at 15 per page, page 1 leaves 15 items, so pull-load
				// stays enabled; page 2 brings the list to 20 and disables it.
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
				// Restores the page advanced by onLoadMore so the next pull repeats it; page 1 is
				// never decremented.
				if (page > 1) {
					page--;
				}
				onLoad();
				// Rebinding the unchanged list after a failure keeps the view in step with
				// dataList, including a list emptied by a refresh whose request failed.
				mypbListView.setData(dataList);
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
}
