/*
 * Defines the local SQLite schema for letters, chat messages, per-friend id markers and visit
 * counts, and rebuilds that schema when the version rises. Each Oper class creates one of these
 * helpers and opens the database through it. Android calls onCreate on the first open and
 * onUpgrade when the stored version is lower than the one passed to super.
 */
package com.lordenor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String name="chinahairshow";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops all five tables
	 * and every row in them before onCreate rebuilds them empty.
	 */
	private static final int version=1;
	public DBOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {//创建SQLite数据库表
		db.execSQL("create table Letter(id Integer primary key autoincrement,"+
		"toId Integer,comeId Integer,content varchar,type Integer,comeHeadUrl varchar,contentImgUrl varchar"
		+",isImgContent Integer,isOk Integer)");
		db.execSQL("create table Chat(id Integer primary key autoincrement,myid Integer,friendid Integer,totalid Integer,userid Integer,touserid Integer"
				+ ",content varchar,createtime varchar,isOk Integer)");
		db.execSQL("create table Chat2(id Integer primary key autoincrement,maxid Integer,myid Integer,friendid Integer)");
		db.execSQL("create table VisitRecord(id Integer primary key autoincrement,userid Integer,visitDate varchar,visitCount Integer,des varchar)");
		db.execSQL("create table VisitRecordYear(id Integer primary key autoincrement,userid Integer,visitYearDate Integer,totalCount Integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {//更新删除原数据库表，重新建立
		db.execSQL("DROP TABLE IF EXISTS Letter");
		db.execSQL("DROP TABLE IF EXISTS Chat");		
		db.execSQL("DROP TABLE IF EXISTS Chat2");
		db.execSQL("DROP TABLE IF EXISTS VisitRecord");
		db.execSQL("DROP TABLE IF EXISTS VisitRecordYear");
		this.onCreate(db);
	}
}
