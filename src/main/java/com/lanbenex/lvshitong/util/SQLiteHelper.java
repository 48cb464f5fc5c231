/*
 * Creates and versions the app's local SQLite database file with ten tables whose columns are all
 * text apart from an autoincrement _id. SQLiteOpenHelper calls onCreate when the file is new and
 * onUpgrade when the stored version is below DATABASE_VERSION. onUpgrade drops nine tables and
 * rebuilds them through onCreate. deleteWslaData drops a smaller set the same way. Every CREATE
 * uses IF NOT EXISTS, so tables that were not dropped keep their rows and do not make onCreate
 * fail.
 */
package com.lanbenex.lvshitong.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "tdh.db";
	/**
	 * Raising this value makes SQLiteOpenHelper run onUpgrade on existing installs, which empties
	 * every table that onUpgrade drops.
	 */
	private static final int DATABASE_VERSION = 7;

	public SQLiteHelper(Context context) {
		// A null cursor factory means queries return the framework's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createTableDsr = "CREATE TABLE IF NOT EXISTS dsr("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "xh VARCHAR,"
				+ "lx VARCHAR,"
				+ "name VARCHAR, " 
				+ "sfzh VARCHAR, " 
				+ "csrq VARCHAR, "
				+ "lxdh VARCHAR, "
				+ "xb VARCHAR, " 
				+ "gj VARCHAR, " 
				+ "zzmm VARCHAR, " 
				+ "ssdw VARCHAR, "
				+ "mz VARCHAR, " 
				+ "yzbm VARCHAR, " 
				+ "whcd VARCHAR, " 
				+ "dz VARCHAR,"
				+ "fddbr VARCHAR,"
				+ "dbrzjzl VARCHAR,"
				+ "dbrzjhm VARCHAR"
				+ ")";
		db.execSQL(createTableDsr);

		String createTableDlr = "CREATE TABLE IF NOT EXISTS dlr(" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "xh VARCHAR, "
				+ "lx VARCHAR, "
				+ "dldsr VARCHAR, "
				+ "ssdlrxm VARCHAR, "
				+ "dwmc VARCHAR, "
				+ "lxdh VARCHAR, "
				+ "zjzl VARCHAR, "
				+ "zjhm VARCHAR, "
				+ "dz VARCHAR" 
				+ ")";
		db.execSQL(createTableDlr);

		String createTableSscl = "CREATE TABLE IF NOT EXISTS sscl(" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "lx VARCHAR," 
				+ "code VARCHAR, " 
				+ "name VARCHAR" 
				+ ")";
		db.execSQL(createTableSscl);

		String createTableSacl = "CREATE TABLE IF NOT EXISTS sacl(" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "lx VARCHAR," 
				+ "code VARCHAR, " 
				+ "name VARCHAR" 
				+ ")";
		db.execSQL(createTableSacl);
		
		String createTableYyaj = "CREATE TABLE IF NOT EXISTS yyaj("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ajlsh VARCHAR," 
				+ "ajh VARCHAR" 
				+ ")";
		db.execSQL(createTableYyaj);
		
		String createTableYh = "CREATE TABLE IF NOT EXISTS yh("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ajlsh VARCHAR," 
				+ "yhmc VARCHAR," 
				+ "yhxh VARCHAR"
				+ ")";
		db.execSQL(createTableYh);
		
		String createConfigdata = "CREATE TABLE IF NOT EXISTS configdata("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "fl VARCHAR, " 
				+ "mc VARCHAR, " 
				+ "value VARCHAR, " 
				+ "fyjb VARCHAR"
				+ ")";
		db.execSQL(createConfigdata);
		
		String xgajh = "CREATE TABLE IF NOT EXISTS xgajh("
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"lsh VARCHAR, "
				+"ah VARCHAR, "
				+"fydm VARCHAR, "
				+"dsrc VARCHAR, "
				+"dldsrc VARCHAR"
				+")";
		db.execSQL(xgajh);
		
		//消息数据表
		String msg = "CREATE TABLE IF NOT EXISTS msg ( "
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"msg_id VARCHAR NOT NULL, ";
		// The msg statement is built in pieces, so each piece must keep its trailing comma and the
		// last column must have none. Inserts without msg_id or title fail because of their NOT
		// NULL constraints.
		msg=msg+" fydm VARCHAR ,"
				+"app VARCHAR, "
				+"title VARCHAR NOT NULL, ";
		msg=msg+ " msg_type VARCHAR , "
				+"function VARCHAR , "
				+"msg_content VARCHAR , "
				+"sender VARCHAR ,";
		msg = msg+ " receiver VARCHAR , "
				+"send_time VARCHAR, "+
				"parms VARCHAR "+
				")";
		db.execSQL(msg);
		
		//待办事项
		 String taili = "CREATE TABLE IF NOT EXISTS taili ( "
				+"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"content VARCHAR, "
				+"date VARCHAR, "
				+"hour VARCHAR, "
				+"minute VARCHAR, "
				+"second VARCHAR, "
				+"sftx VARCHAR"
				+")";
		db.execSQL(taili);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// yyaj is not in this drop list, so its rows survive an upgrade, and IF NOT EXISTS lets
		// onCreate skip it.
		db.execSQL("DROP TABLE IF EXISTS dsr");
		db.execSQL("DROP TABLE IF EXISTS dlr");
		db.execSQL("DROP TABLE IF EXISTS sscl");
		db.execSQL("DROP TABLE IF EXISTS sacl");
		db.execSQL("DROP TABLE IF EXISTS yh");
		db.execSQL("DROP TABLE IF EXISTS configdata");
		db.execSQL("DROP TABLE IF EXISTS xgajh");
		db.execSQL("DROP TABLE IF EXISTS msg");
		db.execSQL("DROP TABLE IF EXISTS taili");
		// Rebuilds every dropped table empty; rows in them are not carried across versions.
		onCreate(db);
	}
	
	/**
	 * The version arguments are ignored. Only these five tables are emptied and recreated, and the
	 * caller must pass a writable database.
	 */
	public void deleteWslaData(SQLiteDatabase db,int oldVersion,int newVersion){
		db.execSQL("DROP TABLE IF EXISTS dsr");
		db.execSQL("DROP TABLE IF EXISTS dlr");
		db.execSQL("DROP TABLE IF EXISTS sscl");
		db.execSQL("DROP TABLE IF EXISTS sacl");
		db.execSQL("DROP TABLE IF EXISTS yh");
		onCreate(db);
	}
}
