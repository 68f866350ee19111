/*
 * Runs the screen where the logged-in user edits their home-visit settings: the on/off switch,
 * visit time window, service scope, visit areas, age bracket, years of work, honours, shop name,
 * their own projects and which packages they take. onCreate binds the views and adapters, then
 * fires requests that fill hairStyleInfo, the project list and the package list from the server.
 * The time wheels, multi-select lists and age list edit hairStyleInfo in memory, and the save
 * button validates it and sends it in one request. Package ticks, project deletion and the on/off
 * switch go to the server at once. Edits made on VisitAddProjectActivity trigger a reload when it
 * returns result code 11.
 */
package com.lordenor.visit.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.entity.Area;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCListview;
import com.lordenor.visit.entity.HairStyleInfo;
import com.lordenor.visit.entity.ServiceArea;
import com.lordenor.visit.entity.ServicePackage;
import com.lordenor.visit.entity.ServiceProject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.TimeWheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/** 我的上门设置 */
public class MyVisitSettingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Views bound in init(); the server callbacks write to them, so init() must run before any
	 * response arrives.
	 */
	private TextView chooseVisitTime, openVisitTips , serviceProject, serviceArea, ageTv;
	private ImageView openBtn;
	private View myProjectLayout;
	private DCListview projectListView,servicePackageListView;
	private ProjectAdapter myAdapter;
	private ProjectAdapter2 packageAdapter;
	/**
	 * Shared by the age adapter and the age dialog callback, which both index it by the tapped row
	 * position.
	 */
	String[] ages = { "60后", "70后", "80后", "90后", "00后" };
	private CityOper cityOper; //数据库访问
	private HairStyleInfo hairStyleInfo;
	private EditText shopNameTv , honorTv , workAgeEdit;
	/**
	 * Replaced by a new list object on each getServiceInfo response; the adapters read this field
	 * on every call, so notifyDataSetChanged picks up the new list.
	 */
	private List<ServiceProject> myServiceProjectList; //自定义服务项目
	/**
	 * Each package carries a check flag of "1" or "0" and, once set, the link_id that
	 * cancelServicePackage sends back to the server.
	 */
	private List<ServicePackage> ServicePackageList; //套餐服务项目列表
	
	/**
	 * Loaded lazily from the local city database on the first tap on the area row; the isSelect
	 * flags set by the dialog stay on these objects between dialog openings.
	 */
	private List<Area> areaList; // 上门区域list
	/**
	 * The minute fields hold the wheel index (0 for ":00", 1 for ":30"), not minutes; the hour
	 * fields hold the hour 0–23.
	 */
	private int Hour1 , Minute1 , Hour2 , Minute2; //上门时间
	
	
	/**
	 * Taken from the getServiceInfo response and passed as the "title" extra to every
	 * VisitAddProjectActivity launch.
	 */
	private String title = "";
	public static MyVisitSettingActivity hairPeopleYuyueList = null;
	private Dialog PickTimeDiaglog; //选择时间段弹出框
	public boolean isFirst = true;
	/**
	 * Set while a set or cancel package request is in flight; SelectClickListener reads it before
	 * sending a new set.
	 */
	private boolean isRequest = false; //网络请求进行中标记
	private StringBuilder projectInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_setting_activity);
		// The scope list is cached in a static field shared beyond this screen, so it is fetched
		// only when nothing has loaded it yet; flag 0 means no dialog opens when it arrives.
		if(ContentUtils.serviceProjectList == null) {
			getServieProject(0);
		}
		
		cityOper = new CityOper(context);
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		// Empty lists are created before init() builds the adapters, so getCount works before the
		// server data arrives.
		myServiceProjectList = new ArrayList<ServiceProject>();
		ServicePackageList = new ArrayList<ServicePackage>();
		// Order matters: init() finds views and creates the adapters, event() attaches listeners
		// to those views, and only then do the requests start whose callbacks touch them.
		init();
		event();
		hairStyleProjectIsDisplay();
		getServiceInfo();
		isOPenComeService();
	}

	/*
	 * 初始化
	 */
	private void init() {
		ImageView goHome = (ImageView)findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		TextView aTitle = (TextView) this.findViewById(R.id.title_name);
		aTitle.setText("上门设置");
		TextView rightTv = (TextView)findViewById(R.id.right_text);
		rightTv.setTextSize(18);
		rightTv.setText("保存");
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(this);
		//初始化
		chooseVisitTime = (TextView)findViewById(R.id.visit_setting_chooseVisitTime);
		serviceProject = (TextView)findViewById(R.id.visit_setting_VisitProject);
		serviceArea = (TextView)findViewById(R.id.visit_setting_visitArea);
		openVisitTips = (TextView)findViewById(R.id.visit_setting_openVisit_tips);
		ageTv = (TextView)findViewById(R.id.visit_setting_age);
		myProjectLayout = findViewById(R.id.visit_setting_myProjectLayoutId);
		projectListView = (DCListview)findViewById(R.id.visit_setting_projectList);
		servicePackageListView = (DCListview)findViewById(R.id.visit_setting_ProjectlistId);
		openBtn = (ImageView)findViewById(R.id.visit_setting_openBtn);
		shopNameTv = (EditText)findViewById(R.id.visit_setting_shopName);
		honorTv = (EditText) findViewById(R.id.visit_setting_honor);
		workAgeEdit = (EditText)findViewById(R.id.visit_setting_workAge);
		
		// The adapters hold no data of their own and read the activity's list fields on each call.
		myAdapter = new ProjectAdapter();
		projectListView.setAdapter(myAdapter);
		packageAdapter = new ProjectAdapter2();
		servicePackageListView.setAdapter(packageAdapter);
		
		//默认上门服务功能不开启
		openVisitTips.setText(getResources().getString(R.string.visit_setting_close));
		// The switch starts in the off state; isOPenComeService turns it on only if the server
		// reports "1".
		openBtn.setImageResource(R.drawable.switch_off);
	}
	
	/**
	 * 是否开启上家服务
	 * */
	public void isOPenComeService() {
		// Called once from onCreate; if the server reports the service open, the switch is set on
		// and the display flag and service info are requested again.
		isFirst = false;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);
		RequestEntity requestEntity = new RequestEntity("isOpenComeService.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Only the value "1" changes anything here; any other value leaves the off state
				// that init() set.
				if (JsonUtil.getJsonValueByKey(result, "is_open_come_service").equals("1")) {
					try {
						openVisitTips.setText(getResources().getString(R.string.visit_setting_open));
						openBtn.setImageResource(R.drawable.switch_on);
						
						hairStyleProjectIsDisplay();
						getServiceInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * 美发作品展示是否展示
	 * */
	public void hairStyleProjectIsDisplay() {
		RequestEntity requestEntity = new RequestEntity("HairStyleProjectIsDisplay.do");
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The own-project section is shown only for "1"; every other value hides it.
				if(JsonUtil.getJsonValueByKey(result, "isDisplay").equals("1")) {
					myProjectLayout.setVisibility(View.VISIBLE);
				} else {
					myProjectLayout.setVisibility(View.GONE);
				}
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * 加载上门相关服务信息
	 * */
	private void getServiceInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);
		RequestEntity requestEntity = new RequestEntity("getSetServiceInfoV2.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The response carries four parts: the base info, the editor title, the
				// own-project list and the package list, each as a JSON string parsed separately.
				String serviceInfoStr = JsonUtil.getJsonValueByKey(result, "serviceInfo");
				title = JsonUtil.getJsonValueByKey(result, "title");
				String projectStr = JsonUtil.getJsonValueByKey(result, "projectList");
				String packageListStr = JsonUtil.getJsonValueByKey(result, "packageList");
				myServiceProjectList = JsonUtil.toObjectList(projectStr, ServiceProject.class);
				ServicePackageList = JsonUtil.toObjectList(packageListStr, ServicePackage.class);
				hairStyleInfo = JsonUtil.toObject(serviceInfoStr, HairStyleInfo.class);
				// If there is no saved info, an empty HairStyleInfo is created so the dialogs and
				// the save button have an object to write into; the views then keep their
				// defaults.
				if(hairStyleInfo != null) {
					setInfo();
				} else {
					hairStyleInfo = new HairStyleInfo();
				}
				// Both lists were replaced above, so both adapters are told to redraw.
				myAdapter.notifyDataSetChanged();
				packageAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * 获取服务项目
	 * */
	private void getServieProject(final int flag) {
		// Loads the full list of selectable service scopes; flag 1 means the user tapped the scope
		// row before the list existed, so the dialog opens once it arrives.
		RequestEntity requestEntity = new RequestEntity("queryServiceProject.do");
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String str = JsonUtil.getJsonValueByKey(result, "projectList");
				// The result is stored in the static cache, where it is shared with the
				// add-project screen and with the scope dialog, whose isSelect flags live on these
				// same objects.
				ContentUtils.serviceProjectList = (ArrayList<ServiceArea>) JsonUtil.toObjectList(str, ServiceArea.class);
				if(flag == 1) {
					showDialog("服务范围", serviceProject, 1);
				}
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	
	
	/**
	 * 套餐服务设置套餐
	 * */
	private void setServicePackage(final int position) {
		Map<String , Object> map = new HashMap<String, Object>();
		map.put("userServiceProjectInfo.huserid", UserLoginState.getUserInfo().userid);
		// The package is chosen by its position in ServicePackageList, so the list must not be
		// replaced between the tap and this call.
		map.put("userServiceProjectInfo.id", ServicePackageList.get(position).id);
		RequestEntity requestEntity = new RequestEntity("setServicePackage.do" ,map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared();
				// Raised when the request is about to go out and cleared on success or failure, so
				// an unchecked row ignores taps while either package request is pending.
				isRequest = true;
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				isRequest = false;
				// The row is marked chosen only after the server accepts, and the returned link_id
				// is kept because cancelling the package sends it back.
				ServicePackageList.get(position).check = "1";
				// link_id comes back as a string and is parsed to an int.
				ServicePackageList.get(position).link_id = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "link_id"));
				packageAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				isRequest = false;
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * 取消套餐设置
	 * */
	private void cancelServicePackage(final int position) {
		Map<String , Object> map = new HashMap<String, Object>();
		// Cancelling identifies the pairing by the link_id that setServicePackage stored or that
		// the package list delivered, not by the package id.
		map.put("userServiceProjectInfo.link_id", ServicePackageList.get(position).link_id);
		RequestEntity requestEntity = new RequestEntity("cancelServicePackage.do",map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared();
				isRequest = true;
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				isRequest = false;
				// The local flag is cleared only after the server confirms; link_id is left as it
				// was.
				ServicePackageList.get(position).check = "0";
				packageAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				isRequest = false;
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * 设置初始显示消息
	 * */
	private void setInfo() {
		// The time window is shown only when both ends are non-empty, in the form "HH:MM - HH:MM"
		// that the time row's click handler later parses by character position.
		if(!"".equals(hairStyleInfo.come_start_time) && !"".equals(hairStyleInfo.come_end_time)) {
			chooseVisitTime.setText(hairStyleInfo.come_start_time + " - " + hairStyleInfo.come_end_time);
		}
		ageTv.setText(hairStyleInfo.age_desc);
		workAgeEdit.setText(hairStyleInfo.employ_number + "");
		honorTv.setText(hairStyleInfo.qual_honour);
		shopNameTv.setText(hairStyleInfo.org_info);
		// service_scope holds comma-separated scope ids; each is turned into its name, so "2,5"
		// becomes the names for 2 and 5 joined by commas.
		if(!"".equals(hairStyleInfo.service_scope)) {
			String[] scope = hairStyleInfo.service_scope.split(",");
			StringBuilder scopeBuilder = new StringBuilder();
			for(int i = 0 ; i < scope.length ; i++) {
				scopeBuilder.append(ContentUtils.getService(scope[i]) + ",");
			}
			// Drops the comma added after the last name; the non-empty check above keeps the
			// builder from being empty here.
			scopeBuilder.deleteCharAt(scopeBuilder.length() - 1);
			serviceProject.setText(scopeBuilder.toString());
		}
		if(!"".equals(hairStyleInfo.come_area)) {
			// come_area holds comma-separated area ids that are looked up one by one in the local
			// city database to get their display names.
			String[] comeArea = hairStyleInfo.come_area.split(",");
			StringBuilder comeAreaBuilder = new StringBuilder();
			for(int i = 0 ; i < comeArea.length ; i++) {
				comeAreaBuilder.append(cityOper.findById(comeArea[i]).getName() + ",");
			}
			comeAreaBuilder.deleteCharAt(comeAreaBuilder.length() - 1);
			serviceArea.setText(comeAreaBuilder.toString());
		}
	}
	/**
	 * 保存发型编辑信息
	 * */
	private void saveServiceInfo() {
		// Checks run in a fixed order and the first empty field shows its toast and stops the
		// save; only when all pass is anything sent.
		if(hairStyleInfo != null ) {
			if(hairStyleInfo.come_start_time.equals("") || hairStyleInfo.come_end_time.equals("")) {
				ToastUtil.showToast(context, "请设置上门时间段");
			} else if(hairStyleInfo.come_area.toString().equals("")) {
				ToastUtil.showToast(context, "请设置上门区域");
			} else if(hairStyleInfo.service_scope.equals("")) {
				ToastUtil.showToast(context, "请设置服务范围");
			} else if(hairStyleInfo.age_desc.equals("")) {
				ToastUtil.showToast(context, "请选择你的年龄段");
			} else if(workAgeEdit.getText().toString().trim().equals("")) {
				ToastUtil.showToast(context, "请填写从业年限");
			} else { //保存数据
				// Years of work, honours and shop name are read from the edit fields only at save
				// time, while the other fields were written into hairStyleInfo by the dialogs.
				hairStyleInfo.employ_number = Integer.parseInt(workAgeEdit.getText().toString().trim());
				hairStyleInfo.qual_honour = honorTv.getText().toString().trim();
				hairStyleInfo.org_info = shopNameTv.getText().toString().trim();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userServiceBaseInfo.systype", "android");
				map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);
				// The times are sent under the *_str keys as the "HH:MM" strings built by the time
				// dialog.
				map.put("userServiceBaseInfo.come_start_time_str", hairStyleInfo.come_start_time);
				map.put("userServiceBaseInfo.come_end_time_str", hairStyleInfo.come_end_time);
				map.put("userServiceBaseInfo.come_area", hairStyleInfo.come_area);
				map.put("userServiceBaseInfo.service_scope", hairStyleInfo.service_scope);
				map.put("userServiceBaseInfo.employ_number", hairStyleInfo.employ_number);
				map.put("userServiceBaseInfo.age_desc", hairStyleInfo.age_desc);
				map.put("userServiceBaseInfo.qual_honour", hairStyleInfo.qual_honour);
				map.put("userServiceBaseInfo.org_info", hairStyleInfo.org_info);
				RequestEntity requestEntity = new RequestEntity("newHairStyleSetServiceInfo.do", map);
				ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(context, "保存成功");
					}
				});
				apiCaller.call(requestEntity, this);
			}
		}
	}
	
	/**
	 * 删除项目
	 * */
	private void deleteProject(int id , final int position) {
		// The project object is captured now so that the later removal works on the object itself
		// and not on a position that may have shifted.
		final ServiceProject project = myServiceProjectList.get(position);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceProjectInfo.id", id);
		RequestEntity requestEntity = new RequestEntity("deleteServiceProject.do",map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Removes the project that was at that position when confirmed, after the server has
				// deleted the id.
				myServiceProjectList.remove(project);
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * Sends the new switch state, 0 for off and 1 for on, and updates the switch only after the
	 * server accepts.
	 */
	private void isOpenService(final int state) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);
		map.put("userServiceBaseInfo.is_open_come_service", state); //0为关， 1为开
		RequestEntity requestEntity = new RequestEntity("setOpenHairStyleService.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			// Overridden without calling super, so the base callback's preparation step is skipped
			// for this request.
			@Override
			public void onRequestPrepared() {
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				if(state == 0) {
					openVisitTips.setText(getResources().getString(R.string.visit_setting_close));
					openBtn.setImageResource(R.drawable.switch_off);
				} else {
					openVisitTips.setText(getResources().getString(R.string.visit_setting_open));
					openBtn.setImageResource(R.drawable.switch_on);
					// Turning the service on reloads the saved settings so the screen shows what
					// the server holds.
					getServiceInfo();
				}
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	@Override
	public void event() {
		chooseVisitTime.setOnClickListener(this);
		serviceProject.setOnClickListener(this);
		serviceArea.setOnClickListener(this);
		ageTv.setOnClickListener(this);
		findViewById(R.id.visit_setting_addProject).setOnClickListener(this);
		openBtn.setOnClickListener(this);
		projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Tapping an own project opens the editor in state 1 with its position; every
				// launch here uses request code 2, and onActivityResult reloads on result code 11.
				Intent intent = new Intent(MyVisitSettingActivity.this, VisitAddProjectActivity.class);
				intent.putExtra("serviceProject", (Serializable) myServiceProjectList.get(position));
				intent.putExtra("title", title);
				intent.putExtra("state", 1);
				intent.putExtra("head_title", "项目编辑");
				intent.putExtra("position", position);
				startActivityForResult(intent, 2);
			}
		});
		servicePackageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(MyVisitSettingActivity.this, VisitAddProjectActivity.class);
				// Packages open the same screen in state 2 with no position extra.
				intent.putExtra("serviceProject", (Serializable) ServicePackageList.get(position));
				intent.putExtra("title", title);
				intent.putExtra("head_title", "项目详情");
				intent.putExtra("state", 2);
				startActivityForResult(intent, 2);
			}
		});
	}
	
	/**
	 * 项目adapter
	 * */
	private class ProjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity field on each call, so it follows the list that getServiceInfo
			// last assigned.
			return myServiceProjectList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = null;
			try {
				// A new row is inflated on every call and convertView is not reused.
				v = LayoutInflater.from(context).inflate(R.layout.item_visit_settingl_project_list, null);
				ImageView img = (ImageView)v.findViewById(R.id.visitdetail_news_pic);
				TextView projectTv = (TextView)v.findViewById(R.id.item_visit_detail_project);
				TextView projectDes = (TextView)v.findViewById(R.id.item_visit_detail_projectDes);
				TextView priceTv = (TextView)v.findViewById(R.id.item_visit_detail_project_Price);
				TextView selectBtn = (TextView)v.findViewById(R.id.item_visit_setting_project_radioBtnId);
				View delLayout = v.findViewById(R.id.item_visit_setting_select_layout);
				
				// In this list the right-hand button always shows the same icon, and its layout
				// serves as the delete control.
				selectBtn.setBackgroundResource(R.drawable.payment_error_ico);
				// image_addr is itself a JSON array; only the first picture is loaded, at 100 by
				// 100, and a project without one keeps the loading image.
				List<ShowFile> imgs = JsonUtil.toObjectList(myServiceProjectList.get(position).image_addr, ShowFile.class);
				if(imgs != null && !imgs.isEmpty()) {
					mImageFetcher.loadImage(imgs.get(0).showpic, img, 100, 100);
				}
				projectTv.setText(myServiceProjectList.get(position).project_name);
				projectDes.setText(myServiceProjectList.get(position).project_desc+"");
				priceTv.setText(myServiceProjectList.get(position).project_price + "");
				delLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion asks for confirmation first; the position captured here picks
						// the id sent to the server.
						Utils.showDialogs(context, "提示", "确定要删除该服务项目", new Utils.DialogCallBack() {
							@Override
							public void callBack() {
								deleteProject(myServiceProjectList.get(position).id, position);
							}
						});
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

	}
	/**
	 * 套餐项目
	 * */
	private class ProjectAdapter2 extends BaseAdapter {

		@Override
		public int getCount() {
			return ServicePackageList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows for packages use the same layout as own projects, but the button shows a
			// selected state instead of acting as a delete control.
			View v = LayoutInflater.from(context).inflate(R.layout.item_visit_settingl_project_list, null);
			ImageView img = (ImageView)v.findViewById(R.id.visitdetail_news_pic);
			TextView projectTv = (TextView)v.findViewById(R.id.item_visit_detail_project);
			TextView projectDes = (TextView)v.findViewById(R.id.item_visit_detail_projectDes);
			TextView priceTv = (TextView)v.findViewById(R.id.item_visit_detail_project_Price);
			TextView selectBtn = (TextView)v.findViewById(R.id.item_visit_setting_project_radioBtnId);
			View selectLayout = v.findViewById(R.id.item_visit_setting_select_layout);
			mImageFetcher.loadImage(ServicePackageList.get(position).compshowpic, img, 100, 100);
			projectTv.setText(ServicePackageList.get(position).project_name);
			priceTv.setText("¥" + ServicePackageList.get(position).project_price);
			//服务项目没写描述 暂时为空
			if(ServicePackageList.get(position).project_desc != null && !ServicePackageList.get(position).project_desc.equals("")) {
				projectDes.setText(ServicePackageList.get(position).project_desc);
			} else {
				projectDes.setText("(暂无描述)");
			}
			// check is compared with "1"; any other value, such as "0", draws the row unselected.
			if(ServicePackageList.get(position).check.equals("1")) {
				selectBtn.setSelected(true);
			} else {
				selectBtn.setSelected(false);
			}
			
			// A new listener per row holds the row position, which picks the package that is set
			// or cancelled.
			SelectClickListener selectClickListener = new SelectClickListener(position);
			selectLayout.setOnClickListener(selectClickListener);
			return v;
		}
		
		private class SelectClickListener implements View.OnClickListener {
	        private int position;
	        
	        public SelectClickListener(int position) {
	            this.position =  position;
	        }

	        @Override
	        public void onClick(View v) {
	            // A checked row always sends a cancel, while an unchecked row sends a set only
	            // when isRequest is false.
	            if(ServicePackageList.get(position).check.equals("1")) { //已经是选中的，则执行取消套餐操作
	            	cancelServicePackage(position);
	            } else if(!isRequest){
	            	setServicePackage(position);
	            }
	        }
	    }
	}
	
	
	
	/**
	 * 选择服务范围
	 * */
	private void showDialog(String title, final TextView textView , final int type) {
		// The saved scope or areas are ticked, so confirming keeps them unless they are unticked.
		if(hairStyleInfo != null && hairStyleInfo.service_scope != null && type == 1) {
			// Ticks the saved scope ids on the shared list before the dialog opens; items are only
			// set to 1 here, so ticks left from an earlier opening stay.
			List<String> saved = Arrays.asList(hairStyleInfo.service_scope.split(","));
			for(ServiceArea project : ContentUtils.serviceProjectList) {
				if(saved.contains(project.id + "")) {
					project.isSelect = 1;
				}
			}
		} else if(hairStyleInfo != null && hairStyleInfo.come_area != null && type == 2) {
			// Same for areas, using the comma-separated come_area ids.
			List<String> saved = Arrays.asList(hairStyleInfo.come_area.split(","));
			for(Area area : areaList) {
				if(saved.contains(area.id)) {
					area.isSelect = 1;
				}
			}
		}
		ListView listview = new ListView(context);
		listview.setDividerHeight(0);
		// The adapter is kept in a field so the row-click handler below can redraw it after
		// flipping a flag.
		selectAdapter = new SelectAdapter(textView , type);
		listview.setAdapter(selectAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				try {
					if(type == 1) {
						// Each tap flips the row's isSelect between 1 and 0; nothing is written to
						// hairStyleInfo until the dialog is confirmed.
						if(ContentUtils.serviceProjectList.get(position).isSelect == 1) { //选中状态变为未选中
							ContentUtils.serviceProjectList.get(position).isSelect = 0;
						} else {
							ContentUtils.serviceProjectList.get(position).isSelect = 1;
						}
					} else if(type == 2) {
						if(areaList.get(position).isSelect == 1) { //选中状态变为未选中
							areaList.get(position).isSelect = 0;
						} else {
							areaList.get(position).isSelect = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				selectAdapter.notifyDataSetChanged();
			}
		});
		Utils.showCustomDialogs(context, title, listview, new Utils.DialogCallBack() {
			
			@Override
			public void callBack() {
				
				if(hairStyleInfo == null) {
					return;
				}
				// On confirm, the names of the ticked items go to the row text and their ids to
				// hairStyleInfo, each joined with commas.
				StringBuilder projects = new StringBuilder();
				if(type == 1) {
					StringBuilder projectSelectID = new StringBuilder();
					for(ServiceArea project : ContentUtils.serviceProjectList) {
						if(project.isSelect == 1) {
							projects.append(project.project_name + ",");
							projectSelectID.append(project.id + ",");
						}
					}
					// With ids 3 and 7 ticked, the builders hold "3,7," and "A,B,"; the trailing
					// commas are dropped to give "3,7" and "A,B". With nothing ticked, the field
					// is cleared to "".
					if(projects.length() >= 1) {
						projectSelectID.deleteCharAt(projectSelectID.length() - 1);
						hairStyleInfo.service_scope = projectSelectID.toString();
						textView.setText(projects.toString().substring(0, projects.length() - 1));
					} else {
						hairStyleInfo.service_scope = "";
						textView.setText("");
					}
					
					
				} else if(type == 2) {
					StringBuilder selectAreas = new StringBuilder();
					for(Area area : areaList) {
						if(area.isSelect == 1) {
							projects.append(area.name + ",");
							selectAreas.append(area.id + ",");
						}
					}
					// Unlike the scope branch, this one checks the id builder, but the two
					// builders always grow together, so the result is the same.
					if(selectAreas.length() >= 1) {
						//删掉最后一个,符号
						selectAreas.deleteCharAt(selectAreas.length() - 1);
						hairStyleInfo.come_area = selectAreas.toString();
						textView.setText(projects.toString().substring(0, projects.length() - 1));
					} else {
						hairStyleInfo.come_area = "";
						textView.setText("");
					}
					
				}
				
			}
		});
	}

	/**
	 * 选择年龄段
	 * */
	private void showAgeDialog(String title) {
		ListView listView = new ListView(context);
		listView.setDividerHeight(0);
		// Type 0 with the age view; SelectAdapter picks the age layout by the view's id, not by
		// the type.
		selectAdapter = new SelectAdapter(ageTv , 0);
		listView.setAdapter(selectAdapter);
		Utils.showCustomListDialogs(context, title, listView, new Utils.ListDialogCallBack() {
			
			@Override
			public void callBack(View view, int position) {
				if(hairStyleInfo == null) {
					return;
				}
				// The list callback gives the tapped row, which indexes ages directly; the dialog
				// does nothing if the base info has not loaded.
				ageTv.setText(ages[position]);
				hairStyleInfo.age_desc = ages[position];
			}
		});
	}
	
	private SelectAdapter selectAdapter;
	
	private class SelectAdapter extends BaseAdapter {
		TextView textView;
		/**
		 * Set from the constructor argument; the age case is detected through the text view's id
		 * instead.
		 */
		int type = 0; //0表示选择年龄段 ， 1表示选择服务范围 2表示上门区域
		public SelectAdapter(TextView textView , int type) {
			this.textView = textView;
			this.type = type;
		}
		@Override
		public int getCount() {
			// Row count per mode: 5 ages, the size of the cached scope list, or the size of the
			// area list, and 0 when the needed list has not loaded.
			if(textView.getId() == R.id.visit_setting_age) {
				return ages.length;
			} else if(type == 1 && ContentUtils.serviceProjectList != null){ 
				return ContentUtils.serviceProjectList.size();
			} else if(type == 2 && areaList != null) { //服务区域的list
				return areaList.size();
			} else{
				return 0;
			}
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
			View view ;
			
			if(textView.getId() == R.id.visit_setting_age) {
				view = LayoutInflater.from(context).inflate(R.layout.item_visit_select_age_list, null);
				TextView ageTv = (TextView)view.findViewById(R.id.visit_setting_ageId);
				ageTv.setText(ages[position]);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.item_visit_project, null);
				TextView projectName = (TextView)view.findViewById(R.id.visit_project_projectNameId);
				TextView checkBox = (TextView)view.findViewById(R.id.visit_project_checkBoxId);
				// The checkbox look follows isSelect, so redrawing after a tap shows the new
				// state.
				if(type == 1) {
					projectName.setText(ContentUtils.serviceProjectList.get(position).project_name);
					if(ContentUtils.serviceProjectList.get(position).isSelect == 1) {
						checkBox.setSelected(true);
					} else {
						checkBox.setSelected(false);
					}
				} else if(type == 2) { // 服务区域的选择
					projectName.setText(areaList.get(position).name);
					if(areaList.get(position).isSelect == 1) {
						checkBox.setSelected(true);
					} else {
						checkBox.setSelected(false);
					}
				}
			}
			return view;
		}
		
		
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.visit_setting_addProject: //添加服务项目
			Intent intent = new Intent(this , VisitAddProjectActivity.class);
			// The whole cached scope list goes to the add screen as a parcelable list extra, so it
			// may be null if the first fetch has not finished.
			intent.putParcelableArrayListExtra("serviceProjectList", ContentUtils.serviceProjectList);
			intent.putExtra("title", title);
			intent.putExtra("head_title", "添加项目");
			startActivityForResult(intent, 2);
			break;
			
		case R.id.visit_setting_chooseVisitTime: //上门时间
			// The row text has the form "HH:MM - HH:MM", and the wheels are preset by slicing
			// fixed positions: "09:30 - 18:00" gives hour 9 from 0–2, minute "30" from 3–5, hour
			// 18 from 8–10 and minute "00" from 11–13.
			String time = chooseVisitTime.getText().toString().trim();
			if(time != null && time.contains(":")) {
				Hour1 = Integer.parseInt((String) time.subSequence(0, 2));
				Minute1 = Integer.parseInt((String) time.subSequence(3, 5));
				// A minute of 30 becomes wheel index 1 and 00 stays 0, to match the two-item
				// minute wheel.
				if(Minute1 == 30) {
					Minute1 = 1 ;
				}
				Hour2 = Integer.parseInt((String) time.subSequence(8, 10));
				Minute2 = Integer.parseInt((String) time.subSequence(11, 13));
				if(Minute2 == 30) {
					Minute2 = 1 ;
				}
			} 
			// If the row has no saved time yet, the wheels open at whatever the fields last held,
			// which starts at 0.
			showReservationDailog();
			
			break;
			
		case R.id.visit_setting_VisitProject: //服务范围
			// Without a cached scope list, the list is fetched first and getServieProject opens
			// the dialog with flag 1 when it arrives.
			if(ContentUtils.serviceProjectList == null) {
				getServieProject(1);
			} else {
				showDialog("服务范围", serviceProject, 1);
			}
			
			break;
			
		case R.id.visit_setting_visitArea:
			if(areaList != null) {
				showDialog("上门区域", serviceArea, 2);
			} else {
				// The areas are loaded from the local city database for the user's city only once,
				// then reused with their tick flags.
				areaList = cityOper.findByCityCode(UserLoginState.getUserInfo().cityid);
				showDialog("上门区域", serviceArea, 2);
			}
			
			break;
			
		case R.id.visit_setting_age: //年龄段
			
			showAgeDialog("年龄段");
			break;
			
		case R.id.right_text: //保存按钮
			saveServiceInfo();
			break;
			
		case R.id.visit_setting_openBtn: //上门服务开关
			// The next state is chosen from the switch's current label: the "open" text sends 0,
			// and any other text sends 1.
			if(openVisitTips.getText().toString().equals(getResources().getString(R.string.visit_setting_open))) {
				isOpenService(0);
			} else {
				isOpenService(1);
			}
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * 选择时间Dialog
	 * */
	private void showReservationDailog() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_visit_setting_picktime, null);
		final TimeWheelView wheelView1 = (TimeWheelView) view.findViewById(R.id.dialog_wheel1Id);
		final TimeWheelView wheelView2 = (TimeWheelView) view.findViewById(R.id.dialog_wheel2Id);
		final TimeWheelView wheelView3 = (TimeWheelView) view.findViewById(R.id.dialog_wheel3Id);
		final TimeWheelView wheelView4 = (TimeWheelView) view.findViewById(R.id.dialog_wheel4Id);
		final TimeWheelView wheelView5 = (TimeWheelView) view.findViewById(R.id.dialog_wheel5Id);
		final TimeWheelView wheelView6 = (TimeWheelView) view.findViewById(R.id.dialog_wheel6Id);
		final TimeWheelView wheelView7 = (TimeWheelView) view.findViewById(R.id.dialog_wheel7Id);
		
		// Wheels 1 and 3 are hours (24 items), 2 and 4 are minutes (two items, ":00" and ":30"), 5
		// shows a single "--" separator, and 6 and 7 show a single ":"; see getValue and
		// getItemsCount.
		WheelAdapter wheelAdapter1 = new WheelAdapter(context, 24);
		WheelAdapter wheelAdapter2 = new WheelAdapter(context, 2);
		WheelAdapter wheelAdapter3 = new WheelAdapter(context, 24);
		WheelAdapter wheelAdapter4 = new WheelAdapter(context, 2);
		WheelAdapter wheelAdapter5 = new WheelAdapter(context, 1);
		WheelAdapter wheelAdapter6 = new WheelAdapter(context, 11);
		WheelAdapter wheelAdapter7 = new WheelAdapter(context, 11);
		wheelView1.setViewAdapter(wheelAdapter1);
		wheelView2.setViewAdapter(wheelAdapter2);
		wheelView3.setViewAdapter(wheelAdapter3);
		wheelView4.setViewAdapter(wheelAdapter4);
		wheelView5.setViewAdapter(wheelAdapter5);
		wheelView6.setViewAdapter(wheelAdapter6);
		wheelView7.setViewAdapter(wheelAdapter7);
		// Presets the four working wheels from the fields parsed in onClick; the separator wheels
		// stay at item 0.
		wheelView1.setCurrentItem(this.Hour1);
		wheelView2.setCurrentItem(this.Minute1);
		wheelView3.setCurrentItem(this.Hour2);
		wheelView4.setCurrentItem(this.Minute2);
		Button defindBtn = (Button) view.findViewById(R.id.dialog_pcikTime_defineId);
		Button cancelBtn = (Button) view.findViewById(R.id.dialog_pcikTime_cancelId);
		defindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Hour1 = wheelView1.getCurrentItem();
				Minute1 = wheelView2.getCurrentItem();
				Hour2 = wheelView3.getCurrentItem();
				Minute2 = wheelView4.getCurrentItem();
				// Only the hours are compared, so the end hour must be later than the start hour;
				// 9:30 to 10:00 is accepted but 9:00 to 9:30 is rejected.
				if (Hour1 >= Hour2) {
					ToastUtil.showToast(context, "结束时间必须大于开始时间！");
				} else {
					PickTimeDiaglog.dismiss();
					// Turns wheel indexes back into text, so hour 9 with minute index 1 becomes
					// "09:30".
					hairStyleInfo.come_start_time = getValue(Hour1, 24) + ":" + getValue(Minute1, 2) + "";
					hairStyleInfo.come_end_time = getValue(Hour2, 24) + ":" + getValue(Minute2, 2) + "";
					chooseVisitTime.setText(hairStyleInfo.come_start_time + " - " + hairStyleInfo.come_end_time);
				}

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PickTimeDiaglog.dismiss();
			}
		});
		if (view != null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A new dialog is built on each opening and kept in a field so the confirm and cancel
			// buttons can dismiss it.
			PickTimeDiaglog = new Dialog(context, R.style.dialog);
			PickTimeDiaglog.addContentView(view, params);
			PickTimeDiaglog.show();
		}
	}
	
	/**
	 * Maps a wheel index to its label by wheel size: size 24 gives a two-digit hour (7 becomes
	 * "07"), size 1 gives "--", size 11 gives ":", and any other size gives "00" for index 0 and
	 * "30" otherwise.
	 */
	private String getValue(int index, int size) {
		String value = "";
		if (size == 24) {
			if (index < 10)
				value = "0" + index;
			else
				value = String.valueOf(index);
		} else if (size == 1) {
			value = "--";
		} else if (size == 11) {
			value = ":";
		} else {
			if (index == 0)
				value = "00";
			else
				value = "30";
		}
		return value;
	}
	
	/**
	 * A text wheel adapter whose labels come from getValue; size picks both the label style and
	 * the item count.
	 */
	private class WheelAdapter extends AbstractWheelTextAdapter {
		private int size;
		private String value = "";

		protected WheelAdapter(Context context, int size) {
			super(context, R.layout.wheel_item, 0);
			setItemTextResource(R.id.wheel_name);
			this.size = size;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			// Each item is given a white background after the library builds it.
			view.setBackgroundColor(getResources().getColor(R.color.white));
			return view;
		}

		@Override
		public int getItemsCount() {
			// Size 11 picks the ":" label in getValue but shows only one item; every other size
			// shows that many items.
			return (size == 11) ? 1 : size;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Builds each label from the index and size on request.
			value = getValue(index, size);
			return value;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted, and only result code 11 reloads the base info and both
		// lists from the server.
		if (resultCode == 11) {
			getServiceInfo();
		}
	}
}
