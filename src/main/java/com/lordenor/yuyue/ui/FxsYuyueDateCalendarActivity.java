/*
 * Month-grid picker for choosing several day numbers and returning them to the caller. onCreate
 * seeds selectDays from the "resDay" extra, initView finds the views and loads the current month
 * through getData, and event wires the buttons. The month buttons move ckCalendar and recompute
 * firstInWhere, endDay and dataList, which MyAdapter reads to lay out its cells; each day cell
 * toggles its number in selectDays and redraws. Confirm returns the list under "date" with result
 * code 1010.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class FxsYuyueDateCalendarActivity extends Activity implements View.OnClickListener {

    private GridView mGridView;// 日期网格
    private BaseAdapter myAdapter;// 适配器
    public Context context;
    private int selectedYear = 0;
    private int selectedMonth;// 当前日期月份
    private int today;// 当前日（如：2015-04-15，那么today=15）
    private int selectedDay;
    private int todayYear;
    private int todayMouth;

    TextView Top_Date = null;// 显示日历
    Button btn_pre_month = null;// 上一月
    Button btn_next_month = null;// 下一月

    private Calendar ckCalendar = Calendar.getInstance();// 使用默认时区和语言环境获得一个日历对象（当前日期）
    /**
     * Fixed snapshot of today read in getData; ckCalendar is the one that moves.
     */
    private Calendar tCalendar = Calendar.getInstance(TimeZone.getDefault());
    private int endDay;// 当月有多少天
    private int firstInWhere;// 从哪一格开始显示
    private List<Integer> dataList = new ArrayList<Integer>();// 显示数据集合
    /**
     * Chosen day numbers, 1-based and without a month, so a chosen day shows checked in every
     * month displayed.
     */
    private List<Integer> selectDays;
    private int select = -1;// 选择某一天

    private int RemainingDays;// 剩余天数
    private int index;
    private Button quedButton;
    private Button scanButton;
    /**
     * True while today's month is shown; gates the highlight of today's cell in getView.
     */
    public boolean isBenyue = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_main);

        selectDays = new ArrayList<Integer>();
        String resDay = getIntent().getStringExtra("resDay");

        if(!resDay.equals("")){
            // E.g. "3,,17" splits into "3", "", "17"; the empty piece is skipped and selectDays
            // becomes [3, 17].
            String[] days = resDay.split(",");
            for(int i = 0;i < days.length;i++){
                try {
                    if(days[i].equals("")){
                        continue;
                    }
                    // A non-integer piece throws here and is skipped, keeping the other days.
                    selectDays.add(Integer.parseInt(days[i]));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // event registers listeners on the views initView looks up, so it must run second.
        initView();
        event();
    }


    private void event() {
        quedButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        btn_pre_month.setOnClickListener(this);
        btn_next_month.setOnClickListener(this);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void initView() {
        context = this;
        Top_Date = (TextView) findViewById(R.id.Top_Date);
        btn_pre_month = (Button) findViewById(R.id.btn_pre_month);
        btn_next_month = (Button) findViewById(R.id.btn_next_month);
        quedButton = (Button) findViewById(R.id.calendar_queding);
        scanButton = (Button) findViewById(R.id.calendar_quxiao);

        mGridView = (GridView) findViewById(R.id.calendar_grdv);

        myAdapter = new MyAdapter();
        mGridView.setAdapter(myAdapter);

        getData();
    }

    /**
     * Appends 1..endDay to dataList without clearing it, so it suits only the single call from
     * initView.
     */
    private void getData() {
        // 今天
        endDay = CalendarUtils.getDefaultDay();// 得到当前月的天数
        firstInWhere = CalendarUtils.getFirstDayOfWeek();// 本月第一天是星期几
        for (int i = 1; i <= endDay; i++) {
            dataList.add(i);
        }
        selectedDay = tCalendar.get(Calendar.DAY_OF_MONTH);
        selectedYear = tCalendar.get(Calendar.YEAR);
        todayYear = tCalendar.get(Calendar.YEAR);
        selectedMonth = tCalendar.get(Calendar.MONTH) + 1;
        todayMouth = tCalendar.get(Calendar.MONTH) + 1;
        today = tCalendar.get(Calendar.DAY_OF_MONTH);
        RemainingDays = endDay - today;

        // 显示当前年月
        Top_Date.setText(selectedYear + "年" + selectedMonth + "月");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pre_month:
                preMouth();
                break;
            case R.id.btn_next_month:
                nextMouth();
                break;
            case R.id.calendar_layout:
                finish();
                break;
            case R.id.calendar_queding:
                // Nothing chosen still returns code 1010, with an empty "date".
                if(selectDays.isEmpty()){
                    Intent intent = new Intent();
                    intent.putExtra("date","");
                    this.setResult(1010, intent);
                    finish();
                }else{
                    // E.g. [17, 3] builds "17,3," and the substring drops the last comma, giving
                    // "17,3".
                    String resDays = "";
                    for (Integer select:selectDays) {
                        resDays = resDays + select + ",";
                    }
                    resDays = resDays.substring(0,resDays.length() - 1);

                    Intent intent = new Intent();
                    intent.putExtra("date",resDays);
                    this.setResult(1010, intent);
                    finish();
                }

                break;
            case R.id.calendar_quxiao:
                // No setResult here, so the caller receives RESULT_CANCELED.
                finish();
                break;
        }
    }

    private void preMouth() {
        // Stepped here, then overwritten from ckCalendar below.
        selectedMonth--;
        // ckCalendar still holds the shown month with a 0-based MONTH, while todayMouth is
        // 1-based, so both sides count months; this asks whether the month before the shown one is
        // today's. E.g. shown MONTH 3 and todayMouth 3 in the same year Y: Y*12+3-1 equals
        // Y*12+3-1.
        if (ckCalendar.get(Calendar.YEAR) * 12 + ckCalendar.get(Calendar.MONTH) - 1 == todayYear * 12 + todayMouth - 1) {
            isBenyue = true;
            selectedDay = today;
        }else{
            isBenyue = false;
            selectedDay = 0;
        }

        // The add clamps a day such as 31 to the target month's length, so the month is right even
        // though ckCalendar was left on a last day.
        ckCalendar.add(Calendar.MONTH, -1);
        ckCalendar.set(Calendar.DATE, 1);
        firstInWhere = ckCalendar.get(Calendar.DAY_OF_WEEK); // 得到某个月1号是星期？
        // roll changes only the day, so day 1 wraps to the month's last day, e.g. 29 in a 29-day
        // February, without leaving the month.
        ckCalendar.roll(Calendar.DATE, -1);

        endDay = ckCalendar.get(Calendar.DAY_OF_MONTH); // 得到某个月有多少天
        dataList.clear();
        for (int i = 1; i <= endDay; i++) {
            dataList.add(i);
        }

        selectedYear = ckCalendar.get(Calendar.YEAR);
        selectedMonth = ckCalendar.get(Calendar.MONTH) + 1;

        Top_Date.setText(selectedYear + "年" + selectedMonth + "月");

        notifyAdapter();
    }

    private void nextMouth() {
        selectedMonth++;
        // Same count as preMouth, but for the month after the shown one: shown MONTH 1 with
        // todayMouth 3 gives Y*12+1+1 equals Y*12+3-1.
        if (ckCalendar.get(Calendar.YEAR) * 12 + ckCalendar.get(Calendar.MONTH) + 1 == todayYear * 12 + todayMouth - 1) {
            isBenyue = true;
            selectedDay = today;
        }else{
            isBenyue = false;
            selectedDay = 0;
        }
        // 往下一个月移动
        ckCalendar.add(Calendar.MONTH, 1);
        // 设置为1号,当前日期既为本月第一天
        ckCalendar.set(Calendar.DATE, 1);
        // 得到第一天是星期几
        firstInWhere = ckCalendar.get(Calendar.DAY_OF_WEEK);
        // 滚动到本月最后一天
        ckCalendar.roll(Calendar.DATE, -1);
        // 得到当前月有多少天
        endDay = ckCalendar.get(Calendar.DAY_OF_MONTH);

        dataList.clear();
        for (int i = 1; i <= endDay; i++) {
            dataList.add(i);
        }

        selectedYear = ckCalendar.get(Calendar.YEAR);// 得到跳转到的年份
        selectedMonth = ckCalendar.get(Calendar.MONTH) + 1;// 得到跳转到的月份

        Top_Date.setText(selectedYear + "年" + selectedMonth + "月");

        notifyAdapter();
    }

    /**
     * Its 42 cells are six weeks of seven, enough for six leading blanks plus 31 days.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 直接返回42个格字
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
            try {
                v = LayoutInflater.from(context).inflate(R.layout.layout_calendar_item, null);
                RadioButton button = (RadioButton) v.findViewById(R.id.calendar_item_text);
                // ps is the 0-based day index, with firstInWhere as the DAY_OF_WEEK of the 1st (1
                // = Sunday) as preMouth and nextMouth set it: with firstInWhere 4, positions 0-2
                // stay blank and position 3 gives ps 0, day 1.
                int ps = position - firstInWhere + 1;

                button.setChecked(false);
                if(selectDays.size() > 0){
                    for (Integer select: selectDays) {
                        // selectDays is 1-based while ps is 0-based, hence the -1.
                        if(select - 1 == ps){
                            button.setChecked(true);
                        }
                    }
                }

                // Blank cells before the 1st or past endDay get no text and no listener.
                if (position < firstInWhere - 1 || ps >= endDay) {
                    button.setEnabled(false);
                } else {
                    // dataList holds 1..endDay, so this is ps + 1.
                    button.setText("" + dataList.get(ps));
                    button.setOnClickListener(new myOnClickListener(ps));
                    // Highlighted only in today's month, since the same number recurs in others.
                    if (dataList.get(ps) == today && isBenyue) {
                        button.setTextColor(getResources().getColor(R.color.user_title));
                    }

                }
            } catch (Exception e) {
            }
            return v;
        }

    }
    /**
     * Holds a cell's 0-based index and toggles that day in selectDays when the cell is clicked.
     */
    class myOnClickListener implements View.OnClickListener{

        private int id;
        public myOnClickListener(int id) {
            this.id=id;
        }

        @Override
        public void onClick(View v) {
            // Index 4 becomes day 5, the 1-based form selectDays holds.
            id++;
            if(!selectDays.contains(id)){
                selectDays.add(id);
            }else {
                // Integer.valueOf selects remove(Object), deleting the value; remove(int) would
                // delete by position.
                selectDays.remove(Integer.valueOf(id));
            }
            // Redraws every cell so checked states are rebuilt from selectDays.
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after each month change so cells are laid out from the new firstInWhere, endDay and
     * dataList.
     */
    private void notifyAdapter() {
        select = -1;
        myAdapter.notifyDataSetChanged();
    }

}
