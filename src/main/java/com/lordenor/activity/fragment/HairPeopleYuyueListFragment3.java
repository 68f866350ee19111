/*
 * Keeps the booking setting in isOpen and shows it through showState as a tip text and a switch
 * image. isOpenPreBuy reads the value from the server and redraws it. A tap on the switch only
 * flips isOpen on the device. A click on the host's right_text sends whatever isOpen then holds. A
 * server answer may arrive before or after onCreateView; showState skips drawing until the views
 * exist, and onCreateView draws the stored value.
 */
package com.lordenor.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * "预约设置" tab of the stylist's bookings: whether customers can book the stylist online. The
 * switch changes the setting on screen; the host's "保存" (right_text) sends it to the server.
 * isFirst stays true until isOpenPreBuy() has asked the server for the current setting.
 */
public class HairPeopleYuyueListFragment3 extends BaseFragment implements View.OnClickListener {

	/**
	 * Cleared at the start of isOpenPreBuy, before any answer arrives, so it marks a request sent
	 * rather than a value received.
	 */
	public boolean isFirst = true;
	/** 1 = booking open, 0 = closed. */
	private int isOpen = 0;
	private TextView tipsTv;
	private ImageView switchImg;

	public HairPeopleYuyueListFragment3() {
		isCreatImageFetcher = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hair_people_yuyue_setting_fragment, container, false);
		tipsTv = (TextView) v.findViewById(R.id.yuyue_setting_tipsId);
		switchImg = (ImageView) v.findViewById(R.id.yuyue_setting_switchId);
		switchImg.setOnClickListener(this);
		// The save button lives in the host activity, not in this layout; the lookup gives null
		// when the host has none. Setting a listener replaces any the button had.
		View saveBtn = getActivity().findViewById(R.id.right_text);
		if (saveBtn != null) {
			saveBtn.setOnClickListener(this);
		}
		// Draws the value known so far, which is closed (0) until the server answers or the user
		// taps the switch.
		showState();
		return v;
	}

	/**
	 * Asks the server whether online booking is open (isOpenPreBuy.do).
	 */
	public void isOpenPreBuy() {
		isFirst = false;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		RequestEntity requestEntity = new RequestEntity(URLUtils.isOpenPreBuy, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Only the exact text "1" counts as open; anything else, including null, counts as
				// closed.
				isOpen = "1".equals(JsonUtil.getJsonValueByKey(result, "is_open_prebuy")) ? 1 : 0;
				showState();
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}

	/**
	 * Stores the setting on screen (setOpenPreBuy.do).
	 */
	private void saveOpenPreBuy() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		// Sends 1 or 0 from the screen state, which may differ from what the server last returned.
		map.put("is_open_prebuy", isOpen);
		RequestEntity requestEntity = new RequestEntity(URLUtils.SET_OPEN_PREBUY, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(getActivity(), "保存成功");
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}

	private void showState() {
		// tipsTv is null before onCreateView; the value stays in isOpen and is drawn once the view
		// exists.
		if (tipsTv == null) {
			return;
		}
		if (isOpen == 1) {
			tipsTv.setText("预约服务已开启");
			switchImg.setImageResource(R.drawable.switch_on);
		} else {
			tipsTv.setText("预约服务已关闭");
			switchImg.setImageResource(R.drawable.switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.yuyue_setting_switchId) {
			// Flips only the local value; nothing reaches the server until save.
			isOpen = isOpen == 1 ? 0 : 1;
			showState();
		} else if (v.getId() == R.id.right_text) {
			saveOpenPreBuy();
		}
	}
}
