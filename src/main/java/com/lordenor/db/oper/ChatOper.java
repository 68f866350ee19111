/*
 * Stores and reads chat messages between the logged-in user and one friend, plus a per-friend max
 * id kept in Chat2. Every query except getleaseCreatTime scopes its rows by the logged-in user's
 * id from UserLoginState as myid, so a user must be set before those calls; getCount and
 * getleaseCreatTime alone check for null. Each method opens the database through the helper into
 * the shared database field, and all but delete close it before returning.
 */
package com.lordenor.db.oper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lordenor.db.DBOpenHelper;
import com.lordenor.hairfriendcircle.entity.Info;
import com.lordenor.login.ui.UserLoginState;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天数据库操作类
 */
public class ChatOper {
	private DBOpenHelper dbopen;
	private SQLiteDatabase database;
	/**
	 * Holds the stored message count for the friend given to the two-argument constructor; later
	 * saves do not refresh it.
	 */
	long total = 0;
	long offset = 0;
	int touserid;
	public ChatOper(Context context) {//获取聊天记录表
		dbopen = new DBOpenHelper(context);
	}
	public ChatOper(Context context,int touserid) {//获取聊天记录表
		dbopen = new DBOpenHelper(context);
		this.touserid = touserid;
		if(total==0){
			total=this.getCount(touserid);
		}
	}
	/**
	 * 删除
	 * @param id
	 */
	public void delete(int id) {//删除
		database = this.dbopen.getReadableDatabase();
		// Matches on the touserid column, so a row is removed only if its touserid equals the
		// value given to the constructor; with the one-argument constructor that value is 0.
		database.execSQL("delete from Chat where id=?  and touserid=?",
				new Object[]{String.valueOf(id),String.valueOf(touserid)});
	}

	public int getMaxId(int friendid){
		database = this.dbopen.getReadableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from Chat2 where myid=? and friendid=?",
				new String[] { String.valueOf(UserLoginState.getUserInfo().userid),
						String.valueOf(friendid) });
		// Stays 0 when no Chat2 row exists for this user and friend pair.
		int maxId = 0;
    	if (cursor.moveToNext()) {
    		 maxId = cursor.getInt(cursor.getColumnIndex("maxid"));
    	}
		cursor.close();
		database.close();
		return maxId;
	}
	/**
	 * 保存
	 * @param Maxid
	 * @param friendid 好友的id
	 * @throws SQLException
	 */
	public void saveMaxId(int Maxid,int friendid) throws SQLException {
		database = this.dbopen.getWritableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from Chat2 where myid=? and friendid=?",
				new String[] { String.valueOf(UserLoginState.getUserInfo().userid),
						String.valueOf(friendid) });
		// Updates the pair's row if one exists and inserts otherwise, so writes through this
		// method keep one Chat2 row per myid and friendid pair.
		if (cursor.moveToNext()) {
		    database.execSQL("update Chat2 set maxid=? where myid=? and friendid=?",
					new Object[]{Maxid,UserLoginState.getUserInfo().userid,friendid});
		}else{

			database.execSQL("insert into Chat2(maxid,myid,friendid) values(?,?,?)",//插入数据库数据
					new Object[]{Maxid,UserLoginState.getUserInfo().userid,friendid});
		}
		cursor.close();
		database.close();
	
	}
	
	public List<Info> getScrollData(int touserid, int star,int end) {
		database = this.dbopen.getReadableDatabase();
		List<Info> chat = new ArrayList<Info>();
		// star is the number of rows skipped and end is the LIMIT count, so star 20 with end 10
		// returns the 21st to 30th matching rows; the query sets no ORDER BY, so SQLite decides
		// their order.
		Cursor cursor = database.rawQuery(
				"select * from Chat where myid=? and friendid=? limit ?,?",
				new String[] { String.valueOf(UserLoginState.getUserInfo().userid),
						String.valueOf(touserid),String.valueOf(star),String.valueOf(end) });
		while (cursor.moveToNext()) {			
			Info letter = new Info();
			letter.id = cursor.getInt(cursor.getColumnIndex("id"));
			letter.userid = cursor.getInt(cursor.getColumnIndex("userid"));
			letter.touserid = cursor.getInt(cursor.getColumnIndex("touserid"));
			letter.content = cursor.getString(cursor.getColumnIndex("content"));
			letter.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
			letter.isOk = cursor.getInt(cursor.getColumnIndex("isOk"));
			chat.add(letter);
		}
		cursor.close();
		database.close();
		return chat;
	}
	/**
	 * 保存
	 * @param friendid 好友的id
	 * @param letter
	 * @throws SQLException
	 */
	public void save(int friendid, Info letter)
			throws SQLException {
		database = this.dbopen.getWritableDatabase();
		Cursor cursor = database.rawQuery(
				"select * from Chat where myid=? and friendid=? and totalid=?",
				new String[] { String.valueOf(UserLoginState.getUserInfo().userid),
						String.valueOf(friendid),String.valueOf(letter.id) });
		// letter.id is stored as totalid and acts as the duplicate key: a message whose id is
		// already saved for this pair is skipped, so saving the same list twice adds nothing.
		if (!cursor.moveToNext()) {
			database.execSQL("insert into Chat(myid,friendid,totalid,userid,touserid,content,createtime,isOk) values(?,?,?,?,?,?,?,?)",//插入数据库数据
				new Object[]{UserLoginState.getUserInfo().userid,friendid,letter.id,letter.userid,letter.touserid,letter.content,letter.createtime,letter.isOk});
		}
		cursor.close();
		database.close();

	}

	public int getCount(int friendid) {
		int result=0;
		// With no logged-in user the database is not opened and 0 is returned.
		if(UserLoginState.getUserInfo()!=null){
			database = this.dbopen.getReadableDatabase();
			Cursor cursor = database.rawQuery(
					"select count(*) from Chat where myid=? and friendid=?",
					new String[] { String.valueOf(UserLoginState.getUserInfo().userid),
						String.valueOf(friendid) });
			
			// count(*) always yields exactly one row, so moveToFirst succeeds even when the count
			// is 0.
			cursor.moveToFirst();
			result = cursor.getInt(0);

			cursor.close();
			database.close();
		}
		return result;
	}

	public String getleaseCreatTime(int friendid,int leaseCount) {
		String result="";
		if(UserLoginState.getUserInfo()!=null){
			database = this.dbopen.getReadableDatabase();
			Cursor cursor = database.rawQuery(
					"select * from Chat where friendid=? and id=?",
					new String[] { String.valueOf(friendid),String.valueOf(leaseCount) });
			
			if (cursor.moveToNext()) {			
				result = cursor.getString(cursor
						.getColumnIndex("createtime"));	
			}
			cursor.close();
			database.close();
		}
		return result;
	}
	
}
