/*
 * Screen where a signed-in user rates a hairdresser on up to three star scales, adds written text,
 * and submits it to one of three server endpoints. The intent supplies the visit type and the ids.
 * Type 3 hides the third rating row and skips its check. Each rating-bar listener stores the
 * truncated star count in eva1 to eva3 and updates its score and description labels through
 * setDesText. Pressing submit checks that each required rating is non-zero and the text is
 * non-empty, then dispatches on type to a method that builds a form map, posts it, and finishes
 * with a result code on success.
 */
package com.lordenor.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 评价发型师
 */

public class EvaluateTaActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Set in initView and used as the toast context inside the HTTP callbacks.
	 */
	private Context context;

	/** 标题 */
	private TextView titleTv;

	/** 底部提交按钮 */
	private Button sumitBtn;

	private RatingBar mRatingBar1, mRatingBar2, mRatingBar3;

	private TextView scoreTv1, scoreTv2, scoreTv3, desTv1, desTv2, desTv3;

	private EditText mEditText;


	private String fxsname; // 发型师姓名

	/**
	 * An absent extra gives 0, for which onClick passes validation but sends nothing.
	 */
	private int type; // 1:预约；2:团购；3:上门到店

	/**
	 * Indexed by star count 0 to 5; index 0 is the empty label for an unset rating, so both arrays
	 * need six entries.
	 */
	private String[] desEva = { "", "很不满意", "不满意", "一般", "满意", "很满意" };
	/**
	 * Color resource for each star level; setDesText never reads entry 0.
	 */
	private int[] color = { 0, R.color.eva_1, R.color.eva_2, R.color.eva_3,
			R.color.eva_4, R.color.eva_5 };

	/**
	 * Zero means not yet rated, and onClick uses that to block submission.
	 */
	private int eva1, eva2, eva3; // 评价1,2,3

	private View evaLayout3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isSwipe = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_ta);
		
		// Both extras must be read before initView, which puts fxsname in the title and uses type
		// to hide the third row.
		this.type = getIntent().getIntExtra("type", 0);
		this.fxsname = getIntent().getStringExtra("fxsName");
		

		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		context = this;
		
		ImageView titleImg = (ImageView)findViewById(R.id.go_home);
		titleImg.setVisibility(View.VISIBLE);

		titleTv = (TextView) findViewById(R.id.title_name);
		// A missing name extra shows as "评价-null", because string concatenation prints null.
		titleTv.setText("评价-" + fxsname);
		sumitBtn = (Button) findViewById(R.id.evaluate_ta_sumitBtnId);

		mRatingBar1 = (RatingBar) findViewById(R.id.evaluate_ta_rating1);
		mRatingBar2 = (RatingBar) findViewById(R.id.evaluate_ta_rating2);
		mRatingBar3 = (RatingBar) findViewById(R.id.evaluate_ta_rating3);

		scoreTv1 = (TextView) findViewById(R.id.evaluate_ta_score1);
		scoreTv2 = (TextView) findViewById(R.id.evaluate_ta_score2);
		scoreTv3 = (TextView) findViewById(R.id.evaluate_ta_score3);

		desTv1 = (TextView) findViewById(R.id.evaluate_ta_tv1);
		desTv2 = (TextView) findViewById(R.id.evaluate_ta_tv2);
		desTv3 = (TextView) findViewById(R.id.evaluate_ta_tv3);

		mEditText = (EditText) findViewById(R.id.evaluate_ta_content_edt);

		// Visit orders (type 3) have no environment rating, so the third row is hidden and eva3
		// stays 0.
		if (type == 3) {
			evaLayout3 = findViewById(R.id.evaluate_layout3);
			evaLayout3.setVisibility(View.GONE);
		}
	}

	@Override
	public void event() {
		super.event();
		sumitBtn.setOnClickListener(this);

		mRatingBar1
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					// 用于拖动ratingBar改变其显示的等级
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// The float rating is truncated, so 3.5 stars records and shows 3.
						setDesText(desTv1, scoreTv1, (int) rating);
						eva1 = (int) rating;
					}
				});

		mRatingBar2
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					// 用于拖动ratingBar改变其显示的等级
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						setDesText(desTv2, scoreTv2, (int) rating);

						eva2 = (int) rating;
					}
				});
		mRatingBar3
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					// 用于拖动ratingBar改变其显示的等级
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						setDesText(desTv3, scoreTv3, (int) rating);
						eva3 = (int) rating;
					}
				});
	}

	/**
	 * Shows the level as, for example, "4.0" along with the matching description; level must be 0
	 * to 5 to index desEva. At 0 the text is blanked, but the previous color stays.
	 */
	private void setDesText(TextView desTv, TextView scoreTv, int level) {
		scoreTv.setText(level + ".0");
		desTv.setText(desEva[level]);
		if (level > 0)
			desTv.setTextColor(getResources().getColor(color[level]));
	}

	/**
	 * 预约到店评价
	 */
	private void doYuyueSubmit() {

		// Keys use the commentBean. prefix; the hairdresser and shop ids fall back to -1 when the
		// intent lacks them.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commentBean.user_id", UserLoginState.getUserInfo().userid);
		map.put("commentBean.hairstyle_id",
				getIntent().getIntExtra("fxsid", -1));
		map.put("commentBean.systype", "android");
		map.put("commentBean.user_name", UserLoginState.getUserInfo().nickname);
		map.put("commentBean.content", mEditText.getText().toString());
		// eva1 to eva3 become the service, technique and environment levels, matching the three
		// validation prompts in onClick.
		map.put("commentBean.server_level", eva1);
		map.put("commentBean.comment_level", eva2);
		map.put("commentBean.envir_level", eva3);
		map.put("commentBean.random_code",
				getIntent().getStringExtra("randomCode"));
		map.put("commentBean.shop_id ", getIntent().getIntExtra("shopid", -1));

		RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_COMMENT,
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "评价成功");
				// Result code 11 reports success to the caller; the group-buy path returns 1
				// instead.
				setResult(11);
				finish();
			}

		});
		apiCaller.call(requestEntity, this);
	}

	/**
	 * 团购评价
	 */
	private void doGroupBuySubmit() {

		// Unlike the appointment path, this one sends order and group-buy ids and no hairdresser
		// id or random code.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commentBean.user_id", UserLoginState.getUserInfo().userid);
		map.put("commentBean.user_name", UserLoginState.getUserInfo().nickname);
		map.put("commentBean.systype", "android");
		map.put("commentBean.content", mEditText.getText().toString());
		map.put("commentBean.server_level", eva1);
		map.put("commentBean.comment_level", eva2);
		map.put("commentBean.envir_level", eva3);
		map.put("commentBean.shop_id ", getIntent().getIntExtra("shopid", -1));
		map.put("commentBean.order_id", getIntent().getIntExtra("orderid", -1));
		map.put("commentBean.groupbuy_id",
				getIntent().getIntExtra("groupbuyid", -1));

		RequestEntity requestEntity = new RequestEntity(
				"addCommentToGroupbuy.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "评价成功");
				// Result code 1 here, while the other two paths return 11.
				setResult(1);
				finish();
			}

		});
		apiCaller.call(requestEntity, this);
	}

	/**
	 * 上门到店评价
	 */
	private void doVisitSubmit() {

		// Uses the userServiceOrder. prefix and a bare systype key, and sends only two rating
		// levels, since the third row is hidden for this type.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("systype", "android");
		map.put("userServiceOrder.customer_id",
				UserLoginState.getUserInfo().userid);
		map.put("userServiceOrder.nick_name",
				UserLoginState.getUserInfo().nickname);
		map.put("userServiceOrder.hairstyle_id",
				getIntent().getIntExtra("fxsid", -1));
		map.put("userServiceOrder.commentContent", mEditText.getText()
				.toString());
		map.put("userServiceOrder.server_level", eva1);
		map.put("userServiceOrder.comment_level", eva2);
		map.put("userServiceOrder.shop_id",
				getIntent().getIntExtra("shopid", -1));
		map.put("userServiceOrder.order_id",
				getIntent().getIntExtra("orderid", -1));

		RequestEntity requestEntity = new RequestEntity(
				"addServiceCommentToHairStyle.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "评价成功");
				setResult(11);
				finish();
			}

		});
		apiCaller.call(requestEntity, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.evaluate_ta_sumitBtnId: // 底部提交按钮

			// Checks run in order and stop at the first failure, each showing its own prompt; the
			// environment check is skipped for type 3. Only exactly empty text is rejected, so a
			// single space passes.
			if (eva1 == 0)
				ToastUtil.showToast(context, "请对发型师的服务做出评价");

			else if (eva2 == 0)
				ToastUtil.showToast(context, "请对发型师的技术做出评价");

			else if ((type != 3 && eva3 == 0))
				ToastUtil.showToast(context, "请对门店的环境做出评价");

			else if (mEditText.getText().toString().equals(""))
				ToastUtil.showToast(context, "亲～ 留下点只言片语吧!");

			else { // 确认提交
				// Types other than 1 to 3 fall through with no request and no message.
				switch (type) {
				case 1:
					doYuyueSubmit();
					break;
				case 2:
					doGroupBuySubmit();
					break;
				case 3:
					doVisitSubmit();
					break;
				default:
					break;
				}
			}

			break;
		default:
			break;
		}
	}

}
