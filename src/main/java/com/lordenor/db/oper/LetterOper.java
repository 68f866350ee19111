/*
 * Keeps letters in the local Letter table for one sender id, comeId, fixed at construction. The
 * constructor caches that sender's row count in total, and getScrollData uses total with the
 * offset field to page backwards from the newest rows, so its page math relies on total as counted
 * at construction. Each method opens the database through the helper, and all but delete close it
 * before returning.
 */
package com.lordenor.db.oper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordenor.db.DBOpenHelper;
import com.lordenor.model.Letter;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天数据库操作类
 */
public class LetterOper {
	private DBOpenHelper dbopen;
	private SQLiteDatabase database;
	long total = 0;
	long offset = 0;
	int comeId;
	public LetterOper(Context context,int comeId) {//获取聊天记录表
		dbopen = new DBOpenHelper(context);
		this.comeId = comeId;
		// total is read only here; letters saved later do not change it, so getScrollData pages
		// over the rows that existed at construction.
		if(total==0){
			total=this.getCount(comeId);
		}
	}
	/**
	 * 删除
	 * @param id
	 */
	public void delete(int id) {//删除
		database = this.dbopen.getReadableDatabase();
		// Deletes the row only when it also belongs to the comeId given to the constructor.
		database.execSQL("delete from Letter where id=? and comeId=?",
				new Object[]{String.valueOf(id),String.valueOf(comeId)});
	}
	/**
	 * 查询
	 * @param comeId
	 * @return
	 */
	public List<Letter> findById(int comeId) {
		// The parameter shadows the field, so any sender can be queried; all of that sender's rows
		// are returned, in an order the query leaves to SQLite, each built with an empty first
		// constructor argument.
		database = this.dbopen.getReadableDatabase();
		List<Letter> chat = new ArrayList<Letter>();
		Cursor cursor = database.rawQuery(
				"select * from Letter where comeId=?",
				new String[] { String.valueOf(comeId) });
		while (cursor.moveToNext()) {
			int comeId2=cursor.getInt(cursor.getColumnIndex("comeId"));
			int isImgContent = cursor.getInt(cursor.getColumnIndex("isImgContent"));
			int toId = cursor.getInt(cursor.getColumnIndex("toId"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int isOk = cursor.getInt(cursor.getColumnIndex("isOk"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String comeHeadUrl = cursor.getString(cursor.getColumnIndex("comeHeadUrl"));
			String contentImgUrl = cursor.getString(cursor.getColumnIndex("contentImgUrl"));
			Letter letter = new Letter("",id,content,toId,comeId2,comeHeadUrl,contentImgUrl,type,isImgContent,isOk);
			chat.add(letter);
		}
		cursor.close();
		database.close();
		return chat;
	}
	
	/**
	 * 查询
	 * @param currentPage
	 * @param pageSize 每次下载的条数
	 * @return
	 */
	public List<Letter> getScrollData(int currentPage, int pageSize) {
		database = this.dbopen.getReadableDatabase();
		// Keeps the offset left by the previous call; it sizes the last, partial page.
		long startResult = offset;
		if(total>pageSize){
			// With total 25 and pageSize 10, requested in order 1, 2, 3: page 1 gives offset 15
			// (rows 16 to 25), page 2 gives offset 5 (rows 6 to 15), and page 3 gives -5, so
			// offset becomes 0 and pageSize becomes the previous offset 5 (rows 1 to 5), with no
			// row repeated; a page 4 would get offset 0 and pageSize 0 and return nothing.
			offset=total-pageSize*currentPage;
			if(offset<0){
				offset=0;
				pageSize=(int)startResult;
			}
		}else{
			// When every row fits within one page, the read starts at the first row for this
			// sender.
			offset=0;
		}
			
		List<Letter> chat = new ArrayList<Letter>();
		Cursor cursor = database.rawQuery(
				"select * from Letter where comeId=? order by id asc limit ?,?",
				new String[] { String.valueOf(comeId), String.valueOf(offset),
						String.valueOf(pageSize) });
		while (cursor.moveToNext()) {
			int comeId2=cursor.getInt(cursor.getColumnIndex("comeId"));
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int isImgContent = cursor.getInt(cursor.getColumnIndex("isImgContent"));
			int toId = cursor.getInt(cursor.getColumnIndex("toId"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			int isOk = cursor.getInt(cursor.getColumnIndex("isOk"));
			String comeHeadUrl = cursor.getString(cursor.getColumnIndex("comeHeadUrl"));
			String contentImgUrl = cursor.getString(cursor.getColumnIndex("contentImgUrl"));
			Letter letter = new Letter("",id,content,toId,comeId2,comeHeadUrl,contentImgUrl,type,isImgContent,isOk);
			chat.add(letter);
		}
		cursor.close();
		database.close();
		return chat;
	}
	
	
	/**
	 * 保存
	 * 向数据库添加数据
	 * @param letter
	 * @return 新插入记录的id
	 */
	public int save(Letter letter) throws SQLException {
		database = this.dbopen.getWritableDatabase();
		database.execSQL("insert into Letter(toId,comeId,content,type,comeHeadUrl,contentImgUrl,isImgContent,isOk) values(?,?,?,?,?,?,?,?)",//插入数据库数据
			new Object[]{letter.getToId(),letter.getComeId(),letter.getContent(),letter.getType(),letter.getComeHeadUrl(),letter.getContentImgUrl(),letter.getIsImgContent(),letter.getIsOk()});
		// last_insert_rowid() belongs to the connection, so it must run on this handle before
		// close; selecting it "from Letter" yields the same value once per Letter row, and only
		// the first row is read.
		Cursor cursor=database.rawQuery("select last_insert_rowid() from Letter", null);
		int strid=-1;
	    if(cursor.moveToFirst())
	    {
	    	strid=cursor.getInt(0);
	    }
	    cursor.close();
	    database.close();
	    Log.i("LetterOper:", strid+"");
		return strid;
	}
	
	/**
	 * 总数
	 */
	public long getCount(int comeId) {
		database = this.dbopen.getReadableDatabase();
		Cursor cursor = database.rawQuery("select count(*) from Letter where comeId=?",
				new String[] { String.valueOf(comeId) });
		// count(*) returns one row even when the sender has no letters.
		cursor.moveToFirst();
		long result = cursor.getLong(0);
		cursor.close();
		database.close();
		return result;
	}
}
