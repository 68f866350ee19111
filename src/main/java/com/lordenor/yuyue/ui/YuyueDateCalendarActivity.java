/*
 * Shows a month grid where the user picks a date, and returns that date to the calling activity.
 * onCreate reads a per-day status array and a mode flag from the Intent, then chooses one of two
 * adapters and fills the grid with the current month. The previous and next buttons move
 * ckCalendar and rebuild dataList, endDay and firstInWhere, which both adapters read to lay out 42
 * cells. Tapping an enabled cell stores its position and day in select and selectedDay, then
 * redraws. The confirm button formats the selected year, month and day into a result Intent. In
 * booking mode only a window of seven days from today can be picked; in publish mode any day from
 * today on can be picked.
 */
package com.lordenor.yuyue.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class  YuyueDateCalendarActivity extends Activity implements View.OnClickListener {
	public Context context;
	private int endDay;// 该月天数
	private int firstInWhere;// 每个月的第一天 星期几
	private int selectedYear = 0;
	/**
	 * 1-based month shown in the grid (Calendar.MONTH + 1); todayMouth uses the same scale, so the
	 * adapters compare the two directly.
	 */
	private int selectedMonth;
	private int selectedDay;
	/**
	 * Counts the selectable cells drawn in booking mode since the last reset; the nth such cell
	 * reads workDayInfo[n], so the count must be zeroed before every redraw.
	 */
	private int index= 0;
	private int isRelease = 0; //0.预约  1.发布 
	
	TextView Top_Date = null;// 显示头部栏的时间
	private BaseAdapter myAdapter;
	Button btn_pre_month = null;
	Button btn_next_month = null;
	private GridView mGridView;
	private Button quedButton;
	private Button scanButton;
	private int todayYear;
	private int todayMouth;
	private int today;
	/**
	 * Days left after today in today's month, fixed at start: the 28th of a 30-day month gives 2.
	 * In booking mode it decides whether the next month opens at all.
	 */
	private int RemainingDays;//日历的剩余天数
	private int[] workDayInfo;//状态：  0：可約 1：休息 2：已滿
	// 日历
	private Calendar ckCalendar = Calendar.getInstance();// 日历控制
	private Calendar tCalendar = Calendar.getInstance(TimeZone.getDefault());// 今天
	private List<Integer> dataList = new ArrayList<Integer>();// 存放日期
	/**
	 * Grid position of the tapped cell, or -1 when no cell in the shown month has been tapped; the
	 * confirm check relies on -1.
	 */
	private int select = -1;
	/**
	 * True while the grid shows today's month; the adapters apply the day limits based on today
	 * only then.
	 */
	public boolean isBenyue = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_main);
		// May be null; each use in this class checks for null and for a non-empty array first.
		workDayInfo = getIntent().getIntArrayExtra("workDayInfo");
		isRelease = getIntent().getIntExtra("isRelease", 0);
		initView();
		event();
	}

	private void event() {
		quedButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		btn_pre_month.setOnClickListener(this);
		btn_next_month.setOnClickListener(this);
		// Left empty because a tap is handled by the listener that each enabled RadioButton gets
		// in getView.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
			}
		});
	}

	private void initView() {
		context = this;
		Top_Date = (TextView) this.findViewById(R.id.Top_Date);
		btn_pre_month = (Button) this.findViewById(R.id.btn_pre_month);
		btn_next_month = (Button) this.findViewById(R.id.btn_next_month);
		quedButton = (Button) this.findViewById(R.id.calendar_queding);
		scanButton = (Button) this.findViewById(R.id.calendar_quxiao);
		mGridView = (GridView) this.findViewById(R.id.calendar_grdv);
		// Any value other than 1, including the default 0, selects the booking adapter.
		if(isRelease!=1){
			myAdapter = new MyAdapter();
		}else{
			myAdapter = new ReleaseAdapter();
		}
		mGridView.setAdapter(myAdapter);
		getData();
	}

	/** 得到数据 获得当月的天数 */
	private void getData() {
		endDay = CalendarUtils.getDefaultDay();// 该月天数
		firstInWhere = CalendarUtils.getFirstDayOfWeek();// 本月第一天 星期几
		// Holds 1..endDay, so dataList.get(ps) is always ps + 1.
		for (int i = 1; i <= endDay; i++) {
			dataList.add(i);
		}
        selectedDay = tCalendar.get(Calendar.DATE); //选择的日子：当前天  
		selectedYear = tCalendar.get(Calendar.YEAR);
		todayYear = tCalendar.get(Calendar.YEAR);
		selectedMonth = tCalendar.get(Calendar.MONTH)+1;
		todayMouth = tCalendar.get(Calendar.MONTH)+1;
		today = tCalendar.get(Calendar.DATE);
		RemainingDays = endDay - today;
		Top_Date.setText(selectedYear + "年" + selectedMonth+"月");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre_month:// 上一个月
			preMouth();
			break;
		case R.id.btn_next_month:// 下一个月
			nextMouth();
			break;
		case R.id.calendar_layout: //选择其他区域，退出选择
			finish();
			break;
		case R.id.calendar_queding: //确定
			// A tapped cell is not needed while today is pre-selected, unless booking mode finds
			// today's status (workDayInfo[0]) is rest or full. After leaving today's month,
			// selectedDay is 0 until a cell is tapped.
			if(selectedDay != 0 && !(select == -1 && isRelease != 1 && workDayInfo != null && workDayInfo.length > 0 && (workDayInfo[0] == 1 || workDayInfo[0] == 2))){
				Intent intent = new Intent();
				String dateStr = selectedYear+"/"+selectedMonth+"/"+selectedDay;
				String week = CalendarUtils.getDateForWeek(dateStr);
				// Month and day are not zero-padded, so day 5 of month 3 gives "...-3-5", followed
				// by the weekday text from CalendarUtils.
				dateStr = dateStr.replace("/", "-")+week;
				intent.putExtra("date", dateStr);	
				// Result code 1010 carries the string in the "date" extra.
				setResult(1010,intent);
				finish();
			}else{
				Utils.showDialogs(this, "您还未选择日期");
			}
			
			break;
		case R.id.calendar_quxiao: //取消
			finish();
			break;
		default:
			break;
		}
	}

	private void preMouth() {
		// selectedMonth is overwritten from ckCalendar below, so the year rollover is taken from
		// the Calendar.
		selectedMonth--;
		// Checked before ckCalendar moves, hence the -1 offset. Leaving today's month sets
		// selectedDay to 0, so confirm then demands a tap.
		if(isTodayMonth(-1)){  //选择的是本月
			isBenyue = true;
			selectedDay = today;
		}else{
			isBenyue = false;
			selectedDay=0;
		}
		ckCalendar.add(Calendar.MONTH, -1);
		// Day 1 gives the weekday of the month's first cell. Rolling DATE back by one from day 1
		// wraps to the last day without changing the month: a leap-year February reaches 29, which
		// becomes endDay.
		ckCalendar.set(Calendar.DAY_OF_MONTH, 1);
		firstInWhere = ckCalendar.get(Calendar.DAY_OF_WEEK);
		ckCalendar.roll(Calendar.DATE, -1);
		endDay = ckCalendar.get(Calendar.DATE);
		dataList.clear();
		for (int i = 1; i <= endDay; i++) {
			dataList.add(i);// 重新设置上月的天数
		}
		selectedYear = ckCalendar.get(Calendar.YEAR);
		selectedMonth = ckCalendar.get(Calendar.MONTH)+1;
		Top_Date.setText(selectedYear + "年" + selectedMonth+"月");
		notifyAdapter();
	}
	private void nextMouth() {
		selectedMonth++;
		// Mirrors preMouth with the opposite offset.
		if(isTodayMonth(1)){
			isBenyue = true;
			selectedDay = today;
		}else{
			isBenyue = false;
			selectedDay=0;
		}
		ckCalendar.add(Calendar.MONTH, 1);
		ckCalendar.set(Calendar.DAY_OF_MONTH, 1);
		firstInWhere = ckCalendar.get(Calendar.DAY_OF_WEEK);
		ckCalendar.roll(Calendar.DATE, -1);
		endDay = ckCalendar.get(Calendar.DATE);
		dataList.clear();
		for (int i = 1; i <= endDay; i++) {
			dataList.add(i);// 重新设置下月的天数
		}
		selectedYear = ckCalendar.get(Calendar.YEAR);
		selectedMonth = ckCalendar.get(Calendar.MONTH)+1;
		Top_Date.setText(selectedYear + "年" + selectedMonth+"月");
		notifyAdapter();
	}
	
	private boolean isTodayMonth(int offset){
		// Works on a copy so that ckCalendar itself stays put.
		Calendar c = (Calendar) ckCalendar.clone();
		c.add(Calendar.MONTH, offset);
		return c.get(Calendar.YEAR) == todayYear && c.get(Calendar.MONTH) + 1 == todayMouth;
	}

	private void notifyAdapter(){
		// Both are reset so the new month starts with no tapped cell and the workDayInfo count
		// starts again at 0.
		index = 0;
		select = -1;
		myAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Six rows of seven cells hold any month; the cells beyond the last day are disabled.
			return 42;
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
			LayoutInflater ll = null;
			try {
			ll = LayoutInflater.from(context);
			v = ll.inflate(R.layout.layout_calendar_item, null);
			RadioButton button = (RadioButton) v
					.findViewById(R.id.calendar_item_text);
			TextView state = (TextView) v.findViewById(R.id.calendar_item_stateId);
			// firstInWhere - 1 leading cells stay blank: with firstInWhere 4, positions 0-2 are
			// disabled, and position 3 gives ps 0, which is day 1.
			int ps = position - firstInWhere + 1;
			if (select == position) {
				button.setChecked(true);
			} else {
				button.setChecked(false);
			}
			if (position < firstInWhere - 1 || ps >= endDay) {
				button.setEnabled(false);
			} else {
				button.setText(dataList.get(ps) + "");
				//如果选择的年大于或者等于当前年
				if(selectedYear >= todayYear){
					//如果 选择的月份大于或者等于当前月份
					if((selectedMonth >= todayMouth || (todayMouth == 12 && selectedMonth == 1 && selectedYear == todayYear + 1))&&(dataList.get(ps)>= today||!isBenyue)&&(dataList.get(ps)< (today+7)||!isBenyue)){
						//如果剩余天数大于一周的不可点击下个月
						if((RemainingDays<=7 || (selectedMonth == todayMouth && selectedYear == todayYear))){
							// Reached for days from today through today+6 in today's month, or for
							// any day of a later month when at most seven days remain. This check
							// then keeps only today's month and the next one, with December
							// wrapping to January of the next year.
							if((selectedMonth <= todayMouth+1 && selectedYear <=todayYear+1 && (selectedYear!=todayYear+1 || selectedMonth<=1))){
								//下个月只可选择从今天起一周以内的日期
								if((selectedMonth == todayMouth+1 || (todayMouth==12 && selectedYear == todayYear+1 && selectedMonth == 1)) && RemainingDays<= 7 && dataList.get(ps)>= 7-RemainingDays){
									// On the 28th of a 30-day month RemainingDays is 2, so next
									// month's days from 5 on are disabled and days 1-4 stay open;
									// with days 28-30 that makes seven days from today.
									button.setEnabled(false);
									button.setTextColor(getResources().getColor(R.color.normal_black_text));
								}else{
									// Each open cell gets its own listener carrying its grid
									// position.
									button.setOnClickListener(new myOnClickListener(position));
									if ((dataList.get(ps) == today)&&isBenyue) {
										if (button.isChecked()) {
											button.setTextColor(getResources().getColor(R.color.white));
										} else {
											button.setTextColor(getResources().getColor(R.color.user_title));
										}
									}
									// Only the first seven open cells take a status, in the order
									// they are drawn. Status 1 or 2 disables the cell even though
									// it already has a listener.
									if(workDayInfo!=null&&workDayInfo.length>0&&index < 7){
										switch (workDayInfo[index]) {
										case 1:
											state.setVisibility(View.VISIBLE);
											state.setText("休息");
											button.setEnabled(false);
											button.setTextColor(getResources().getColor(R.color.normal_black_text));
											break;
										case 2:
											state.setVisibility(View.VISIBLE);
											state.setText("已满");
											button.setEnabled(false);
											button.setTextColor(getResources().getColor(R.color.normal_black_text));
											break;
										default:
											break;
										}
									}
									index++;
								}
							}else{
								button.setEnabled(false);
								button.setTextColor(getResources().getColor(R.color.normal_black_text));
							}
						}else{
							button.setEnabled(false);
							button.setTextColor(getResources().getColor(R.color.time_text));
						}
						//超过了所选择年月，就不能操作（下个月）
					}else{
						button.setEnabled(false);
						button.setTextColor(getResources().getColor(R.color.time_text));
					}
					
				}else{
					button.setEnabled(false);
					button.setTextColor(getResources().getColor(R.color.time_text));
				}
			}
			} catch (Exception e) {
			}
			return v;
		}
	}
	
	/**
	 * Publish mode opens every day from today on with no upper limit, and it ignores workDayInfo.
	 */
	private class ReleaseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 42;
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
			LayoutInflater ll = null;
			try {
				ll = LayoutInflater.from(context);
				v = ll.inflate(R.layout.layout_calendar_item, null);
				RadioButton button = (RadioButton) v
						.findViewById(R.id.calendar_item_text);
				int ps = position - firstInWhere + 1;
				if (select == position) {
					button.setChecked(true);
				} else {
					button.setChecked(false);
				}
				if (position < firstInWhere - 1 || ps >= endDay) {
					button.setEnabled(false);
				} else {
					button.setText(dataList.get(ps) + "");
					//只可选择今天及以后的日期
					if(selectedYear >= todayYear&&(selectedYear != todayYear || selectedMonth >=todayMouth)&&(selectedYear != todayYear ||dataList.get(ps)>= today||!isBenyue)){
						// Reached for any later year, for any later month of this year, and for
						// today or later in today's month.
						button.setOnClickListener(new myOnClickListener(position));
						if ( (selectedYear == todayYear)&&(dataList.get(ps) == today)&&isBenyue) {
							if (button.isChecked()) {
								button.setTextColor(getResources().getColor(R.color.white));
							} else {
								button.setTextColor(getResources().getColor(R.color.user_title));
							}
						}
					}else{
						button.setEnabled(false);
						button.setTextColor(getResources().getColor(R.color.normal_black_text));
					}
				}
			} catch (Exception e) {
			}
			return v;
		}
	}
	class myOnClickListener implements View.OnClickListener{
		private int id;
		public myOnClickListener(int id) {
			this.id = id;
		}
		@Override
		public void onClick(View v) {
			select = id;
	    	// Uses the same position-to-day mapping as getView, so selectedDay becomes the tapped
	    	// day number.
	    	selectedDay = dataList.get(id - firstInWhere + 1);
	    	index = 0;
	    	// The redraw moves the checked state to the tapped cell; index is zeroed first, so the
	    	// statuses map from workDayInfo[0] again.
	    	myAdapter.notifyDataSetChanged();
		}
	}
}
