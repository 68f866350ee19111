/*
 * Records visit counts per user: VisitRecord holds a row for each saved month entry with a count
 * and description, and VisitRecordYear holds one running total per user and year. saveRecord
 * inserts the month row, then updates or inserts the year total. IsHaveRecord and modifyRecord
 * reuse the shared database field, and saveRecord closes it once both steps are done.
 */
package com.lordenor.db.oper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lordenor.db.DBOpenHelper;
import com.lordenor.visit.entity.VisitRecord;

public class VisitRecordOper {
	private DBOpenHelper dbopen;
	private SQLiteDatabase database;
    long total = 0;
    long offset = 0;
    public VisitRecordOper(Context context) {
            dbopen = new DBOpenHelper(context);
    } 
    
    
    public VisitRecord queryVisitCountForDate(int userid,String monthDate){
    	database = this.dbopen.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from VisitRecord where userid=? and visitDate=?",
				new String[] { String.valueOf(userid),
						monthDate });
		// Returns null when no row matches; otherwise only the first row's count and description
		// are filled in.
		VisitRecord record = null;
		if (cursor.moveToNext()) {
			record = new VisitRecord();
			record.count=cursor.getInt(cursor.getColumnIndex("visitCount"));
			record.des = cursor.getString(cursor.getColumnIndex("des"));
		}
		cursor.close();
		database.close();
    	return record;
    }

    public int queryVisitTotalCount(int userid,int yearDate){
    	database = this.dbopen.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from VisitRecordYear where userid=? and visitYearDate=?",
				new String[] { String.valueOf(userid),
						String.valueOf(yearDate) });
		// -1 tells "no year row" apart from a stored total of 0; queryTotalVisit runs the same
		// query with the same default.
		int result = -1;
		if (cursor.moveToNext()) {
			result=cursor.getInt(cursor.getColumnIndex("totalCount"));
		}
		cursor.close();
		database.close();
    	return result;
    }
    
    
    public int queryTotalVisit(int userid,int yearDate)
    {
    	database = this.dbopen.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from VisitRecordYear where userid=? and visitYearDate=?",
				new String[] { String.valueOf(userid),
						String.valueOf(yearDate) });
		int result = -1;
		if (cursor.moveToNext()) {
			result = cursor.getInt(cursor.getColumnIndex("totalCount"));
		}
		cursor.close();
		database.close();
		return result;		
    }

	public void saveRecord(VisitRecord visitRecord) throws SQLException 
	{
		database = this.dbopen.getWritableDatabase();
		// The month row is inserted even if one with the same userid and visitDate exists, so
		// queryVisitCountForDate then reads whichever matching row comes first.
		database.execSQL("insert into VisitRecord(userid,visitDate,visitCount,des)values(?,?,?,?)",//插入数据库数据
			new Object[]{visitRecord.userid,visitRecord.monthDate,visitRecord.count,visitRecord.des});
		
		// IsHaveRecord uses the writable handle opened above, so this check has to follow the
		// getWritableDatabase call.
		if(this.IsHaveRecord(visitRecord.userid, visitRecord.yearDate))
 		{
			// modifyRecord replaces totalCount with the value carried in visitRecord rather than
			// adding to it, so the caller supplies the new total.
			this.modifyRecord(visitRecord);
 		}
		else
		{
			database.execSQL("insert into VisitRecordYear(userid,visitYearDate,totalCount)values(?,?,?)",//插入数据库数据
				new Object[]{visitRecord.userid,visitRecord.yearDate,visitRecord.totalCount});
		}
		database.close();
	}

	public boolean IsHaveRecord(int userid,int yearDate)
	{
		boolean isHaveRecord = false;
    	// Precondition: the database field must already hold an open handle, as saveRecord
    	// arranges; this method neither opens nor closes it.
    	Cursor cursor = database.rawQuery(
				"select * from VisitRecordYear where userid=? and visitYearDate=?",
				new String[] { String.valueOf(userid),
						String.valueOf(yearDate) });
		if (cursor.moveToNext()){
    		isHaveRecord=true;
    	}
    	cursor.close();
    	return isHaveRecord;
	}
	public void modifyRecord(VisitRecord visitRecord) throws SQLException{

		database = this.dbopen.getWritableDatabase();
	    // Leaves the handle open; when called from saveRecord, that method closes it afterwards.
	    database.execSQL("update VisitRecordYear set totalCount=? where userid=? and visitYearDate=?",
	    		new Object[]{visitRecord.totalCount,visitRecord.userid,visitRecord.yearDate});
	}
}
