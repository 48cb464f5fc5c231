/*
 * Reads and writes the configdata, xgajh and taili tables without holding a connection of its own.
 * Callers obtain a handle through getWDb or getRDb, pass it into each method, and release it with
 * closeDB. Batch inserts and the taili replace run in transactions, so each call commits fully or
 * rolls back.
 */
package com.lanbenex.lvshitong.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManager4Init {
    /**
     * Only used to open handles and check tables; no database reference is cached in this class.
     */
    private SQLiteHelper helper;

    public DBManager4Init(Context context) {
        helper = new SQLiteHelper(context);
    }
	/**
	 * Tags every row with the same fl value and passes fyjb through Util.trim before storing it.
	 */
	public void addConfigdata(List<Map<String,String>> datalist, String fl, SQLiteDatabase db) {
	       db.beginTransaction();
	       try {
	       	for (Map<String,String> map : datalist) {
	
	               db.execSQL("INSERT INTO configdata(_id, fl, mc, value, fyjb) VALUES(NULL, ?, ?, ?, ?)",
	                       new Object[]{fl, map.get("mc"), map.get("value"), Util.trim(map.get("fyjb"))});
	           }
	           db.setTransactionSuccessful();
	       } finally {
	           //结束事务
	           db.endTransaction();
	       }
	  }
	
	/**
	 * Returns one map per configdata row in category fl, with keys mc, value and fyjb; an unknown
	 * fl gives an empty list.
	 */
	public List<Map<String,String>> queryConfigdata(String fl, SQLiteDatabase db) {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	    String sql="SELECT mc, value, fyjb FROM configdata where fl = ? ";
	   Cursor c;
	   c = db.rawQuery(sql, new String[]{fl});
	   while (c.moveToNext()) {
	   	Map<String,String> map = new HashMap<String,String>();
	   	map.put("mc", c.getString(c.getColumnIndex("mc")));
	   	map.put("value", c.getString(c.getColumnIndex("value")));
	   	map.put("fyjb", c.getString(c.getColumnIndex("fyjb")));
	   	list.add(map);
	   }
	   c.close();
	   return list;
	}
	
	public String getFydcByFydm(String fydm, SQLiteDatabase db){
	   String sql="SELECT mc FROM configdata where fl = ? and value = ? ";
	   String fydc = "";
	   Cursor c;
	   // Looks under the fixed category "fydm" for the row whose value equals the given code and
	   // returns its mc, or "" when none matches; only the first match is used.
	   c = db.rawQuery(sql, new String[]{"fydm", fydm});
	   if (c.moveToNext()) {
	 	 fydc = c.getString(c.getColumnIndex("mc"));
	   }
	   c.close();
	   return fydc;
	}
	
	public void deleteConfigdata(SQLiteDatabase db) {
        db.execSQL("DELETE from configdata");
    }
	
	public void addXgajh(List<Map<String,String>> datalist, SQLiteDatabase db) {
       db.beginTransaction();
       try {
       	for (Map<String,String> map : datalist) {

            // dsrc and dldsrc go through Util.trim; lsh, ah and fydm are stored as given.
            db.execSQL("INSERT INTO xgajh(_id, lsh, ah, fydm, dsrc, dldsrc) VALUES(NULL, ?, ?, ?, ?, ?)",
                    new Object[]{map.get("lsh"), map.get("ah"), map.get("fydm"), Util.trim(map.get("dsrc")), Util.trim(map.get("dldsrc"))});
	        }
	        db.setTransactionSuccessful();
	       } finally {
	           //结束事务
	           db.endTransaction();
	       }
	   }
	
	public List<Map<String,String>> queryXgajh(SQLiteDatabase db) {
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	    String sql="SELECT lsh, ah, fydm, dsrc, dldsrc FROM xgajh";
	   Cursor c;
	   c = db.rawQuery(sql, null);
	   while (c.moveToNext()) {
	   	Map<String,String> map = new HashMap<String,String>();
	   	map.put("lsh", c.getString(c.getColumnIndex("lsh")));
	   	map.put("ah", c.getString(c.getColumnIndex("ah")));
	   	map.put("fydm", c.getString(c.getColumnIndex("fydm")));
	   	map.put("dsrc", c.getString(c.getColumnIndex("dsrc")));
	   	map.put("dldsrc", c.getString(c.getColumnIndex("dldsrc")));
	   	list.add(map);
	   }
	   c.close();
	   return list;
	}
	
	public void deleteXgajh(SQLiteDatabase db) {
       db.execSQL("DELETE from xgajh");
   }

	public void addTaili(String content, String date, String hour, String minute, String second, String sftx, SQLiteDatabase db) {
       db.beginTransaction();
       try {
           // Deleting any row for the same date and hour first, inside the same transaction, makes
           // this a replace, so each date and hour pair holds at most the one row written here.
           db.execSQL("DELETE from taili where date = ? and hour = ?", new String[]{date, hour});
           db.execSQL("INSERT INTO taili(_id, content, date, hour, minute, second, sftx) VALUES(NULL, ?, ?, ?, ?, ?, ?)",
        		   new Object[]{content, date, hour, minute, second, sftx});
           db.setTransactionSuccessful();
       } finally {
           //结束事务
           db.endTransaction();
       }
   }

	public Map<String,String> getTaili(String date, String hour, SQLiteDatabase db){
		Map<String, String> rtn = new HashMap<String, String>();
		String sql="SELECT content, sftx FROM taili where date = ? and hour = ?";
		Cursor c;
		c = db.rawQuery(sql, new String[]{date, hour});
		// Returns an empty map when nothing matches; otherwise date and hour are copied from the
		// arguments, not read from the row.
		if(c.moveToNext()){
			String content = c.getString(c.getColumnIndex("content"));
			String sftx = c.getString(c.getColumnIndex("sftx"));
			rtn.put("content", content);
			rtn.put("sftx", sftx);
			rtn.put("date", date);
			rtn.put("hour", hour);
		}
		c.close();
		return rtn;
	}
	
	/**
	 * Same check as DBManager.tabIsExist: null, no match or any swallowed exception yields false.
	 */
	public boolean tabIsExist(String tabName){  
        boolean result = false;  
        if(tabName == null){  
            return false;  
        }  
        try {
        	SQLiteDatabase db = helper.getReadableDatabase();
       //查询数据表总数  
       String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";  
       Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()}); 
       if(cursor.moveToNext()){  
           int count = cursor.getInt(0);  
           if(count>0){  
               result = true;  
           }  
        }  
       cursor.close();
       } catch (Exception e) {
      }  
       return result;  
      } 

	public void updateDB(SQLiteDatabase db){
		// Invokes the helper's upgrade hook on the caller's handle with versions 1 and 2.
		helper.onUpgrade(db, 1,2);
	}
	/**
	 * 获取可写db；
	 * */
	public SQLiteDatabase getWDb(){
		// Each call asks the helper for a handle; callers pass it to the methods above and release
		// it with closeDB.
		return helper.getWritableDatabase();
	}
	/**
	 * 获取db；
	 * */
	public SQLiteDatabase getRDb(){
		return helper.getReadableDatabase();
	}
	/**
	 * 关闭数据库连接；
	 * */
	public void closeDB(SQLiteDatabase db){
		
		// Closes whichever handle the caller passes in.
		db.close();
	}
}
