/*
 * Shows a dialog for picking a time, in one of two modes that share one inflated layout. With a
 * list of work-time slots, showReservationDailog fills a wheel with start-end labels, and
 * confirming writes the chosen slot to the TextView and passes its index and label to the
 * callback. With hour bounds, showSettingTimeDailog shows an hour picker and a two-value minute
 * picker; onValueChange tracks the picks and confirming writes hour:minute. Both constructors run
 * init first, since the show methods and the buttons rely on its view.
 */
package com.lordenor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.yuyue.entity.HairStyleWorkTimeInfo;

import java.util.List;

import kankan.wheel.widget.TimeWheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 期望时间自定义选择器   
 */
public class PickTimeDialog implements View.OnClickListener ,NumberPicker.OnValueChangeListener {

	private Context context;
	private Dialog PickTimeDiaglog;//dialog
	private View view ;
	private TextView textView;//装载期望时间的textView
	private List<HairStyleWorkTimeInfo > data;//装载期望时间的list
	private TimeWheelView wheelView;
	
	private int Max;//最大小时
	private int Min;//最小小时
	/**
	 * Hour picked so far; the list constructor sets it to the last index of the list.
	 */
	private int def;//默认当前小时
	/**
	 * Minute text, either "00" or "30", updated from the second picker.
	 */
	private String def2 = "00";//默认当前分钟
	
	private PickTimeCallBack  pickTimeCallBack;//回调
	/**
	 * 自定义选择器
	 * @param context 
	 * @param textView 显示的textView
	 * @param Max 最大小时
	 * @param Min 最小小时
	 * @param def 默认当前小时
	 */
	public PickTimeDialog(Context context,TextView textView,int Max,int Min,int def) {
		super();
		this.def = def;
		this.Max = Max;
		this.Min = Min;
		this.context = context;
		this.textView = textView;
		init();
	}
	
	/**
	 * 期望时间(发型师工作时间)自定义选择器
	 * @param context
	 * @param textView 显示的textView
	 * @param data 设置的工作时间list
	 * @param pickTimeCallBack 时间选择器的回调
	 */
	public PickTimeDialog(Context context,TextView textView,List<HairStyleWorkTimeInfo> data,PickTimeCallBack pickTimeCallBack) {
		super();
		this.context = context;
		this.textView = textView;
		this.data = data;
		this.def = data.size()-1;
		this.pickTimeCallBack = pickTimeCallBack;
		init();
	}
	
	/**
	 * Inflates the layout once and wires both buttons to onClick; each show method then makes the
	 * wheel or the pickers in it visible.
	 */
	private void init(){
		view = LayoutInflater.from(context).inflate(R.layout.dialog_picktime,null);
		
		Button define = (Button) view.findViewById(R.id.dialog_pcikTime_defineId);
		Button cancel = (Button) view.findViewById(R.id.dialog_pcikTime_cancelId);
		define.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	/**
	 * 显示时间段滚轮选择器
	 */
	public void showReservationDailog(){
		// Needs a non-empty list, because the adapter takes its count and labels straight from it.
		if (data == null || data.isEmpty()) {
			ToastUtil.showToast(context, "参数错误");
			return ;
		}
		
		wheelView = (TimeWheelView) view.findViewById(R.id.dialog_wheelId);
		wheelView.setVisibility(View.VISIBLE);
		
		wheelView.setViewAdapter(new WheelAdapter(context));
		// Starts on the first slot, so confirming without scrolling returns index 0.
		wheelView.setCurrentItem(0);
		
		if (view!=null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// A new Dialog is built on each call, holding the same view.
			PickTimeDiaglog = new Dialog(context,R.style.dialog);
			PickTimeDiaglog.addContentView(view, params);
			PickTimeDiaglog.show();
		}
	}
	
	/**
	 * 显示时间选择器
	 */
	public void showSettingTimeDailog() {
		NumberPicker picker = (NumberPicker)view.findViewById(R.id.dialog_numberPicker);
		NumberPicker picker2 = (NumberPicker)view.findViewById(R.id.dialog_numberPicker2);
		picker.setVisibility(View.VISIBLE);
		picker2.setVisibility(View.VISIBLE);
		picker.setMaxValue(Max);
		picker.setMinValue(Min);
		
		picker.setValue(def);
		picker2.setValue(0);
		
		// Two values only, 29 and 30, which the formatter below shows as 00 and 30, giving
		// half-hour steps.
		picker2.setMaxValue(30);
		picker2.setMinValue(29);
		
		picker.setOnValueChangedListener(this);
		picker2.setOnValueChangedListener(this);
		
		picker.setFormatter(new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				// Pads single digits: 9 shows as 09.
				String aaaString = String.valueOf(value) ;
				if (value < 10) {
					aaaString  = "0"+aaaString;
				}
				return aaaString ;
			}
		});
		// 分钟只有两个值：29 显示为 00，30 显示为 30
		picker2.setFormatter(new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				String aaaString = String.valueOf(value) ;
				if (value == 29) {
					aaaString = "00";
				}else aaaString = "30";
				return aaaString ;
			}
		});
		
		if (view!=null) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			PickTimeDiaglog = new Dialog(context,R.style.dialog);
			PickTimeDiaglog.addContentView(view, params);
			PickTimeDiaglog.show();
		}
	}

	//numberPickListener
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.dialog_numberPicker:
			def = newVal;
			break;
		case R.id.dialog_numberPicker2:
			if (newVal == 29) {
				def2 = "00";
			}else def2 = "30";
		default:
			break;
		}
	}
	
	//listener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//确定
		case R.id.dialog_pcikTime_defineId:
			if (data == null || data.isEmpty()) {
				// Picker mode: hour 9 and minute "30" give the text 9:30, without the zero padding
				// the picker shows.
				textView.setText(def+":"+def2);
			}else {
				// List mode: the label comes from the current wheel slot, e.g. 10:30-11:00.
				textView.setText(data.get(wheelView.getCurrentItem()).starttime+"-"+data.get(wheelView.getCurrentItem()).endtime);
			}
			if (pickTimeCallBack != null) {
				// Receives the wheel index and the same start-end label as the TextView.
				pickTimeCallBack.PickCallBack(wheelView.getCurrentItem(),data.get(wheelView.getCurrentItem()).starttime+"-"+data.get(wheelView.getCurrentItem()).endtime) ;//回调
			}
			PickTimeDiaglog.dismiss();
			break;
		//取消
		case R.id.dialog_pcikTime_cancelId:
			PickTimeDiaglog.dismiss();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Renders each list slot in the wheel_item layout on a white background.
	 */
	private class WheelAdapter extends AbstractWheelTextAdapter{
		
		protected WheelAdapter(Context context) {
			super(context, R.layout.wheel_item,0);
			setItemTextResource(R.id.wheel_name);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			view.setBackgroundResource(android.R.color.white);
			return view;
		}

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// A slot missing either time gets no label.
			if (data.get(index).starttime != null && data.get(index).endtime != null) {
				return data.get(index).starttime+"-"+data.get(index).endtime;
			}
			return null;
		}
		
	}
	
	/**
	 * 当前选中的item下标(发型师选择预约时间)
	 * @return
	 */
	public int getChooseItem(){
		// Returns 0 when the wheel has never been shown.
		return wheelView != null  ? wheelView.getCurrentItem():0;
	}
	
	public interface PickTimeCallBack{
	   /**
		 * 时间选择器的回调
		 * @param position item的下标
		 * @param time 选择的时间 ==>10:30-11:00
		 */
		public void PickCallBack(int position ,String time);
	}
 
}
