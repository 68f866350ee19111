/*
 * Lets a logged-in customer publish a new hair-service booking request or edit an existing one,
 * and sends it to the server. onCreate reads an optional "data" bundle, and its presence decides
 * the mode: setValue prefills from it, and the submit button calls modifySubmit instead of
 * doSubmit. The date comes back from a calendar activity, the time from a PickTimeDialog, and the
 * service items and hair-style use from a checkbox-list dialog whose adapter writes the choice
 * into the shared fields project and isSelect. Both submit paths validate with preSubmit, post the
 * form through ApiCaller, and on success finish with result code 99 (created) or 5 (modified).
 */
package com.lordenor.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.widget.PickTimeDialog;
import com.lordenor.yuyue.ui.YuyueDateCalendarActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * @name 名称：客户我的预约发布页面
 * 
 */
public class ReleaseOrderActivity extends BaseActivity implements View.OnClickListener, NumberPicker.Formatter {
	protected static final String TAG = "EvaluateTaActivity";
	private TextView titleTv;
	private ImageView goHome, icoImageView;
	private TextView nameTextView;
	private RelativeLayout projectLayout;
	private RelativeLayout useTypeLayout;
	private TextView dateTextView, useTypeTextView;
	private TextView timeTextView;
	private TextView projectTextView;
	private EditText myNameEditText, telEditText;
	private Button subButton;
	private PickTimeDialog pickTimeDialog;//时间选择器
	/**
	 * Holds 1 or 2, matching radio buttons ck1 and ck2, and is sent unchanged as preBuyBean.sex;
	 * it stays 1 unless setValue or the radio group changes it.
	 */
	private int sex = 1;
	private RadioGroup sexRadioGroup;
	private String[] projectName = { "洗发", "剪发", "烫发", "染发", "护理 " };
	private String[] useTypeName = { "日常修剪", "商务", "宴会", "结婚", "旅行", "节日" };
	/**
	 * Comma-joined list of the service items ticked in the project dialog, e.g. "洗发,烫发"; it is
	 * cleared each time showProject opens and copied to projectTextView on OK.
	 */
	private String project = "";
	private AlertDialog alertDialog;
	/**
	 * Non-null only when the caller passed a "data" extra, which puts the screen in edit mode; the
	 * launcher in ReleaseOrderViewPagerFragment passes none, so it opens in create mode.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grab_order_release);
		// Must be read before setValue and before any click, because both use it to choose between
		// create and edit behaviour.
		bundle = this.getIntent().getBundleExtra("data");
		initView();
		setValue();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("我要发布");
		icoImageView = (ImageView) findViewById(R.id.goyuyue_ico);
		nameTextView = (TextView) findViewById(R.id.goyuyue_name);
		dateTextView = (TextView) findViewById(R.id.goyuyue_date_tv);
		timeTextView = (TextView) findViewById(R.id.goyuyue_time_tv);
		/* 预约项目 **/
		projectTextView = (TextView) findViewById(R.id.goyuyue_project_tv);
		projectLayout = (RelativeLayout) findViewById(R.id.goyuyue_project_relayout);
		useTypeTextView = (TextView) findViewById(R.id.grab_order_release_useTypeTextId);
		useTypeLayout = (RelativeLayout) findViewById(R.id.grab_order_release_useType);
		myNameEditText = (EditText) findViewById(R.id.goyuyue_myname_edt);
		telEditText = (EditText) findViewById(R.id.goyuyue_tel_edt);
		subButton = (Button) findViewById(R.id.goyuyue_submit);
		sexRadioGroup = (RadioGroup) findViewById(R.id.goyuyue_sex_grp);

		/* 头像 **/
		mImageFetcher.loadImage(UserLoginState.getUserInfo().head_img,
				icoImageView);
		// Assumes UserLoginState already holds user info; the avatar and nickname shown here are
		// also the name sent on submit.
		nameTextView.setText(UserLoginState.getUserInfo().nickname);
	}

	@Override
	public void setValue() {
		super.setValue();
		// In edit mode every field is prefilled from the bundle; sex is parsed from the stored
		// user info, so that value must be a numeric string or parseInt throws.
		if (bundle != null) {
			dateTextView.setText(bundle.getString("date"));
			timeTextView.setText(bundle.getString("time"));
			projectTextView.setText(bundle.getString("object"));
			useTypeTextView.setText(bundle.getString("useType"));
			telEditText.setText(bundle.getString("phone"));
			sex = Integer.parseInt(UserLoginState.getUserInfo().sex);
			if (sex == 1) {
				sexRadioGroup.check(R.id.ck1);
			} else {
				sexRadioGroup.check(R.id.ck2);
			}
		} else {
			// In create mode the phone and sex are only prefilled when the stored phone is present
			// and is neither " " nor "0"; otherwise sex keeps its default 1 and the radio group
			// keeps its layout state.
			if (UserLoginState.getUserInfo().tel != null && !UserLoginState.getUserInfo().tel.equals(" ")&&!UserLoginState.getUserInfo().tel.equals("0")) {
				telEditText.setText(UserLoginState.getUserInfo().tel);
				sex = Integer.parseInt(UserLoginState.getUserInfo().sex);
				if (sex == 1) {
					sexRadioGroup.check(R.id.ck1);
				} else {
					sexRadioGroup.check(R.id.ck2);
				}
			}
		}

	}

	@Override
	public void event() {
		super.event();
		sexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Keeps sex in step with the radio group; any other id leaves sex
						// unchanged.
						switch (checkedId) {
						case R.id.ck1:
							sex = 1;
							break;
						case R.id.ck2:
							sex = 2;
							break;
						}
					}
				});
		timeTextView.setOnClickListener(this);
		useTypeLayout.setOnClickListener(this);
		dateTextView.setOnClickListener(this);
		projectLayout.setOnClickListener(this);
		subButton.setOnClickListener(this);
	}

	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	private void getHairStyleWorkTimeInfo() {
		// A new dialog is built on every tap of the time field and is given timeTextView, the
		// field that preSubmit checks and that the submit methods send.
		pickTimeDialog = new PickTimeDialog(context, timeTextView, 22, 6, 9);
		pickTimeDialog.showSettingTimeDailog();

	}


	/**
	 * 验证提交信息
	 */
	private boolean preSubmit() {
		// Returns true when input is invalid, so callers proceed only on false; checks run in
		// order and only the first failure shows a toast.
		boolean isError = true;
		if ("".equals(telEditText.getText().toString())) {
			Utils.showToast(context, "请输入正确的手机号码");
		} else if (!Utils.checkCallNumber(telEditText.getText().toString())) {
			Utils.showToast(context, "请输入正确的电话号码");
		} else if ("".equals(dateTextView.getText().toString())) {
			Utils.showToast(context, "请选择预约日期");
		} else if ("".equals(timeTextView.getText().toString())) {
			Utils.showToast(context, "请选择预约时间");
		} else if ("".equals(projectTextView.getText().toString())) {
			Utils.showToast(context, "请选择服务项目");
		} else if ("".equals(useTypeTextView.getText().toString())) {
			Utils.showToast(context, "请选择发型用途");
		} else {
			isError = false;
		}
		return isError;
	}

	/**
	 * 提交信息
	 * */
	private void doSubmit() {
		if (!preSubmit()) {
			Map<String, Object> map = new HashMap<String, Object>();
			/* 预约日期 **/
			String date = dateTextView.getText().toString();
			// A date text containing 星期 has its last three characters dropped, so a value ending
			// in 星期二 loses those three characters before the time is appended to form
			// reserve_date_str.
			if (date.contains("星期")) {
				date = date.substring(0, date.length() - 3);
			}
			map.put("preBuyBean.systype", "android");
			map.put("preBuyBean.name", UserLoginState.getUserInfo().nickname);
			map.put("preBuyBean.userid", UserLoginState.getUserInfo().userid);
			map.put("preBuyBean.sex", sex);
			map.put("preBuyBean.phone", telEditText.getText().toString());
			map.put("preBuyBean.reserve_project", projectTextView.getText()
					.toString());
			map.put("preBuyBean. hairStyleUse", useTypeTextView.getText()
					.toString());
			map.put("preBuyBean.reserve_date_str", date + " "
					+ timeTextView.getText().toString());
			RequestEntity HairStyleWorkDayInfo = new RequestEntity(
					URLUtils.ADD_QUOTE_RESERVE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					Utils.showToast(ReleaseOrderActivity.this.context, "发布成功，等待发型师抢单！");
					// Result code 99 is what ReleaseOrderViewPagerFragment listens for to refresh
					// its order list.
					ReleaseOrderActivity.this.setResult(99);
					ReleaseOrderActivity.this.finish();
				}

			});
			apiCaller.call(HairStyleWorkDayInfo, this);
		}
	}

	/**
	 * Same form as doSubmit, plus the order id from the bundle, and it posts to UPDATE_RESERVE; it
	 * must only run in edit mode because it reads bundle without a null check.
	 */
	private void modifySubmit() {
		if (!preSubmit()) {
			Map<String, Object> map = new HashMap<String, Object>();
			/* 预约日期 **/
			String date = dateTextView.getText().toString();
			if (date.contains("星期")) {
				date = date.substring(0, date.length() - 3);
			}
			map.put("preBuyBean.id", bundle.getInt("id"));
			map.put("preBuyBean.systype", "android");
			map.put("preBuyBean.name", UserLoginState.getUserInfo().nickname);
			map.put("preBuyBean.userid", UserLoginState.getUserInfo().userid);
			map.put("preBuyBean.sex", sex);
			map.put("preBuyBean.phone", telEditText.getText().toString());
			map.put("preBuyBean.reserve_project", projectTextView.getText()
					.toString());
			map.put("preBuyBean. hairStyleUse", useTypeTextView.getText()
					.toString());
			map.put("preBuyBean.reserve_date_str", date + " "
					+ timeTextView.getText().toString());
			RequestEntity HairStyleWorkDayInfo = new RequestEntity(
					URLUtils.UPDATE_RESERVE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					Utils.showToast(ReleaseOrderActivity.this.context, "修改成功！");
					// Result code 5 tells the caller the existing order was changed rather than
					// created.
					ReleaseOrderActivity.this.setResult(5);
					ReleaseOrderActivity.this.finish();
				}

			});
			apiCaller.call(HairStyleWorkDayInfo, this);
		}
	}

	/**
	 * 控件点击事件处理
	 * 
	 * */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goyuyue_date_tv:
			/**
			 * 跳转日历
			 * */
			Intent intent = new Intent(this, YuyueDateCalendarActivity.class);
			// Request code 1016 starts the calendar; onActivityResult matches on the result code
			// 1010 rather than on this request code.
			intent.putExtra("isRelease", 1);
			this.startActivityForResult(intent, 1016);
			break;
		case R.id.goyuyue_time_tv:
			getHairStyleWorkTimeInfo();
			break;
		case R.id.goyuyue_project_relayout:
			showProject(projectName, 1);
			break;
		case R.id.grab_order_release_useType:
			showProject(useTypeName, 2);
			break;
		case R.id.goyuyue_submit:
			// The same button creates or updates depending on whether the screen was opened with a
			// bundle.
			if (bundle != null) {
				modifySubmit();
			} else {
				doSubmit();
			}
			break;
		}
	}

	/**
	 * Index into useTypeName of the single ticked row in the use-type dialog, or -1 when none is
	 * ticked.
	 */
	private int isSelect = -1;

	/**
	 * 显示项目
	 * */
	private void showProject(String[] info, final int type) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.release_order_usertype_dialog, null);
		ListView listView = (ListView) view
				.findViewById(R.id.release_order_usertype_dialog_listViewid);
		final EditText editText = (EditText) view
				.findViewById(R.id.release_order_usertype_dialog_editid);
		TextView text = (TextView) view
				.findViewById(R.id.release_order_usertype_dialog_text);
		if (type == 2) {
			editText.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			editText.setText("");
		} else {
			editText.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			editText.setText("");
		}
		isSelect = -1;
		project = "";
		/* 设置适配器 **/
		dialogAdapter = new DialoagListView(info, type);
		listView.setAdapter(dialogAdapter);
		/* 弹窗选择 **/
		alertDialog = new AlertDialog.Builder(this)
				.setIcon(com.lin.umeng.ui.R.drawable.ic_launcher).setTitle("选择发型用途")
				.setView(view)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// For use type a ticked row wins over typed text; with neither,
								// the field is set to empty text and preSubmit later rejects it.
								// For projects the joined list, possibly empty, replaces the
								// field.
								if (type == 2) {
									if (isSelect != -1) {
										useTypeTextView
												.setText(useTypeName[isSelect]);
									} else {
										useTypeTextView
												.setText(editText.getText()
														.toString());
									}
								} else
									projectTextView.setText(project);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		alertDialog.show();
	}

	private DialoagListView dialogAdapter;

	/**
	 * Builds one row per string with a checkbox, and records ticks straight into the activity's
	 * isSelect or project fields instead of keeping its own state.
	 */
	private class DialoagListView extends BaseAdapter {
		private String[] data;
		private int type = 1;

		public DialoagListView(String[] data, int type) {
			this.data = data;
			this.type = type;
		}

		@Override
		public int getCount() {
			return data.length;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a fresh row, so a row's checkbox state comes only from the code
			// below.
			View view = LayoutInflater.from(context).inflate(
					R.layout.release_order_usertype_dialog_item, null);
			TextView name = (TextView) view
					.findViewById(R.id.release_order_usertype_dialog_item_nameid);
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.release_order_usertype_dialog_item_radioBtn);
			name.setText(data[position]);
			// Only use-type rows have their tick restored from isSelect, which is how redraws keep
			// a single row ticked.
			if (type == 2) {
				if (isSelect == position) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}
			// The listener is attached after setChecked, so restoring the tick above does not fire
			// it and change isSelect.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (type == 2) {
						if (isChecked) {
							isSelect = position;
						} else {
							isSelect = -1;
						}
						// Redrawing unticks every other row, making the list behave as single
						// choice.
						dialogAdapter.notifyDataSetChanged();
					} else {
						if (isChecked) {
							if ("".equals(project)) {
								project = projectName[position] + "";
							} else {
								project += "," + projectName[position];
							}
						} else {
							// Removes the name and then tidies the separators: unticking 剪发 in
							// "洗发,剪发,烫发" gives "洗发,,烫发", then "洗发,烫发"; unticking 洗发 in "洗发,剪发"
							// gives ",剪发", then "剪发"; a trailing comma is cut the same way.
							project = project.replace(projectName[position], "");
							if (project.contains(",,"))
								project = project.replace(",,", ",");
							if (project.startsWith(",")) {
								if (project.length() <= 1) {
									project = "";
								} else {
									project = project.substring(1,
											project.length());
								}
							}
							if (project.endsWith(",")) {
								project = project.substring(0,
										project.length() - 1);
							}
						}
					}
				}
			});
			return view;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1010 from the calendar is handled, and it carries the picked date in
		// the "date" extra; any other result leaves the date field as it was.
		switch (resultCode) {
		case 1010:
			dateTextView.setText(data.getStringExtra("date"));
			break;

		}
	}
}
