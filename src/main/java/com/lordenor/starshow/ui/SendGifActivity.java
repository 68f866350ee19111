/*
 * Shows a two-item gift grid (rose and bomb) and sends the picked gift to the server for the show
 * or video named by the launching intent's extras. onCreate reads id, userid and mode, initView
 * builds the grid, and event wires the clicks. onStart reloads the balance text each time the
 * screen becomes visible. A click with mode 1 sends a video gift without any balance check; any
 * other mode first parses the balance text and needs at least 10. A successful response returns
 * giftType as the result code and finishes the activity.
 */
package com.lordenor.starshow.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.lordenor.common.util.GetMyScore;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.RechargeActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.DCGridView;

import java.util.HashMap;
import java.util.Map;

/**
 * 送礼物页面
 * 
 */
public class SendGifActivity extends BaseActivity implements View.OnClickListener {

	private TextView rechargeBtn, balance;
	private DCGridView mGirdView;
	private GridViewAdapter adapter;// 适配器
	/**
	 * giftImage, giftName, popular and score are parallel arrays indexed by grid position, and the
	 * adapter reports a fixed count of 2, so each array must hold at least two entries.
	 */
	private int[] giftImage = { R.drawable.rose, R.drawable.bomb };
	private String[] giftName = { "玫瑰", "炸弹" };
	private String[] popular = { "人气点+10", "人气点-10" };
	private String[] score = { "10积分", "10积分" };
	private int giftType = 2;// 送出内容类型 2是玫瑰 3是炸弹
	private int id;// 秀场或者视频id
	/**
	 * Taken from the "mode" extra: 1 routes clicks to the video request, and any other value,
	 * including the -1 default, routes them to the show request.
	 */
	private int mode;
	private int userid;
	private TextView titleTv;
	private ImageView goHome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_activity);
		// A missing extra defaults to -1, and that value is sent to the server unchanged.
		id = getIntent().getIntExtra("id", -1);
		userid = getIntent().getIntExtra("userid", -1);
		mode = getIntent().getIntExtra("mode", -1);
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("送礼物");
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		balance = (TextView) this
				.findViewById(R.id.start_show_send_gif_balanceId);// 余额
		rechargeBtn = (TextView) this
				.findViewById(R.id.start_show_send_gif_rechargeBtn);
		mGirdView = (DCGridView) findViewById(R.id.start_show_send_gif_gridViewId);
		adapter = new GridViewAdapter();
		mGirdView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because this runs in onStart, the balance is also reloaded after returning from
		// RechargeActivity.
		GetMyScore.getData(SendGifActivity.this, balance);
	}

	@Override
	public void event() {
		super.event();
		rechargeBtn.setOnClickListener(this);
		mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判断积分
				if (mode == 1) {
					// 视频
					sendGiftForVideo(position);
				} else {
					// The balance TextView's text is the only input to this check; if it does not
					// parse as an integer, coint stays 0 and the toast is shown.
					int coint = 0;
					try {
						coint = Integer.parseInt(balance.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The threshold of 10 matches the fixed score_num that sendGift sends: a
					// balance of 9 shows the toast, while 10 sends the gift.
					if (coint >= 10) {
						sendGift(position);
					} else {
						ToastUtil.showToast(context, "积分不足,请先充值");
					}
				}
			}
		});
	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	/**
	 * 送礼物
	 * 
	 * @param position
	 *            根据下标判断礼物类型
	 */
	private void sendGift(int position) {
		// Any position other than 0 or 1 keeps giftType at its previous value, which starts at 2.
		switch (position) {
		case 0:
			// 玫瑰
			giftType = 2;
			break;
		case 1:
			// 炸弹
			giftType = 3;
			break;

		default:
			break;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("giftBean.userid", UserLoginState.getUserInfo().userid);
		map.put("giftBean. score_souce", giftType);// 积分来源 2：玫瑰 3：炸弹
		map.put("giftBean. touserid", userid);
		map.put("giftBean. starShowId", id);// 秀场id
		// Every show gift charges a fixed 10 points with score_money 0.01, whatever the gift type.
		map.put("giftBean.score_num", 10);
		map.put("giftBean.score_money", 0.01);
		RequestEntity request = new RequestEntity(URLUtils.SEND_GIFT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The gift type (2 or 3) becomes the result code, which lets the calling activity
				// tell which gift was sent; finish runs only from this success callback.
				setResult(giftType);
				finish();
			}
		});
		apiCaller.call(request, this);

	}

	/**
	 * 送视频礼物
	 * 
	 * @param position
	 *            根据下标判断礼物类型
	 */
	private void sendGiftForVideo(int position) {
		switch (position) {
		case 0:
			// 玫瑰
			giftType = 2;
			break;
		case 1:
			// 炸弹
			giftType = 3;
			break;

		default:
			break;
		}

		// Unlike the show request, this one carries no score fields.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.user_id", UserLoginState.getUserInfo().userid);
		map.put("videoBean.gift_type", giftType);// 礼物类型 2：玫瑰 3：炸弹
		map.put("videoBean. issueUserId", userid);
		map.put("videoBean.id", id);// 视频id
		RequestEntity request = new RequestEntity(URLUtils.ADD_VIDEO_GIFT, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				setResult(giftType);
				finish();
			}
		});
		apiCaller.call(request, this);
	}

	// gridview适配器
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is fixed at two to match the arrays; clicks are handled by position alone,
			// so getItem and getItemId return constants.
			return 2;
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
			View v = getLayoutInflater().inflate(R.layout.send_gift_item, null);
			ImageView image = (ImageView) v
					.findViewById(R.id.send_gift_item_imageId);
			TextView giftNameTV = (TextView) v
					.findViewById(R.id.send_gift_item_giftName);
			TextView scoreTV = (TextView) v
					.findViewById(R.id.send_gift_item_score);
			TextView popularTV = (TextView) v
					.findViewById(R.id.send_gift_item_popular);
			// Position indexes all four arrays directly.
			image.setImageResource(giftImage[position]);
			giftNameTV.setText(giftName[position]);
			scoreTV.setText(score[position]);
			popularTV.setText(popular[position]);
			return v;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the recharge button is registered with this listener.
		switch (v.getId()) {
		case R.id.start_show_send_gif_rechargeBtn:
			// 充值
			startActivity(new Intent(this, RechargeActivity.class));
			break;
		}
	}
}
