/*
 * Plain holder for one bookable time slot of a hairstylist: its id, display start and end times,
 * reservation-format times, and combined id and time strings.
 */
package com.lordenor.visit.entity;

public class HairStyleTimePoint {
	//开始时间点的id
			public int id;
			//发型师的id
			public int huserid;
			//开始时间
			public String starttime;
			//结束时间
			public String endtime;
			//开始开始预约时间，在提交预约时，需要提交时间点的id,在列表中，显示的格式能和starttimeReserve对应
			public String starttimeReserve;
			//结束结束预约时间，在提交预约时，需要提交时间点的id,。在列表中，显示的格式能和endtimeReserve对应
			public String endtimeReserve;
			//该时间点的预约状态：0表示可预约，1表示已经预约了
			public String combId;
			public String combTime;
			
}
