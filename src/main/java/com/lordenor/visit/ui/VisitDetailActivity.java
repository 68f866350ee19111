/*
 * Shows one hairstylist's home-visit profile, lets a customer pick packages and service projects,
 * and passes the chosen items to VisitDefineOrderActivity. onCreate builds the views, wires the
 * listeners, and then calls loate, which finds coordinates and calls getData. getData fills the
 * profile views and replaces projectList with packages followed by projects. MyAdapter draws
 * projectList and toggles each item's isSelect flag while keeping totalPrice in step. The booking
 * button copies the selected items into selectProject, which SelectAdapter shows in the order
 * overlay, and confirming that overlay packs selectProject into a string intent extra.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MoreCommentActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCListview;
import com.lordenor.visit.entity.DetailProject;
import com.lordenor.visit.entity.HairStyleInfo;
import com.lordenor.visit.entity.ServiceArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上门服务设计师详情界面
 *
 */
public class VisitDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView nameTv;
	private TextView areaTv;
	private TextView scopeTv;
	private ScrollView scrollView;
	private TextView lowPriceTv;
	private TextView visitCountTv;
	private TextView commentTotalCountTv;
	/**
	 * Raw value of the response's "commentTotal" key, shown as is in commentTotalCountTv.
	 */
	private String commentTotal;
	private TextView shopeTv;
	private TextView honerTv;
	private TextView visiTimeTv;
	private TextView workAgeTv;
	private ImageView avgIcon;
	private ImageView headImg;
	/**
	 * Coordinates sent with the detail request; read from shared preferences, or from a Locate fix
	 * when both stored values are zero.
	 */
	private double lat, ln;
	private HairStyleInfo hairStyleInfo;
	private CityOper cityOper;
	private DCListview projectListView2;
	private List<DetailProject> projectList;
	private MyAdapter projectAdapter;
	private View visitBtnLayout;
	/**
	 * Rating icons indexed by total_comment_level, so valid levels are 0 to 5; setHairStyleInfo
	 * catches an out-of-range index and leaves the icon unchanged.
	 */
	private int[] starImage = new int[] { R.drawable.dp_avg0, R.drawable.dp_avg1, R.drawable.dp_avg2,
			R.drawable.dp_avg3, R.drawable.dp_avg4, R.drawable.dp_avg5 };
	private TextView totalPayText;
	private TextView totalPayText1;
	/**
	 * Snapshot of the items whose isSelect is true, rebuilt only when the booking button is
	 * pressed; later toggles in the list do not change it until the next press.
	 */
	private List<DetailProject> selectProject;
	/**
	 * Running sum of each selected item's project_price, plus materialPrice when is_materialCost
	 * is 1, passed through Utils.keepDecimal after every change; getData resets it to 0 because it
	 * replaces the list and the new items arrive unselected.
	 */
	private Double totalPrice = 0.0;
	private DCListview orderListView;
	private View moreCommentBtn;
	private SelectAdapter selectAdapter;
	private View orderLayout;
	private ImageView orderHeadIcon;
	private TextView orderHairStyleNameTv;
	protected ImageFetcher headImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_detail);
		// The service project list is kept in a static field of ContentUtils, so the request goes
		// out only while that field is still null.
		if (ContentUtils.serviceProjectList == null)
			getServieProject();
		headImageFetcher = new ImageFetcher(this, ContentUtils.Best_COMPRESS);
		headImageFetcher.setLoadingImage(R.drawable.head_icon);

		cityOper = new CityOper(context);
		selectProject = new ArrayList<DetailProject>();
		// initView must run before event, because event attaches listeners to moreCommentBtn and
		// projectListView2, which initView assigns; loate comes last because its responses write
		// into those views.
		initView();
		event();
		loate();

	}

	/**
	 * 获取服务项目
	 */
	private void getServieProject() {
		// On success the "projectList" array of the response is parsed as ServiceArea objects and
		// cached in ContentUtils.serviceProjectList; nothing else in this activity reads the
		// response.
		RequestEntity requestEntity = new RequestEntity("queryServiceProject.do");
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(VisitDetailActivity.this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String str = JsonUtil.getJsonValueByKey(result, "projectList");
				ContentUtils.serviceProjectList = (ArrayList) JsonUtil.toObjectList(str, ServiceArea.class);
			}
		});
		apiCaller.call(requestEntity, VisitDetailActivity.this);
	}

	@Override
	public void initView() {
		super.initView();
		TextView visit_detail_title = (TextView) findViewById(R.id.title_name);
		visit_detail_title.setText("发型师详情");

		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		scrollView = (ScrollView) findViewById(R.id.visit_detail_scrollViewId);
		nameTv = (TextView) findViewById(R.id.visit_detail_visit_hairstyleName);
		areaTv = (TextView) findViewById(R.id.visit_detail_visit_area);
		scopeTv = (TextView) findViewById(R.id.visit_detail_visit_scope);
		lowPriceTv = (TextView) findViewById(R.id.visit_detail_visit_lowprice);
		visitCountTv = (TextView) findViewById(R.id.visit_detail_visit_count);
		shopeTv = (TextView) findViewById(R.id.visit_detail_visit_shope);
		honerTv = (TextView) findViewById(R.id.visit_detail_visit_honer);
		visiTimeTv = (TextView) findViewById(R.id.visit_detail_visit_time);
		workAgeTv = (TextView) findViewById(R.id.visit_detail_visit_work_age);
		// 总评论数
		commentTotalCountTv = (TextView) findViewById(R.id.visit_detail_commentTotalCount);
		// 订单选项
		orderLayout = findViewById(R.id.visit_detail_orderLayoutId);
		orderHeadIcon = (ImageView) findViewById(R.id.visit_detail_order_hairstylelistIconId);
		orderHairStyleNameTv = (TextView) findViewById(R.id.visit_detail_order_hairstylelistName);
		// The order overlay stays hidden until the booking button finds at least one selected
		// item.
		orderLayout.setVisibility(View.GONE);
		// 已选项目
		orderListView = (DCListview) findViewById(R.id.visit_detail_orderlistId);
		selectAdapter = new SelectAdapter();
		orderListView.setAdapter(selectAdapter);
		// 订单总价
		totalPayText = (TextView) findViewById(R.id.visit_detail_totalPayId);
		// 总价格
		totalPayText1 = (TextView) findViewById(R.id.visit_detail_totalPriceid);
		// 查看更多评论
		moreCommentBtn = findViewById(R.id.visit_detail_more_comment);

		avgIcon = (ImageView) findViewById(R.id.visit_detail_avgIcon);
		headImg = (ImageView) findViewById(R.id.visit_detail_visit_head_img);
		findViewById(R.id.visit_detail_userinfo_layoutId).setOnClickListener(this);
		headImg.setOnClickListener(this);
		findViewById(R.id.visit_detail_btn_yuyueId).setOnClickListener(this);

		projectListView2 = (DCListview) findViewById(R.id.visit_detail_project_list2id);
		visitBtnLayout = findViewById(R.id.visit_detail_btn_layout);
		// The booking bar appears once the first item is selected and hides again when totalPrice
		// drops to zero or below.
		visitBtnLayout.setVisibility(View.GONE);

		projectList = new ArrayList<DetailProject>();
		// Mode 0 is the only mode for which MyAdapter reports any rows.
		projectAdapter = new MyAdapter(0);
		projectListView2.setAdapter(projectAdapter);

	}

	@Override
	public void onClick(View v) {
		// The overlay's top area and its delete button only close the overlay; the confirm button
		// builds the order; the header and avatar open the stylist page; the booking button
		// validates the selection and opens the overlay.
		switch (v.getId()) {
		case R.id.visit_detail_order_topLayout:
		case R.id.visit_detail_delOrderBtnId:
			orderLayout.setVisibility(View.GONE);
			break;
		case R.id.visit_detail_btn_defineOrderBtnId:// 确定订单项目
			if (selectProject != null && !selectProject.isEmpty()) {
				StringBuilder projectInfo = new StringBuilder();
				int totalServiceTime = 0;
				// Each selected item becomes one record: package_id, price, duration, name,
				// description, count, isPackage and is_materialCost joined by "@", then the
				// material name and material price joined by ",", and the record ends with "->";
				// totalServiceTime adds up service_duration.
				for (DetailProject project : selectProject) {
					totalServiceTime += project.service_duration;
					projectInfo.append(project.package_id + "@" + project.project_price + "@"
							+ project.service_duration + "@" + project.project_name + "@" + project.project_desc + "@"
							+ project.count + "@" + project.isPackage + "@" + project.is_materialCost + "@"
							+ project.materialName + "," + project.materialPrice + "->");
				}
				// Removes the two characters of the last "->", so two records "A->B->" become
				// "A->B"; selectProject is not empty in this branch, so at least one separator is
				// always there to remove.
				projectInfo.delete(projectInfo.length() - 2, projectInfo.length());
				Intent intent = new Intent(VisitDetailActivity.this, VisitDefineOrderActivity.class);
				intent.putExtra("project", projectInfo.toString());
				intent.putExtra("package_id", 0);
				// hairStyleInfo is not null here, because selectProject is only filled after the
				// booking branch has checked hairStyleInfo.
				intent.putExtra("id", hairStyleInfo.user_id);
				intent.putExtra("totalPrice", totalPrice);
				intent.putExtra("totalServiceTime", totalServiceTime);
				// The address this activity received is passed on unchanged to the order screen.
				intent.putExtra("address", getIntent().getStringExtra("address"));
				startActivity(intent);
				orderLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.visit_detail_userinfo_layoutId:
		case R.id.visit_detail_visit_head_img:
			if (hairStyleInfo != null) {
				Intent intent3 = new Intent(context, HairStylistPageActivity.class);
				intent3.putExtra("id", hairStyleInfo.user_id);
				intent3.putExtra("name", hairStyleInfo.nickname);
				context.startActivity(intent3);
			}
			break;

		case R.id.visit_detail_more_comment:// 查看更多评论
			if (hairStyleInfo != null) {
				Intent intent = new Intent(VisitDetailActivity.this, MoreCommentActivity.class);
				intent.putExtra("id", hairStyleInfo.user_id);
				intent.putExtra("mode", 2);
				intent.putExtra("name", hairStyleInfo.nickname);
				startActivity(intent);
			}
			break;
		case R.id.visit_detail_btn_yuyueId:
			// 数据尚未加载完成
			if (hairStyleInfo == null) {
				break;
			}
			// A value of 0 in is_open_come_service means the stylist has not switched on home
			// visits, so a toast is shown and no selection is collected.
			if (hairStyleInfo.is_open_come_service == 0) {
				ToastUtil.showToast(context, "该发型师还未开启上门服务");
			} else {
				// When IsLogin.isLogin returns false, this branch changes no views and opens no
				// overlay.
				if (IsLogin.isLogin(context)) {
					// Users whose is_fxs is "1" get a toast and cannot book; MyAdapter also hides
					// their add buttons.
					if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
						ToastUtil.showToast(context, "发型师用户无法使用该功能");
						return;
					}
					// Rebuilds the snapshot from the isSelect flags, so the overlay and the
					// confirmed order show the list's current state.
					selectProject.clear();
					for (DetailProject detailProject : projectList) {
						if (detailProject.isSelect) {
							selectProject.add(detailProject);
						}
					}
					if (selectProject == null || selectProject.isEmpty()) {
						ToastUtil.showToast(context, "请至少选择一项服务！");
						return;
					}

					// totalPrice is already up to date because every add-button click adjusts it,
					// so it is shown without adding the prices again.
					totalPayText.setText("¥" + totalPrice);

					selectAdapter.notifyDataSetChanged();
					orderLayout.setVisibility(View.VISIBLE);

				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void event() {
		super.event();
		findViewById(R.id.visit_detail_delOrderBtnId).setOnClickListener(this);
		findViewById(R.id.visit_detail_btn_defineOrderBtnId).setOnClickListener(this);
		findViewById(R.id.visit_detail_order_topLayout).setOnClickListener(this);
		moreCommentBtn.setOnClickListener(this);
		// Tapping a row flips its isOpen flag; MyAdapter then shows or hides that row's
		// description and switches the arrow icon.
		projectListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				if (projectList.get(position).isOpen) {
					projectList.get(position).isOpen = false;
				} else {
					projectList.get(position).isOpen = true;
				}
				projectAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 加载定位
	 */
	private void loate() {
		// Both coordinates default to "0" when they are not stored; only when both parse to
		// exactly zero is a location fix requested.
		ln = Double.parseDouble(MyShared.getString("longitude", "0"));
		lat = Double.parseDouble(MyShared.getString("latitude", "0"));
		if (ln == 0 && lat == 0) {

			new Locate(context, new Locate.LocateCallback() {

				@Override
				public void locateSuccess(Location location) {
					ln = location.lng;
					lat = location.lat;
					getData();
				}

				@Override
				public void locateFail(String text) {
				}
			});
		}
		// This call runs in every case, so when a fix is requested the data first loads with the
		// current coordinates, and a successful fix triggers a second load with the new ones.
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {

		Map<String, Object> map = new HashMap<String, Object>();
		// Stylist id comes from the launching intent, with 0 as the default when the extra is
		// missing.
		map.put("userServiceBaseInfo.huserid", getIntent().getIntExtra("id", 0));
		map.put("userServiceBaseInfo.latitude", lat);
		map.put("userServiceBaseInfo.longitude", ln);
		RequestEntity requestEntity = new RequestEntity("getHairStyleUserServiceV2.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(VisitDetailActivity.this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);

				String projectStr = JsonUtil.getJsonValueByKey(result, "projectList");
				String packageListStr = JsonUtil.getJsonValueByKey(result, "packageList");

				String infoStr = JsonUtil.getJsonValueByKey(result, "hairStyleInfo");
				commentTotal = JsonUtil.getJsonValueByKey(result, "commentTotal");
				commentTotalCountTv.setText(commentTotal + "");

				hairStyleInfo = JsonUtil.toObject(infoStr, HairStyleInfo.class);
				// fxs_verify and is_reserve are taken from the launching intent, not the response,
				// and overwrite whatever the parsed object held.
				hairStyleInfo.fxs_verify = getIntent().getIntExtra("fxs_verify", 0);
				hairStyleInfo.is_reserve = getIntent().getIntExtra("is_reserve", 0);
				setHairStyleInfo(hairStyleInfo);

				totalPrice = 0.0;
				visitBtnLayout.setVisibility(View.GONE);
				totalPayText1.setText("¥" + String.valueOf(totalPrice));
				// Packages come first and are marked with isPackage = 1, then the plain projects
				// are appended; with 2 packages and 3 projects, positions 0–1 are packages and 2–4
				// are projects.
				projectList = JsonUtil.toObjectList(packageListStr, DetailProject.class);
				if (projectList != null) {
					for (DetailProject detailProject : projectList) {
						detailProject.isPackage = 1;
					}
				}
				// If the package list parsed to null, an empty list is used instead, so the
				// projects can still be appended.
				if (projectList == null)
					projectList = new ArrayList<DetailProject>();
				projectList.addAll(JsonUtil.toObjectList(projectStr, DetailProject.class));

				projectAdapter.notifyDataSetChanged();
				// Scrolls back to the top after the lists have changed height.
				scrollView.smoothScrollTo(0, 0);

			}
		});
		apiCaller.call(requestEntity, VisitDetailActivity.this);
	}

	/**
	 * 设置发型师数据
	 */
	private void setHairStyleInfo(HairStyleInfo hairStyleInfo) {
		if (hairStyleInfo != null) {
			try {
				// The same head image is loaded at 75×75 for the profile and at 35×35 for the
				// order overlay; a failure here is logged and does not stop the text fields from
				// being filled.
				headImageFetcher.loadImage(hairStyleInfo.head_img, headImg, 75, 75);
				headImageFetcher.loadImage(hairStyleInfo.head_img, orderHeadIcon, 35, 35);
			} catch (Exception e) {
				e.printStackTrace();
			}

			nameTv.setText(hairStyleInfo.nickname);
			orderHairStyleNameTv.setText(hairStyleInfo.nickname);
			visitCountTv.setText(hairStyleInfo.haird_number + "");
			lowPriceTv.setText("价格: ¥ " + hairStyleInfo.low_price + "起");
			shopeTv.setText(hairStyleInfo.org_info);
			honerTv.setText(hairStyleInfo.qual_honour);
			visiTimeTv.setText(hairStyleInfo.come_start_time + "-" + hairStyleInfo.come_end_time);
			workAgeTv.setText(hairStyleInfo.employ_number + "年");
			try {

				avgIcon.setImageResource(starImage[hairStyleInfo.total_comment_level]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A comma-separated scope such as "1,3" is split, each part is mapped through
			// ContentUtils.getService, the results are joined with commas, and the trailing comma
			// is deleted; an empty string shows "暂无".
			if (!"".equals(hairStyleInfo.service_scope)) {
				String[] scope = hairStyleInfo.service_scope.split(",");
				StringBuilder scopeBuilder = new StringBuilder();
				for (int i = 0; i < scope.length; i++) {
					scopeBuilder.append(ContentUtils.getService(scope[i]) + ",");
				}
				scopeBuilder.deleteCharAt(scopeBuilder.length() - 1);
				scopeTv.setText(scopeBuilder.toString());
			} else {
				scopeTv.setText("暂无");
			}
			// Each comma-separated area id is looked up in CityOper; an id whose lookup throws is
			// skipped, which is why the builder may stay empty and the trailing-comma removal is
			// guarded.
			if (!"".equals(hairStyleInfo.come_area)) {
				String[] comeArea = hairStyleInfo.come_area.split(",");
				StringBuilder comeAreaBuilder = new StringBuilder();
				for (int i = 0; i < comeArea.length; i++) {
					try {
						comeAreaBuilder.append(cityOper.findById(comeArea[i]).getName() + ",");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (comeAreaBuilder.length() > 0)
					comeAreaBuilder.deleteCharAt(comeAreaBuilder.length() - 1);
				areaTv.setText(comeAreaBuilder.toString());
			} else {
				areaTv.setText("暂无");
			}

		}
	}

	/**
	 * 适配，0:项目
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Mode 0 shows projectList; any other value gives zero rows.
		 */
		private int mode;

		/**
		 * @param mode
		 *            0:项目
		 */
		public MyAdapter(int mode) {
			this.mode = mode;
		}

		@Override
		public int getCount() {
			// Reads the field on every call, so replacing projectList in getData is picked up by
			// notifyDataSetChanged.
			return mode == 0 ? projectList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row rebuilds
			// all its state from the DetailProject at this position.
			View v = LayoutInflater.from(context).inflate(R.layout.item_visit_detail_project3, null);
			// 服务领域图片
			ImageView img = (ImageView) v.findViewById(R.id.visitdetail_news_pic);
			// 箭头图标
			ImageView arrowIco = (ImageView) v.findViewById(R.id.item_visit_detail_arrow);
			// 领域名称
			TextView projectTv = (TextView) v.findViewById(R.id.item_visit_detail_project);
			// 项目描述
			TextView projectDes = (TextView) v.findViewById(R.id.item_visit_detail_projectDes);
			// 活动标题
			TextView activityMarkTv = (TextView) v.findViewById(R.id.item_visit_detail_project_specialMark);
			// 价格
			TextView priceTv = (TextView) v.findViewById(R.id.item_visit_detail_project_Price);
			// 所属产品时长
			TextView serviceTime = (TextView) v.findViewById(R.id.item_visit_detail_time);
			// 门店价格
			TextView storePriceTv = (TextView) v.findViewById(R.id.item_visit_detail_project_stote_Price);
			// 材料费名称
			TextView materialName = (TextView) v.findViewById(R.id.item_visit_detail_materialName);
			// 材料费价格
			TextView materialPrice = (TextView) v.findViewById(R.id.item_visit_detail_material_Price);
			// 材料费描述
			TextView materialDes = (TextView) v.findViewById(R.id.item_visit_detail_materialDes);
			// 门店材料费
			TextView materialStorePrice = (TextView) v
					.findViewById(R.id.item_visit_detail_project_material_stote_Price);
			// 材料费图
			ImageView materialIco = (ImageView) v.findViewById(R.id.visitdetail_material_ico);

			// 选中背景
			View selectBg = v.findViewById(R.id.item_visit_detail_select_bg);
			// 材料费布局
			View materialLayout = v.findViewById(R.id.item_visit_detail_material_layout);
			// 选择按钮
			ImageView addBtn = (ImageView) v.findViewById(R.id.item_visit_detail_project_addBtn);
			// Users whose is_fxs is "1" see no add button; everyone else sees the selected
			// background and icon when isSelect is true.
			if (UserLoginState.getUserInfo() != null && UserLoginState.getUserInfo().is_fxs.equals("1")) {
				addBtn.setVisibility(View.GONE);
			} else {

				if (projectList.get(position).isSelect) {
					selectBg.setVisibility(View.VISIBLE);
					addBtn.setImageResource(R.drawable.selected2);
				} else {
					selectBg.setVisibility(View.GONE);
					addBtn.setImageResource(R.drawable.selector_visit_btn_add_count);
				}
			}
			// The material block appears only when the item has a material cost (is_materialCost
			// 1) and is currently selected; in every other case it is hidden.
			if (projectList.get(position).is_materialCost == 0 || !projectList.get(position).isSelect) {
				materialLayout.setVisibility(View.GONE);
			} else {
				if (projectList.get(position).is_materialCost == 1 && projectList.get(position).isSelect) {
					materialLayout.setVisibility(View.VISIBLE);
					// 材料费项目名称
					materialName.setText(projectList.get(position).materialName);

					// 材料费结算价
					materialPrice.setText("¥" + projectList.get(position).materialPrice);
					// 材料费描述
					materialDes.setText(projectList.get(position).materialDesc);
					// 材料费图标
					mImageFetcher.loadImage(projectList.get(position).materialShowpic, materialIco, 60, 60);
					// 门店材料费
					materialStorePrice.setText("¥" + projectList.get(position).materialName);
					// Adds a strike-through to the shop material line, marking it as the
					// crossed-out comparison price.
					materialStorePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

				}
			}

			// 门店价格
			if (projectList.get(position).shop_price > 0) {
				storePriceTv.setText("¥" + projectList.get(position).shop_price);
				storePriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				storePriceTv.setText("");
			}

			mImageFetcher.loadImage(projectList.get(position).compshowpic, img);
			projectTv.setText(projectList.get(position).project_name);
			priceTv.setText("¥" + projectList.get(position).project_price);
			serviceTime.setText("服务时长：" + projectList.get(position).service_duration + "分钟");
			// A null or empty description shows "(暂无描述)"; otherwise the text is passed through
			// Utils.ToDBC before display.
			if (projectList.get(position).project_desc == null || projectList.get(position).project_desc.equals("")) {
				projectDes.setText("(暂无描述)");
			} else {
				projectDes.setText(Utils.ToDBC(projectList.get(position).project_desc));
			}
			// 活动标题
			if (projectList.get(position).activity_desc == null || projectList.get(position).activity_desc.equals("")) {
				activityMarkTv.setVisibility(View.GONE);
			} else {
				// Only the part before the first "@" of activity_desc is shown as the activity
				// mark; a null or empty value hides the mark.
				String[] activityDes = projectList.get(position).activity_desc.split("@");
				if (activityDes != null)
					activityMarkTv.setText(activityDes[0]);
			}
			if (projectList.get(position).isOpen) {
				projectDes.setVisibility(View.VISIBLE);
				arrowIco.setBackgroundResource(R.drawable.next_up);
			} else {
				projectDes.setVisibility(View.GONE);
				arrowIco.setBackgroundResource(R.drawable.next2);

			}
			// Toggles selection and adjusts the total; for example, with a total of 0, selecting
			// an item priced 128 with a material cost of 30 gives 158, and deselecting it brings
			// the total back to 0 and hides the booking bar.
			addBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (projectList.get(position).isSelect) {
						// count goes down on deselect and up on select, so after one click it is 1
						// if it started at 0, and it is passed in the order record.
						projectList.get(position).count -= 1;
						totalPrice -= projectList.get(position).project_price;
						if (projectList.get(position).is_materialCost == 1) {
							totalPrice -= projectList.get(position).materialPrice;
						}
						totalPrice = Double.valueOf(Utils.keepDecimal(totalPrice.doubleValue(), 2));
						projectList.get(position).isSelect = false;
						// The bar is hidden only when the total reaches zero or less, so an item
						// priced at zero can stay selected while the bar is hidden.
						if (totalPrice <= 0) {
							visitBtnLayout.setVisibility(View.GONE);
						}
					} else {
						projectList.get(position).count += 1;
						totalPrice += projectList.get(position).project_price;
						if (projectList.get(position).is_materialCost == 1) {
							totalPrice += projectList.get(position).materialPrice;
						}
						totalPrice = Double.valueOf(Utils.keepDecimal(totalPrice.doubleValue(), 2));
						projectList.get(position).isSelect = true;
						visitBtnLayout.setVisibility(View.VISIBLE);
					}
					// Redraws every row so the selected background, add icon and material block
					// match the new flag.
					projectAdapter.notifyDataSetChanged();
					totalPayText1.setText("¥" + String.valueOf(totalPrice));

				}
			});
			return v;
		}
	}

	/**
	 * 已选择服务项目
	 * 
	 */
	private class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows come from the snapshot taken by the booking button, not from the live isSelect
			// flags.
			if (selectProject != null && !selectProject.isEmpty()) {
				return selectProject.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			View v = LayoutInflater.from(context).inflate(R.layout.item_visit_detail_project_orderlist, null);
			// 项目名称
			TextView nameTv = (TextView) v.findViewById(R.id.item_visit_detail_project_name);
			// 项目价格
			TextView priceTv = (TextView) v.findViewById(R.id.item_visit_detail_project_price);

			// 项目材料费
			TextView materialName = (TextView) v.findViewById(R.id.item_visit_detail_material_name);
			// 材料费价格
			TextView materialPrice = (TextView) v.findViewById(R.id.item_visit_detail_material_price);
			// 项目材料费容器
			View materialLayout = v.findViewById(R.id.item_visit_detail_material_layout);

			nameTv.setText(selectProject.get(position).project_name);
			priceTv.setText("¥" + selectProject.get(position).project_price);
			// Items with a material cost show an extra line with the material name in parentheses
			// and its price; other items hide that line.
			if (selectProject.get(position).is_materialCost == 1) {
				materialLayout.setVisibility(View.VISIBLE);
				materialName.setText("(" + selectProject.get(position).materialName + ")");
				materialPrice.setText("¥" + selectProject.get(position).materialPrice);

			} else {
				materialLayout.setVisibility(View.GONE);
			}

			return v;
		}

	}
}
