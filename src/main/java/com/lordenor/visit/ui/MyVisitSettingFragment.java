/*
 * Runs the screen where a logged-in user turns their visit service on or off and edits its
 * settings: time window, service scope, visit areas, age bracket, work years, honours, shop info
 * and a list of priced service projects. The screen starts in the closed state. isOPenComeService
 * asks the server whether the service is open and, if it is, shows the settings and loads them
 * through getServiceInfo into hairStyleInfo and myServiceProjectList. The dialogs change
 * hairStyleInfo only in memory, and saveServiceInfo checks it and posts it. Ticks in the scope and
 * area dialogs are kept as isSelect flags on the shared ContentUtils.serviceProjectList items and
 * on areaList. Times are held as an hour index 0-23 plus a half-hour slot, 0 for :00 and 1 for
 * :30.
 */
package com.lordenor.visit.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.entity.Area;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;
import com.lordenor.utils.Utils.DialogCallBack;
import com.lordenor.utils.Utils.ListDialogCallBack;
import com.lordenor.view.DCListview;
import com.lordenor.visit.entity.HairStyleInfo;
import com.lordenor.visit.entity.ServiceArea;
import com.lordenor.visit.entity.ServiceProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.TimeWheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * @Description 到店上门 ---  设置
 */
public class MyVisitSettingFragment extends BaseFragment implements OnClickListener {
	/**
	 * Root view of the fragment; event() uses it to find the add-project button.
	 */
	private View v;
	private TextView chooseVisitTime , serviceProject , ageTv ;
	private TextView openVisitTips , serviceArea;
	private EditText workAgeEdit , shopNameTv , honorTv;
	private ImageView openBtn;
	private View  closeLayout ;
	public static MyVisitSettingFragment hairPeopleYuyueList = null;
	/**
	 * Projects shown below the header row of projectListView. getServiceInfo replaces the whole
	 * list and deleteProject removes entries by index.
	 */
	private List<ServiceProject> myServiceProjectList;
	private ProjectAdapter myAdapter;
	private DCListview projectListView;
	private SelectAdapter selectAdapter;
	/**
	 * Starts true; isOPenComeService sets it to false.
	 */
	public boolean isFirst = true;
	/**
	 * Settings being edited. It stays null until getServiceInfo answers. The dialogs write into it
	 * and saveServiceInfo reads it.
	 */
	private HairStyleInfo hairStyleInfo ;
	private CityOper cityOper;
	/**
	 * Districts of the user's city, loaded from cityOper on the first area click. Their isSelect
	 * flags persist between dialog openings.
	 */
	private List<Area> areaList;
	private StringBuilder projectInfo ; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The project catalogue lives in a static field, so it is fetched only when no earlier
		// load has filled it. Flag 0 means that no dialog opens after the load.
		if(ContentUtils.serviceProjectList == null)
			getServieProject(0);
		
		cityOper = new CityOper(context);
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		myServiceProjectList = new ArrayList<ServiceProject>();
		v = inflater.inflate(R.layout.visit_setting_fragment, null);
		chooseVisitTime = (TextView) v.findViewById(R.id.visit_setting_chooseVisitTime);
		serviceProject = (TextView) v.findViewById(R.id.visit_setting_VisitProject);
		serviceArea = (TextView) v.findViewById(R.id.visit_setting_visitArea);
		openVisitTips = (TextView) v.findViewById(R.id.visit_setting_openVisit_tips);
		ageTv = (TextView) v.findViewById(R.id.visit_setting_age);
		projectListView = (DCListview) v.findViewById(R.id.visit_setting_projectList);
		closeLayout = v.findViewById(R.id.visit_setting_closeView);
		openBtn = (ImageView) v.findViewById(R.id.visit_setting_openBtn);
		shopNameTv = (EditText) v.findViewById(R.id.visit_setting_shopName);
		honorTv = (EditText) v.findViewById(R.id.visit_setting_honor);
		workAgeEdit = (EditText) v.findViewById(R.id.visit_setting_workAge);
		
		// ProjectAdapter reads myServiceProjectList, so the list must be created before the
		// adapter.
		myAdapter = new ProjectAdapter();
		projectListView.setAdapter(myAdapter);
		// Listeners need the views found above. event() also casts the host activity to
		// MyVisitActivity.
		event();
		
		// A visible closeLayout marks the closed state, and onClick reads that visibility to
		// decide which way to toggle.
		openVisitTips.setText(getResources().getString(R.string.visit_setting_close));
		openBtn.setImageResource(R.drawable.switch_off);
		closeLayout.setVisibility(View.VISIBLE);
		
		return v;
	}
	
	//查询是否开启上门服务
	public void isOPenComeService(){
		isFirst = false ;
		Map<String, Object> map = new HashMap<String, Object>();
		// Every request here is keyed by the logged-in user's id.
		map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);

		RequestEntity requestEntity = new RequestEntity("isOpenComeService.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String jsonStr = JsonUtil.getJsonValueByKey(result, "is_open_come_service");
				// Only the value "1" switches the screen to open; any other value leaves the
				// closed state set in onCreateView.
				if(jsonStr.equals("1")){
					// Exceptions from the UI updates are printed and swallowed. For example,
					// getResources throws once the fragment is detached, so a late response does
					// not crash the screen.
					try{
					openVisitTips.setText(getResources().getString(R.string.visit_setting_open));
					closeLayout.setVisibility(View.GONE);
					openBtn.setImageResource(R.drawable.switch_on);
					// Settings are loaded only after the server reports the service as open.
					getServiceInfo();
					
				}catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
	
	
	/**
	 * @Description 查询上门设置信息
	 */
	private void getServiceInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);

		RequestEntity requestEntity = new RequestEntity("getSetServiceInfo.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String serviceInfoStr = JsonUtil.getJsonValueByKey(result, "serviceInfo");
				String projectStr = JsonUtil.getJsonValueByKey(result, "projectList");
				// The project list in the response replaces the current list wholesale.
				myServiceProjectList = JsonUtil.toObjectList(projectStr, ServiceProject.class);
				
				hairStyleInfo = JsonUtil.toObject(serviceInfoStr, HairStyleInfo.class);
				
				// If serviceInfo is missing, an empty HairStyleInfo is created so the dialogs have
				// an object to write into. setInfo is skipped because there is nothing to show.
				if(hairStyleInfo != null){	
					setInfo();
				}else{	
					hairStyleInfo = new HairStyleInfo();
				}
				// Refreshes the project list in both branches, since myServiceProjectList was
				// replaced above either way.
				myAdapter.notifyDataSetChanged();
				
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
	
	
	/**
	 * Flag 1 opens the scope dialog once the catalogue arrives. Flag 0 only caches the catalogue.
	 */
	private void getServieProject(final int flag ){
		
		RequestEntity requestEntity = new RequestEntity("queryServiceProject.do");
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				
				String str = JsonUtil.getJsonValueByKey(result, "projectList");
			
				ContentUtils.serviceProjectList = (ArrayList<ServiceArea>) JsonUtil.toObjectList(str, ServiceArea.class);
					
				if(flag == 1){
					showDialog("服务范围", serviceProject, 1);
				}	
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
	
	
	/**
	 * Copies hairStyleInfo into the views. It runs only when the server returned settings.
	 */
	private void setInfo(){
		
		// The time is shown only when both ends are non-empty, as "HH:MM - HH:MM". onClick later
		// parses that fixed format by character positions.
		if(!"".equals(hairStyleInfo.come_start_time) && !"".equals(hairStyleInfo.come_end_time))
			chooseVisitTime.setText(hairStyleInfo.come_start_time + " - " + hairStyleInfo.come_end_time);
		
		ageTv.setText(hairStyleInfo.age_desc);
		// employ_number is numeric, so appending "" turns it into text for the EditText.
		workAgeEdit.setText(hairStyleInfo.employ_number + "");
		honorTv.setText(hairStyleInfo.qual_honour);
		shopNameTv.setText(hairStyleInfo.org_info);
		
		if(!"".equals(hairStyleInfo.service_scope)){
			// service_scope is a comma-separated list of project ids, each mapped to its name by
			// ContentUtils.getService. For example, "3,7" becomes the two names joined by a comma.
			String scopes [] = hairStyleInfo.service_scope.split(",");
			
			StringBuilder sb = new StringBuilder();
			
			for (int i = 0; i < scopes.length; i++) {
				sb.append(ContentUtils.getService(scopes[i])+",");
			}
			
			// Removes the comma appended after the last name.
			sb.deleteCharAt(sb.length() - 1) ; 
			
			serviceProject.setText(sb.toString());
		}
		
		if(!"".equals(hairStyleInfo.come_area)){
			String areas[] = hairStyleInfo.come_area.split(",");
			
			StringBuilder sb = new StringBuilder();
			
			for (int i = 0; i < areas.length; i++) {
				// come_area holds comma-separated district ids, each resolved to a name through
				// the local city database.
				sb.append(cityOper.findById(areas[i]).getName()+",");
			}
			
			sb.deleteCharAt(sb.length() - 1) ; 
			
			serviceArea.setText(sb.toString());
		}
		
	}
	
	
	/**
	 * Checks run in order, and the first empty field shows a toast and returns without sending
	 * anything.
	 */
	private void saveServiceInfo(){
		// A null hairStyleInfo means getServiceInfo has not answered yet.
		if(hairStyleInfo == null || hairStyleInfo.come_start_time.equals("") || hairStyleInfo.come_end_time.equals("")){
			ToastUtil.showToast(context, "请设置上门时间段");
			return ;
		}
		
		if(hairStyleInfo.come_area.toString().equals("")){
			ToastUtil.showToast(context, "请设置上门区域");
			return;
		}	
		
		if(hairStyleInfo.service_scope.equals("")){
			ToastUtil.showToast(context, "请设置服务范围");
			return ;
		}
		
		if(hairStyleInfo.age_desc.equals("")){
			ToastUtil.showToast(context, "请选择你的年龄段");
			return ;
		}	
		
		if(workAgeEdit.getText().toString().trim().equals("")){
			ToastUtil.showToast(context, "请填写从业年限");
			return ;
		}
		
		// Only the work years, honour and shop name are read from the text fields. The other
		// values come from hairStyleInfo as the dialogs set it.
		hairStyleInfo.employ_number = Integer.parseInt(workAgeEdit.getText().toString().trim());
		hairStyleInfo.qual_honour = honorTv.getText().toString().trim();
		hairStyleInfo.org_info = shopNameTv.getText().toString().trim();
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Every field goes under the userServiceBaseInfo prefix, and the two times are sent as the
		// _str parameters.
		map.put("userServiceBaseInfo.systype", "android");
		map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);
		map.put("userServiceBaseInfo.come_start_time_str", hairStyleInfo.come_start_time);  //起始时间
		map.put("userServiceBaseInfo.come_end_time_str", hairStyleInfo.come_end_time);   //结束时间
		map.put("userServiceBaseInfo.come_area", hairStyleInfo.come_area);  //服务区域
		map.put("userServiceBaseInfo.service_scope", hairStyleInfo.service_scope);  //服务范围
		map.put("userServiceBaseInfo.employ_number", hairStyleInfo.employ_number);
		map.put("userServiceBaseInfo.age_desc", hairStyleInfo.age_desc);  // 年龄段
		map.put("userServiceBaseInfo.qual_honour", hairStyleInfo.qual_honour);  //资格荣誉
		map.put("userServiceBaseInfo.org_info", hairStyleInfo.org_info);  //机构信息
		
		RequestEntity requestEntity = new RequestEntity("newHairStyleSetServiceInfo.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// A successful save only shows a toast; nothing is reloaded.
				ToastUtil.showToast(context, "保存成功");
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
	
	/**
	 * @Description 删除项目
	 */
	private void deleteProject(int id  ,final int position) {

		// id is the server id of the project. position is its index in myServiceProjectList,
		// captured when the row was bound.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceProjectInfo.id", id);

		RequestEntity requestEntity = new RequestEntity("deleteServiceProject.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				
				// The entry is removed only after the server confirms, so the local list follows
				// the server.
				myServiceProjectList.remove(position);
				myAdapter.notifyDataSetChanged();
				
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
	
	
	
	/**
	 * State 0 closes the service and any other value opens it. The UI changes only after the
	 * server confirms the change.
	 */
	private void isOpenService(final int  state){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid); 
		map.put("userServiceBaseInfo.is_open_come_service", state);
		
		RequestEntity requestEntity = new RequestEntity("setOpenHairStyleService.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				
				if(state == 0){
					openVisitTips.setText(getResources().getString(R.string.visit_setting_close));
					openBtn.setImageResource(R.drawable.switch_off);
					closeLayout.setVisibility(View.VISIBLE);
				}else{
					openVisitTips.setText(getResources().getString(R.string.visit_setting_open));
					closeLayout.setVisibility(View.GONE);
					openBtn.setImageResource(R.drawable.switch_on);
					// Opening the service reloads the settings so the revealed section has data.
					getServiceInfo();
				}
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
	
	
	/**
	 * @Description 绑定点击事件
	 */
	private void event() {
		chooseVisitTime.setOnClickListener(this);
		serviceProject.setOnClickListener(this);
		serviceArea.setOnClickListener(this);
		ageTv.setOnClickListener(this);
		v.findViewById(R.id.visit_setting_addProject).setOnClickListener(this);
		openBtn.setOnClickListener(this);
		((MyVisitActivity)getActivity()).rightImageView.setOnClickListener(this);
		
		projectListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				 // Row 0 is the header, so tapping row 3 edits myServiceProjectList[2]. Taps on
				 // the header are ignored.
				 int pos = position -1;   //第0行为表头
				 if(pos >= 0 ){
					Intent intent = new Intent(getActivity(), VisitAddProjectActivity.class);
					// The project is passed as a Parcelable, together with state 1 and its list
					// index.
					intent.putExtra("serviceProject", (Parcelable) myServiceProjectList.get(pos));
					intent.putExtra("state", 1);
					intent.putExtra("position", pos);
					// onActivityResult ignores this request code and reloads on result code 11.
					startActivityForResult(intent, 2);
				 }
			}
		});
	}
	
	
	/**
	 * @Description 选择项目Dialog 
	 */
	private void showDialog(String title , final TextView textView  , final int type){
		// The saved scope or areas are ticked, so confirming keeps them unless they are unticked.
		if(hairStyleInfo != null && hairStyleInfo.service_scope != null && type == 1){
			// Ids are compared as strings, so a scope of "2,5" ticks the catalogue entries with
			// ids 2 and 5. Flags are only set here and never cleared.
			List<String> saved = Arrays.asList(hairStyleInfo.service_scope.split(","));
			for (ServiceArea project : ContentUtils.serviceProjectList) {
				if(saved.contains(project.id + "")){
					project.isSelect = 1;
				}
			}
		}else if(hairStyleInfo != null && hairStyleInfo.come_area != null && type == 2){
			// District ids are matched against the split come_area in the same way.
			List<String> saved = Arrays.asList(hairStyleInfo.come_area.split(","));
			for (Area area : areaList) {
				if(saved.contains(area.id)){
					area.isSelect = 1;
				}
			}
		}
		ListView listview  = new ListView(context);
		listview.setDividerHeight(0);   //去掉listview的分隔线
		// selectAdapter is reassigned on every opening, so the item click handler below refreshes
		// the list of the dialog that is showing.
		selectAdapter = new SelectAdapter(textView ,type);
		listview.setAdapter(selectAdapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				
				// Flips isSelect on the tapped row of the list chosen by type. Errors are printed,
				// and the list is refreshed anyway.
				try{
					if(type == 1){
						if(ContentUtils.serviceProjectList.get(position).isSelect ==1){
							ContentUtils.serviceProjectList.get(position).isSelect = 0 ;
						}else{
							ContentUtils.serviceProjectList.get(position).isSelect = 1 ;
						}
					}else if(type == 2 ){
						if(areaList.get(position).isSelect == 1 ){
							areaList.get(position).isSelect = 0 ;
						}else{
							areaList.get(position).isSelect = 1 ;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				selectAdapter.notifyDataSetChanged();
			}
		});
		
		
		// The confirm callback rebuilds the saved value from the current flags rather than from
		// what was saved before.
		Utils.showCustomDialogs(context, title, listview, new DialogCallBack() {
			
			@Override
			public void callBack() {
				
				// Names are gathered for display and ids for saving. Ticked ids 2 and 5 named A
				// and B give service_scope "2,5" and the text "A,B".
				StringBuilder projects = new StringBuilder();
				
				if(type == 1 ){
					StringBuilder projectSelectID = new StringBuilder();
					for (ServiceArea project : ContentUtils.serviceProjectList) {
						if(project.isSelect == 1){
							projects.append(project.project_name+",");
							projectSelectID.append(project.id+",");
						}
					}
					
					// With nothing ticked, both the saved value and the text become empty, and
					// saveServiceInfo will then refuse to save.
					if(projects.length() >=1 ){
						projectSelectID.deleteCharAt(projectSelectID.length() - 1);
						hairStyleInfo.service_scope = projectSelectID.toString();
						textView.setText(projects.toString().substring(0, projects.length() -1));
					}else{
						hairStyleInfo.service_scope = "";
						textView.setText("");
					}
					
				}else if(type == 2){
					StringBuilder selectAreas = new StringBuilder();
					for (Area area : areaList) {
						if(area.isSelect == 1){
							projects.append(area.name+",");
							selectAreas.append(area.id+",");
						}
					}
					
					// Same rule for areas: no ticks clears come_area and the text.
					if(selectAreas.length() >= 1 ){
						selectAreas.deleteCharAt(selectAreas.length() -1 );
						hairStyleInfo.come_area = selectAreas.toString();
						textView.setText(projects.toString().substring(0, projects.length() -1));
					}else{
						hairStyleInfo.come_area = "";
						textView.setText("");
					}
					
				}
			}
		});
	}
	
	/**
	 * Fixed age labels. The dialog position indexes this array and the chosen label is saved as
	 * age_desc unchanged.
	 */
	String ages[] = {"60后","70后","80后","90后","00后"} ;
	
	/**
	 * @Description 选择年龄段Dialog 
	 */
	private void showAgeDialog(String title ){
		ListView listView = new ListView(context);
		listView.setDividerHeight(0); 
		// Type 0 is passed, but SelectAdapter detects age mode from the ageTv view id, not from
		// the type.
		selectAdapter = new SelectAdapter(ageTv , 0);
		listView.setAdapter(selectAdapter);
		
		Utils.showCustomListDialogs(context, title, listView,  new ListDialogCallBack() {	
			@Override
			public void callBack(View view, int position) {
				// The tapped position indexes ages directly.
				ageTv.setText(ages[position]);
				hairStyleInfo.age_desc = ages[position] ;
			}
		});
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text :
			saveServiceInfo();
			break;
		case R.id.visit_setting_openBtn:
			
			// GONE means the service is open, so a tap sends 0 to close it. Otherwise it sends 1
			// to open it.
			if(closeLayout.getVisibility() == View.GONE)
				isOpenService(0);
			else
				isOpenService(1);
			
			break;
		case R.id.visit_setting_addProject:
			Intent intent = new Intent(getActivity(), VisitAddProjectActivity.class);
			// Passes the shared catalogue, which is still null if the first fetch has not
			// returned.
			intent.putParcelableArrayListExtra("serviceProjectList", ContentUtils.serviceProjectList);
			startActivityForResult(intent, 2);
			
			break;
			
		case R.id.visit_setting_chooseVisitTime:  //选择到店上门的时间
			// Parses "HH:MM - HH:MM" at fixed offsets: 0-2, 3-5, 8-10 and 11-13. For example,
			// "09:30 - 18:00" gives Hour1 9, Minute1 30→1, Hour2 18, Minute2 0. Without a ":", the
			// last values are reused, and they start at 0.
			String time = chooseVisitTime.getText().toString().trim();
			if(time != null && time.contains(":")){
				Hour1 = Integer.parseInt((String) time.subSequence(0, 2));
				Minute1 = Integer.parseInt((String) time.subSequence(3, 5));
				if(Minute1 == 30) 
					Minute1 = 1;
				Hour2 = Integer.parseInt((String) time.subSequence(8, 10));
				Minute2 = Integer.parseInt((String) time.subSequence(11, 13));
				if(Minute2 == 30)
					Minute2 = 1;
			}
				
			showReservationDailog();
			break;
			
		case R.id.visit_setting_VisitProject: //服务项目
			if(ContentUtils.serviceProjectList == null){
				getServieProject(1);  //1 表示查询完成后显示选择框
			}else{
				showDialog("服务范围", serviceProject , 1);  //1表示服务项目
			}
			
			break;
			
		case R.id.visit_setting_visitArea:    //服务区域
			if(areaList != null){
				showDialog("上门区域", serviceArea , 2);
			}else{
				 areaList = cityOper.findByCityCode(UserLoginState.getUserInfo().cityid);
				 showDialog("上门区域", serviceArea , 2);
			}
			break;
			
		case R.id.visit_setting_age:   //年龄段
			showAgeDialog("年龄段");
			break;
		}
	}
	
	
	
	// 时间选择Dialog
	private void showReservationDailog() {
		// Seven wheels: 1 and 3 choose hours, 2 and 4 choose half-hour slots, and 5 to 7 show
		// fixed separators.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_visit_setting_picktime, null);
		final TimeWheelView wheelView1 = (TimeWheelView) view.findViewById(R.id.dialog_wheel1Id);
		final TimeWheelView wheelView2 = (TimeWheelView) view.findViewById(R.id.dialog_wheel2Id);
		final TimeWheelView wheelView3 = (TimeWheelView) view.findViewById(R.id.dialog_wheel3Id);
		final TimeWheelView wheelView4 = (TimeWheelView) view.findViewById(R.id.dialog_wheel4Id);
		final TimeWheelView wheelView5 = (TimeWheelView) view.findViewById(R.id.dialog_wheel5Id);
		final TimeWheelView wheelView6 = (TimeWheelView) view.findViewById(R.id.dialog_wheel6Id);
		final TimeWheelView wheelView7 = (TimeWheelView) view.findViewById(R.id.dialog_wheel7Id);
		
		// The size passed to each adapter selects its labels in getValue: 24 gives 00-23, 2 gives
		// 00/30, 1 gives "--" and 11 gives ":".
		WheelAdapter wheelAdapter1 = new WheelAdapter(context , 24);  //小时
		WheelAdapter wheelAdapter2 = new WheelAdapter(context , 2);   //分钟
		WheelAdapter wheelAdapter3 = new WheelAdapter(context , 24);  //小时
		WheelAdapter wheelAdapter4 = new WheelAdapter(context , 2);   //分钟
		WheelAdapter wheelAdapter5 = new WheelAdapter(context , 1);   //--
		WheelAdapter wheelAdapter6 = new WheelAdapter(context ,11);   //:
		WheelAdapter wheelAdapter7 = new WheelAdapter(context ,11);   //:
		

		wheelView1.setViewAdapter(wheelAdapter1);
		wheelView2.setViewAdapter(wheelAdapter2);
		wheelView3.setViewAdapter(wheelAdapter3);
		wheelView4.setViewAdapter(wheelAdapter4);
		wheelView5.setViewAdapter(wheelAdapter5);
		wheelView6.setViewAdapter(wheelAdapter6);
		wheelView7.setViewAdapter(wheelAdapter7);
		
		// The wheels start at the last parsed or confirmed values.
		wheelView1.setCurrentItem(Hour1);
		wheelView2.setCurrentItem(Minute1);
		wheelView3.setCurrentItem(Hour2);
		wheelView4.setCurrentItem(Minute2);
		
		Button defindBtn = (Button) view.findViewById(R.id.dialog_pcikTime_defineId);
		Button cancelBtn = (Button) view.findViewById(R.id.dialog_pcikTime_cancelId);

		defindBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The wheel indices are the stored values: the hour index is the hour itself and
				// the minute index is 0 or 1.
				Hour1 = wheelView1.getCurrentItem();
				Minute1 = wheelView2.getCurrentItem();
				Hour2 = wheelView3.getCurrentItem();
				Minute2 = wheelView4.getCurrentItem();

				// Hours and minute slots are compared together, so 09:00 to 09:30 is accepted
				// while 09:30 to 09:30 is refused.
				if (Hour1 * 2 + Minute1 >= Hour2 * 2 + Minute2) {
					ToastUtil.showToast(context, "结束时间必须大于开始时间！");
				} else {
					// The dialog closes only for a valid range. Then the strings are built, for
					// example Hour1 9 and Minute1 1 give "09:30".
					PickTimeDiaglog.dismiss();
					
					hairStyleInfo.come_start_time = getValue(Hour1, 24) + ":" + getValue(Minute1, 2);
					hairStyleInfo.come_end_time = getValue(Hour2, 24) + ":" + getValue(Minute2, 2);
					
					chooseVisitTime.setText(hairStyleInfo.come_start_time + " - " + hairStyleInfo.come_end_time);
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PickTimeDiaglog.dismiss();
			}
		});
		
		if (view != null) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The listeners above are created before this field is assigned, but they run only
			// after it points to the dialog built here. A new dialog is built on every call.
			PickTimeDiaglog = new Dialog(context, R.style.dialog);
			PickTimeDiaglog.addContentView(view, params);
			PickTimeDiaglog.show();
		}
	}
	
	
	/**
	 * Turns a wheel index into its label according to the wheel size. For example, (7,24) gives
	 * "07", (13,24) gives "13", (1,2) gives "30" and (0,2) gives "00".
	 */
	private String getValue(int value, int total) {
		String time = "";
		if (total == 24) {
			if (value < 10) {
				time = "0" + value;
			} else {
				time = String.valueOf(value);
			}
		} else if (total == 1) {
			time = "--";
		} else if (total == 11) {
			time = ":";
		} else {
			if(value == 0)
				time = "00";
			else
				time = "30";   //30分钟  
		}
		return time;
	}
	
	
	
	/**
	 * @Description 时间选择Wheel
	 */
	private class WheelAdapter extends AbstractWheelTextAdapter {
		private String value = "";
		private int size;

		protected WheelAdapter(Context context , int size) {
			// Each item is inflated from wheel_item, and its text is set into the wheel_name view.
			super(context, R.layout.wheel_item, NO_RESOURCE);
			setItemTextResource(R.id.wheel_name);

			this.size = size;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			// Every wheel item gets a white background.
			view.setBackgroundColor(getResources().getColor(R.color.white));
			return view;
		}

		@Override
		public int getItemsCount() {
			// Size 11 shows a single ":" item. Keeping 11 rather than 1 lets getValue tell it
			// apart from the "--" wheel.
			if(size == 11)
				return 1;
			else
				return size;
		}

		@Override
		protected CharSequence getItemText(int index) {
			value = getValue(index, size);
			return value;
		}
	}
	
	
	
	/**
	 * Row 0 is a header and row n shows myServiceProjectList[n-1]. The count is size+1, so the
	 * header shows even when the list is empty.
	 */
	private class ProjectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return  myServiceProjectList.size() + 1;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			try {
				view = LayoutInflater.from(context).inflate(R.layout.yuyue_price_item, null);
				TextView name = (TextView) view.findViewById(R.id.yueyue_price_item_project);
				TextView price = (TextView) view.findViewById(R.id.yueyue_price_item_des);
				TextView time = (TextView) view.findViewById(R.id.yueyue_price_item_price);
				TextView dele = (TextView) view.findViewById(R.id.yueyue_price_item_deleBtnId);
				
				if (position == 0) {
					dele.setVisibility(View.GONE);
					
					// The header labels fill the same three TextViews that show name, price and
					// duration in the data rows.
					name.setText("项目");
					price.setText("价格(元/人)");
					time.setText("时长/(分钟)");
				} else {
					dele.setVisibility(View.VISIBLE);
					
					name.setText(myServiceProjectList.get(position - 1).project_name);
					time.setText(myServiceProjectList.get(position - 1).service_duration + "");
					price.setText(myServiceProjectList.get(position - 1).project_price + "");
				}
			
				// The listener is also set on the header, but its delete button is hidden there,
				// so position-1 is never -1 through a click.
				dele.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.showDialogs(context, "提示", "确定要删除该服务项目", new DialogCallBack() {
							@Override
							public void callBack() {
								// The id and index come from the position at bind time and are
								// passed to deleteProject.
								deleteProject(myServiceProjectList.get(position-1).id ,position - 1);
							}
						});
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
		
	}
	
	
	
	
	/**
	 * Backs three dialogs. Age mode is chosen by the TextView id; otherwise type 1 lists the
	 * catalogue and type 2 lists the areas.
	 */
	private class SelectAdapter extends BaseAdapter{
		TextView textView  ;
		int  type ;  //1： 表示服务项目   2:表示 表示上门区域
		
		public SelectAdapter(TextView textView  , int type){
			this.textView = textView ;
			this.type = type ;
		}
		
		@Override
		public int getCount() {
			// The age check comes first, so type does not matter for the age dialog.
			if(textView.getId() == R.id.visit_setting_age)
				return ages.length;
			
			if(type == 1 && ContentUtils.serviceProjectList != null ){
				return ContentUtils.serviceProjectList.size();
			}else if(type == 2 && areaList != null ){
				return areaList.size();
			}
			// Returns 0 when the chosen list has not been loaded.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null ;
			if(textView.getId() == R.id.visit_setting_age){
				view =  LayoutInflater.from(context).inflate(R.layout.item_visit_select_age_list, null);
				TextView ageTv = (TextView) view.findViewById(R.id.visit_setting_ageId);
				ageTv.setText(ages[position]);
			}else{
				view =  LayoutInflater.from(context).inflate(R.layout.item_visit_project, null);
				TextView projectName =  (TextView) view.findViewById(R.id.visit_project_projectNameId);
				TextView checkBox = (TextView) view.findViewById(R.id.visit_project_checkBoxId);
				
				if(type ==  1 ){
					projectName.setText(ContentUtils.serviceProjectList.get(position).project_name);
					// The selected state of the check-box TextView mirrors isSelect.
					if(ContentUtils.serviceProjectList.get(position).isSelect ==1){
						checkBox.setSelected(true);
					}else{
						checkBox.setSelected(false);
					}
				}else if(type == 2 ){
					projectName.setText(areaList.get(position).name);
					if(areaList.get(position).isSelect ==1){
						checkBox.setSelected(true);
					}else{
						checkBox.setSelected(false);
					}
				}
			}
			return view;
		}
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 11 from the add-project screen triggers a reload from the server, whatever
		// the request code.
		if(resultCode == 11){
			getServiceInfo();
		}
	}
	

	/**
	 * Time picker state: hours 0-23 and minute slots 0 (:00) or 1 (:30). They are set by parsing
	 * in onClick and by the confirm button.
	 */
	private int Hour1;
	private int Minute1;
	private int Hour2;
	private int Minute2;
	/**
	 * Holds the time dialog so its buttons can dismiss it.
	 */
	private Dialog PickTimeDiaglog;
}
