/*
 * Shows the signed-in user's visit counts for one month at a time, with labels to step back
 * through months and forward only up to today's month. init reads today's year and month and
 * stores them twice: as the browsed month (currentYear/currentMonth) and as the upper bound
 * (nowYear/nowMonth). It then calls setDate, which renders the three date labels and first looks
 * up a locally stored VisitRecord keyed by user id and the centre label text. When no record is
 * stored, it asks the server, and the success callback fills the views and stores the record,
 * except for the current month. onClick moves the month fields, flags year rollovers through
 * yearChange and calls setDate again.
 */
package com.lordenor.visit.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.db.oper.VisitRecordOper;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.view.TextViewCircle;
import com.lordenor.visit.entity.VisitRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的上门-查询
 */
public class MyVisitQueryFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Month being browsed, 1 to 12, and its year; changed by onClick and read by the response
	 * callback to drop replies for a month the user has already left.
	 */
	private int currentYear, currentMonth;
	/**显示上一个月 */
	private TextView leftDateTv;
	/**显示下一个月 */
	private TextView rightDateTv;
	/**当前日期 */
	private TextView currentDateTv;
	/**当月上门总次数 */
	private TextView monthTotalCountTv;
	/**说明  */
	private TextView desTv;
	/**选中年份的标题  */
	private TextViewCircle queryYear;
	/**选中年份的总服务数 */
	private TextViewCircle yearTotalTv;
	/** 数据布局*/
	private View currentVisitLayout;
	/** 加载布局*/
	private View progressLayout;
	/**
	 * Set by onClick when a step crosses a year boundary; setDate clears it only on a local hit,
	 * where it also reloads the yearly total from the local store.
	 */
	boolean yearChange = false;
	/** 当前年月 */
	private int nowYear, nowMonth;

	private VisitRecordOper visitRecordOper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.visit_order_query_fragment, null);
		// Must exist before init runs, because init ends in setDate, which queries this store.
		visitRecordOper = new VisitRecordOper(context);
		init(v);
		event();
		return v;
	}
	
	/**
	 * 监听事件
	 */
	private void event() {
		leftDateTv.setOnClickListener(this);
		rightDateTv.setOnClickListener(this);
		currentDateTv.setOnClickListener(this);
	}
	@SuppressLint("SimpleDateFormat")
	private void init(View v) {
		leftDateTv = (TextView) v.findViewById(R.id.visit_order_query_leftDateId);
		rightDateTv = (TextView) v.findViewById(R.id.visit_order_query_rightDateId);
		currentDateTv = (TextView) v.findViewById(R.id.visit_order_query_currentDateId);
		monthTotalCountTv = (TextView) v.findViewById(R.id.visit_order_query_monthTotalCountId);
		desTv = (TextView) v.findViewById(R.id.visit_order_query_desId);
		queryYear = (TextViewCircle) v.findViewById(R.id.visit_order_query_yearId);
		yearTotalTv = (TextViewCircle) v.findViewById(R.id.visit_order_query_yearTotalCountId);
		
		currentVisitLayout = v.findViewById(R.id.visit_order_query_current_Layout);
		progressLayout = v.findViewById(R.id.visit_order_query_progressbar);
		
		currentVisitLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		// Date.getMonth is zero-based, so adding 1 gives 1 to 12; the year is taken by formatting
		// with "yyyy" instead.
		currentMonth = date.getMonth() + 1;
		currentYear = Integer.parseInt(sdf.format(date));
		// 保存当前时间
		nowYear = currentYear;
		nowMonth = currentMonth;
		
		setDate(currentMonth, currentYear);
	}

	/**
	 * 设置查询日期并加载该月数据
	 * @param currentMonth
	 * @param currentYear
	 */
	private void setDate(int currentMonth, int currentYear) {
		// Previous month with two digits, wrapping January to December: month 1 gives 0, so the
		// label is "12月"; month 4 gives "03月".
		if ((currentMonth - 1) <= 0) {
			leftDateTv.setText("12月");
		} else if ((currentMonth - 1) < 10) {
			leftDateTv.setText("0" + (currentMonth - 1) + "月");
		}else{
			leftDateTv.setText((currentMonth - 1) + "月");
		}
		// The right label is filled only when the browsed month is earlier than the current one,
		// and onClick treats an empty right label as "cannot go forward". With the current month
		// at 5, viewing month 5 of the same year leaves it empty; viewing month 12 of an earlier
		// year gives "01月".
		if(currentYear <= nowYear){
			if(currentYear == nowYear){
				if(currentMonth < nowMonth){
					if((currentMonth +1) > 12){
						rightDateTv.setText("01月");
					}else if ((currentMonth + 1) < 10) {
						rightDateTv.setText("0" + (currentMonth + 1) + "月");
					} else {
						rightDateTv.setText((currentMonth + 1) + "月");
					}
					
				}else{
					rightDateTv.setText("");
				}
			}else{
				if((currentMonth +1) > 12){
					rightDateTv.setText("01月");
				}else if ((currentMonth + 1) < 10) {
					rightDateTv.setText("0" + (currentMonth + 1) + "月");
				} else {
					rightDateTv.setText((currentMonth + 1) + "月");
				}
			}
		}else{
			rightDateTv.setText("");
		}
		// Produces text such as "…年03月". It is both the lookup key passed below and the monthDate
		// stored by the response callback, so the format has to match in both places.
		if(currentMonth < 10){
			currentDateTv.setText(currentYear + "年"+"0" + currentMonth+"月");
		}else{
			currentDateTv.setText(currentYear + "年"+currentMonth+"月");
		}
		// On a hit, the month count and description come straight from the stored record and no
		// request is made.
		VisitRecord visitRecord = visitRecordOper.queryVisitCountForDate(UserLoginState.getUserInfo().userid, currentDateTv.getText().toString());
		if(visitRecord == null){
			getHairStyleOrderBymonth(currentYear, currentMonth);
		}else{
			monthTotalCountTv.setText(new StringBuilder().append(visitRecord.count).toString());
			desTv.setText(visitRecord.des);
			if(yearChange){
				yearChange = false;
				int totalCount = visitRecordOper.queryTotalVisit(UserLoginState.getUserInfo().userid, currentYear);
				queryYear.setText(new StringBuilder().append(currentYear).append("年总服务数").toString());
				yearTotalTv.setText(new StringBuilder().append(totalCount).toString());
			}
		}
	}

	/**
	 * 按月查询上门订单
	 * @param year
	 * @param month
	 */
	private void getHairStyleOrderBymonth(final int year,final int month){
		// The server is asked by user id, year and 1-based month; the reply carries yeartotal,
		// monthtotal and encouraging keys.
		Map<String , Object> map = new HashMap<String , Object>();
		map.put("userServiceOrder.hairstyle_id" , UserLoginState.getUserInfo().userid);
		map.put("userServiceOrder.year", year);
		map.put("userServiceOrder.month", month);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity("getHairStyleOrderBymonth.do", map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {

			@Override
			public void onRequestPrepared() {
				currentVisitLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				currentVisitLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
				// year and month are the values captured for this request, while currentYear and
				// currentMonth are live. If the user stepped to another month before the reply
				// arrived, only the loading layout is reset.
				if (year != currentYear || month != currentMonth) {
					return;
				}
				String yearTotal = JsonUtil.getJsonValueByKey(result, "yeartotal");
				String monthtotal = JsonUtil.getJsonValueByKey(result, "monthtotal");
				String encouraging = JsonUtil.getJsonValueByKey(result, "encouraging");
				// A missing key leaves its view as it was and falls back to "0" or an empty
				// string, so the record below can still be built.
				if(yearTotal != null){
					queryYear.setText(new StringBuilder().append(year).append("年总服务数").toString());
					yearTotalTv.setText(yearTotal);
				}else{
					yearTotal = "0";
				}
				if(monthtotal != null){
					monthTotalCountTv.setText(monthtotal);
				}else{
					monthtotal = "0";
				}
				if(encouraging != null){
					desTv.setText(encouraging);
				}else{
					encouraging = "";
				}
				VisitRecord visitRecord = new VisitRecord();
				visitRecord.userid = UserLoginState.getUserInfo().userid;
				visitRecord.count = Integer.parseInt(monthtotal);
				visitRecord.totalCount = Integer.parseInt(yearTotal);
				visitRecord.yearDate = year;
				// After the staleness check above, the centre label still shows the requested
				// month, so this matches the key setDate looks up later.
				visitRecord.monthDate = currentDateTv.getText().toString();
				visitRecord.des = encouraging;
				// 当前月份的数据仍会变化，不做缓存
				if(nowMonth != month || nowYear != year){
					visitRecordOper.saveRecord(visitRecord);
				}
			}
			
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				currentVisitLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stepping back has no lower bound; going back from month 1 wraps to month 12 of the
		// previous year.
		case R.id.visit_order_query_leftDateId:
			currentMonth -= 1;
			if (currentMonth < 1) {
				currentMonth = 12;
				currentYear -= 1;
				yearChange = true;
			}
			setDate(currentMonth, currentYear);
			break;
		case R.id.visit_order_query_rightDateId:
			// An empty right label means the browsed month is the current month or later, so the
			// tap is ignored.
			if (!rightDateTv.getText().toString().equals("")) {
				currentMonth += 1;
				if (currentMonth > 12) {
					currentMonth = 1;
					currentYear += 1;
					yearChange = true;
				}
				setDate(currentMonth, currentYear);
			}
			break;
		// Tapping the centre date label has no effect.
		case R.id.visit_order_query_currentDateId:
			break;
		default:
			break;
		}
	}

}
