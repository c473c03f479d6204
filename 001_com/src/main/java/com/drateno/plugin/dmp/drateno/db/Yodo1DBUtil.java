/*
 * Opens the SQLite file Yodo1DB.db at version 1. When Android first creates that file, onCreate
 * makes one table named by the constructor argument, with a text column for each record field.
 * Because onCreate runs only once per database file, only the helper that first opens the file
 * creates a table. A helper made later with a different table name finds the file already present
 * and creates nothing.
 */
package com.drateno.plugin.dmp.drateno.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建
 */
public class Yodo1DBUtil extends SQLiteOpenHelper {

	//定义数据库名变量
	private static final String DATABASE_NAME = "Yodo1DB.db";

	//定义数据库版本号
	private static final int DATABASE_VERSION = 1;

	//定义数据表名
	private  String tableName;
	
	/**
	 * 指定表名时所用的构造函数
	 * @param context    上下文
	 * @param tableName  数据表名
	 */
	public Yodo1DBUtil(Context context, String tableName)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.tableName = tableName;
	}

	/**
	 * Leaves tableName null, so if this helper is the one that creates the file, the concatenated
	 * SQL reads "create table null(...)".
	 */
	public Yodo1DBUtil(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 重写数据库创建函数
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		this.createTable(db);
	}


	/**
	 * 重写数据库更新函数
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
						  int newVersion) 
	{
	}
	
	
	
	/**
	 * 创建数据表
	 * @param db   数据库
	 */
	private void createTable(SQLiteDatabase db)
	{
		// There is no primary key or constraint, so identical records are kept as separate rows.
		String sql = "create table " + tableName + "(" +
				"sessionid text," +
				"timestamp text," +
				"eventid text," +
				"event_data text," +
				"channel text," +
				"client_version text," +
				"event_type text," +
				"network text," +
				"device_id text," +
				"terminal text," +
				"bundle_id text," +
				"device_name text," +
				"phone_version text," +
				"os_version text," +
				"os text)";
		db.execSQL(sql);
	}


}
