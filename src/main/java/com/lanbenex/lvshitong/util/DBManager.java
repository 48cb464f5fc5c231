/*
 * Stores and reads back legal-party, agent, material, case-number and yh rows in a local SQLite
 * database through one writable handle opened in the constructor and kept in the db field. Batch
 * inserts run inside a transaction, while deletes and single inserts run directly. Queries walk a
 * Cursor into Dsr, Dlr, string or map objects and close the cursor before returning. The yh table
 * may be absent, so queryYh and deleteYhAll check it with tabIsExist and build it with createYh
 * before touching it. Every method depends on the handle being open, so closeDB must come last.
 */
package com.lanbenex.lvshitong.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanbenex.lvshitong.wlsa.Dlr;
import com.lanbenex.lvshitong.wlsa.Dsr;

import java.util.ArrayList;
import java.util.HashMap;

public class DBManager {
    private SQLiteHelper helper;
    /**
     * Opened writable once in the constructor and shared by all methods except tabIsExist, which
     * asks the helper for its own readable handle; nothing here may run after closeDB.
     */
    private SQLiteDatabase db;

    public DBManager(Context context) {
        //实例化SQLiteHelper
        helper = new SQLiteHelper(context);
        db = helper.getWritableDatabase();
    }


    /**
     * Inserts every party in the list with all seventeen data columns; an empty list commits a
     * transaction with no rows.
     */
    public void addDsr(ArrayList<Dsr> dsrList) {
        //采用事务操作
        db.beginTransaction();
        try {
            for (Dsr dsr : dsrList) {
                // Values bind by position to the column list, so the getter order must match it
                // exactly; _id is bound to null so the key comes from the table's own definition.
                db.execSQL("INSERT INTO dsr(_id,xh,lx,name,sfzh,csrq,lxdh,xb,gj,zzmm,ssdw,mz,yzbm,whcd,dz,fddbr,dbrzjzl,dbrzjhm) VALUES(null,?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)",
                        new Object[]{dsr.getXh(), dsr.getLx(), dsr.getName(), dsr.getSfzh(), dsr.getCsrq(), dsr.getLxdh(),dsr.getXb(),dsr.getGj(),
                        		dsr.getZzmm(),dsr.getSsdw(),dsr.getMz(),dsr.getYzbm(),dsr.getWhcd(),dsr.getDz(), dsr.getFddbr(), dsr.getDbrzjzl(),dsr.getDbrzjhm() });
            }
            // Reached only when every insert succeeded; if one throws, endTransaction rolls the
            // whole batch back, so a list is stored entirely or not at all.
            db.setTransactionSuccessful();
        } finally {
            //结束事务
            db.endTransaction();
        }
    }
    
    /**
     * Narrower insert for the same dsr table: sfzh, csrq, xb, gj, zzmm, mz, yzbm and whcd get no
     * value from this statement.
     */
    public void addDsrFr(ArrayList<Dsr> dsrList) {
        //采用事务操作
        db.beginTransaction();
        try {
            for (Dsr dsr : dsrList) {
                db.execSQL("INSERT INTO dsr(_id,xh,lx,name,lxdh,ssdw,dz,fddbr,dbrzjzl,dbrzjhm) VALUES(null,?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{dsr.getXh(), dsr.getLx(), dsr.getName(), dsr.getLxdh(), dsr.getSsdw(), dsr.getDz(), dsr.getFddbr(), dsr.getDbrzjzl(),dsr.getDbrzjhm() });
            }
            db.setTransactionSuccessful();
        } finally {
            //结束事务
            db.endTransaction();
        }
    }

    public void deleteDsrAll() {
        // Runs outside any transaction and empties dsr in one statement.
        db.execSQL("DELETE from dsr");
    }
    
    /*
     * 我方人员
     * */
    public ArrayList<Dsr> queryDsrYgAll() {
        ArrayList<Dsr> dsrList = new ArrayList<Dsr>();
        // Keeps only rows whose ssdw is "原告" or "申请人"; xh is not selected, so returned objects
        // never have it set.
        StringBuffer sb = new StringBuffer("SELECT _id,lx,name,sfzh,csrq,lxdh,xb,gj,zzmm,ssdw,mz,yzbm,whcd,dz,fddbr,dbrzjzl,dbrzjhm FROM dsr WHERE ssdw =  \"原告\" or ssdw = \"申请人\"");
        Cursor c = db.rawQuery(sb.toString(), null);
        while (c.moveToNext()) {
            Dsr dsr = new Dsr();
            // Columns are looked up by name, so reordering the SELECT list does not break the
            // mapping, but dropping a column here makes getColumnIndex return -1.
            dsr.setId(c.getInt(c.getColumnIndex("_id")));
            dsr.setLx(c.getString(c.getColumnIndex("lx")));
            dsr.setName(c.getString(c.getColumnIndex("name")));
            dsr.setSfzh(c.getString(c.getColumnIndex("sfzh")));
            dsr.setCsrq(c.getString(c.getColumnIndex("csrq")));
            dsr.setLxdh(c.getString(c.getColumnIndex("lxdh")));
            dsr.setXb(c.getString(c.getColumnIndex("xb")));
            dsr.setGj(c.getString(c.getColumnIndex("gj")));
            dsr.setZzmm(c.getString(c.getColumnIndex("zzmm")));
            dsr.setSsdw(c.getString(c.getColumnIndex("ssdw")));
            dsr.setMz(c.getString(c.getColumnIndex("mz")));
            dsr.setYzbm(c.getString(c.getColumnIndex("yzbm")));
            dsr.setWhcd(c.getString(c.getColumnIndex("whcd")));
            dsr.setDz(c.getString(c.getColumnIndex("dz")));
            dsr.setFddbr(c.getString(c.getColumnIndex("fddbr")));
            dsr.setDbrzjzl(c.getString(c.getColumnIndex("dbrzjzl")));
            dsr.setDbrzjhm(c.getString(c.getColumnIndex("dbrzjhm")));
            dsrList.add(dsr);
        }
        c.close();
        return dsrList;
    }
    
    /*
     * 对方人员
     * */
    public ArrayList<Dsr> queryDsrBgAll() {
        ArrayList<Dsr> dsrList = new ArrayList<Dsr>();
        // Same mapping as queryDsrYgAll, but for rows whose ssdw is "被告" or "被执行人"; xh again stays
        // unset.
        StringBuffer sb = new StringBuffer("SELECT _id,lx,name,sfzh,csrq,lxdh,xb,gj,zzmm,ssdw,mz,yzbm,whcd,dz,fddbr,dbrzjzl,dbrzjhm FROM dsr WHERE ssdw = \"被告\" or ssdw = \"被执行人\"");
        Cursor c = db.rawQuery(sb.toString(), null);
        while (c.moveToNext()) {
            Dsr dsr = new Dsr();
            dsr.setId(c.getInt(c.getColumnIndex("_id")));
            dsr.setLx(c.getString(c.getColumnIndex("lx")));
            dsr.setName(c.getString(c.getColumnIndex("name")));
            dsr.setSfzh(c.getString(c.getColumnIndex("sfzh")));
            dsr.setCsrq(c.getString(c.getColumnIndex("csrq")));
            dsr.setLxdh(c.getString(c.getColumnIndex("lxdh")));
            dsr.setXb(c.getString(c.getColumnIndex("xb")));
            dsr.setGj(c.getString(c.getColumnIndex("gj")));
            dsr.setZzmm(c.getString(c.getColumnIndex("zzmm")));
            dsr.setSsdw(c.getString(c.getColumnIndex("ssdw")));
            dsr.setMz(c.getString(c.getColumnIndex("mz")));
            dsr.setYzbm(c.getString(c.getColumnIndex("yzbm")));
            dsr.setWhcd(c.getString(c.getColumnIndex("whcd")));
            dsr.setDz(c.getString(c.getColumnIndex("dz")));
            dsr.setFddbr(c.getString(c.getColumnIndex("fddbr")));
            dsr.setDbrzjzl(c.getString(c.getColumnIndex("dbrzjzl")));
            dsr.setDbrzjhm(c.getString(c.getColumnIndex("dbrzjhm")));
            dsrList.add(dsr);
        }
        c.close();
        return dsrList;
    }
    
    
    
    
    public ArrayList<Dsr> queryDsrAll() {
        ArrayList<Dsr> dsrList = new ArrayList<Dsr>();
        // Unfiltered read of every dsr row and, unlike the two filtered queries, includes xh.
        StringBuffer sb = new StringBuffer("SELECT _id,xh,lx,name,sfzh,csrq,lxdh,xb,gj,zzmm,ssdw,mz,yzbm,whcd,dz,fddbr,dbrzjzl,dbrzjhm FROM dsr");
        Cursor c = db.rawQuery(sb.toString(), null);
        while (c.moveToNext()) {
            Dsr dsr = new Dsr();
            dsr.setId(c.getInt(c.getColumnIndex("_id")));
            dsr.setXh(c.getString(c.getColumnIndex("xh")));
            dsr.setLx(c.getString(c.getColumnIndex("lx")));
            dsr.setName(c.getString(c.getColumnIndex("name")));
            dsr.setSfzh(c.getString(c.getColumnIndex("sfzh")));
            dsr.setCsrq(c.getString(c.getColumnIndex("csrq")));
            dsr.setLxdh(c.getString(c.getColumnIndex("lxdh")));
            dsr.setXb(c.getString(c.getColumnIndex("xb")));
            dsr.setGj(c.getString(c.getColumnIndex("gj")));
            dsr.setZzmm(c.getString(c.getColumnIndex("zzmm")));
            dsr.setSsdw(c.getString(c.getColumnIndex("ssdw")));
            dsr.setMz(c.getString(c.getColumnIndex("mz")));
            dsr.setYzbm(c.getString(c.getColumnIndex("yzbm")));
            dsr.setWhcd(c.getString(c.getColumnIndex("whcd")));
            dsr.setDz(c.getString(c.getColumnIndex("dz")));
            dsr.setFddbr(c.getString(c.getColumnIndex("fddbr")));
            dsr.setDbrzjzl(c.getString(c.getColumnIndex("dbrzjzl")));
            dsr.setDbrzjhm(c.getString(c.getColumnIndex("dbrzjhm")));
            dsrList.add(dsr);
        }
        c.close();
        return dsrList;
    }

    /**
     * Returns only the name column in cursor order, keeping duplicates and null names.
     */
    public ArrayList<String> queryDsrNameAll() {
        ArrayList<String> dsrNameList = new ArrayList<String>();
        String sql = "SELECT name FROM dsr";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            dsrNameList.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        return dsrNameList;
    }
    
    public void addDlr(ArrayList<Dlr> dlrList) {
        //采用事务操作
        db.beginTransaction();
        try {
            for (Dlr dlr : dlrList) {
                // No column list is given, so the nine values fill the dlr columns after _id in
                // table order; the getter order must follow that schema.
                db.execSQL("INSERT INTO dlr VALUES(null,?,?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{dlr.getXh(),dlr.getLx(),dlr.getDldsr(),dlr.getSsdlrxm(),dlr.getDwmc(),dlr.getLxdh(),dlr.getZjzl(),dlr.getZjhm(),dlr.getDz()});
            }
            db.setTransactionSuccessful();
        } finally {
            //结束事务
            db.endTransaction();
        }
    }

    public void deleteDlrAll() {
        db.execSQL("DELETE from dlr");
    }
    
    public ArrayList<Dlr> queryDlrAll() {
        ArrayList<Dlr> dlrList = new ArrayList<Dlr>();
        StringBuffer sb = new StringBuffer("SELECT _id,xh,lx,dldsr,ssdlrxm,dwmc,lxdh,zjzl,zjhm,dz FROM dlr ");
        Cursor c = db.rawQuery(sb.toString(), null);
        while (c.moveToNext()) {
            Dlr dlr = new Dlr();
            dlr.setId(c.getInt(c.getColumnIndex("_id")));
            dlr.setXh(c.getString(c.getColumnIndex("xh")));
            dlr.setLx(c.getString(c.getColumnIndex("lx")));
            dlr.setDldsr(c.getString(c.getColumnIndex("dldsr")));
            dlr.setSsdlrxm(c.getString(c.getColumnIndex("ssdlrxm")));
            dlr.setDwmc(c.getString(c.getColumnIndex("dwmc")));
            dlr.setLxdh(c.getString(c.getColumnIndex("lxdh")));
            dlr.setZjzl(c.getString(c.getColumnIndex("zjzl")));
            dlr.setZjhm(c.getString(c.getColumnIndex("zjhm")));
            dlr.setDz(c.getString(c.getColumnIndex("dz")));
            dlrList.add(dlr);
        }
        c.close();
        return dlrList;
    }
    
    
    /*待填加的证据/材料*/
    
    public void addCl(ArrayList<HashMap<String, Object>> listData, String type) {
        //采用事务操作
        db.beginTransaction();
        try {
            // Type "21" writes to sscl and "51" to sacl; any other type inserts nothing but still
            // commits the empty transaction.
            for (int i = 0; i < listData.size(); i++) {
                if(type.equals("21")){
                    // Bound positionally as wjlx, wjmm, wjmc; queryClAll reads them back as lx,
                    // code, name into wjlx, wjmm, wjmc, so these positions must stay aligned with
                    // that column order.
                    db.execSQL("INSERT INTO sscl VALUES(null,?,?, ?)",
                            new Object[]{listData.get(i).get("wjlx"),listData.get(i).get("wjmm"),listData.get(i).get("wjmc")});
                }else if(type.equals("51")){
                    db.execSQL("INSERT INTO sacl VALUES(null,?,?,?)",
                            new Object[]{listData.get(i).get("wjlx"),listData.get(i).get("wjmm"),listData.get(i).get("wjmc")});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            //结束事务
            db.endTransaction();
        }
    }

    /**
     * Single-row variant of addCl, passing lx, code, name in the same positions and choosing the
     * table by the same "21"/"51" rule.
     */
    public void addClNecessary(String lx, String code, String name,String type) {
        //采用事务操作
        db.beginTransaction();
        try {
            if(type.equals("21")){
                db.execSQL("INSERT INTO sscl VALUES(null,?,?,?)",
                        new Object[]{lx,code,name});
            }else if(type.equals("51")){
                db.execSQL("INSERT INTO sacl VALUES(null,?,?,?)",
                        new Object[]{lx,code,name});
            }
            db.setTransactionSuccessful();
        } finally {
            //结束事务
            db.endTransaction();
        }
    }

    public void deleteClAll(String type) {
        // Clears sscl for "21" and sacl for "51"; any other type leaves both tables untouched.
        if(type.equals("21")){
            db.execSQL("DELETE from sscl");
        }else if(type.equals("51")){
            db.execSQL("DELETE from sacl");
        }

    }
    
    /**
     * Reverses the renaming done on insert: column lx becomes key wjlx, name becomes wjmc, code
     * becomes wjmm, so callers can feed the result straight back to addCl.
     */
    public ArrayList<HashMap<String, Object>> queryClAll(String type) {
        ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
        StringBuffer sb = new StringBuffer();
        if(type.equals("21")){
            sb = new StringBuffer("SELECT lx,code,name FROM sscl");
        }else if(type.equals("51")){
            sb = new StringBuffer("SELECT lx,code,name FROM sacl");
        }
        Cursor c = db.rawQuery(sb.toString(), null);
        while (c.moveToNext()) {
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("wjlx",c.getString(c.getColumnIndex("lx")));
        	map.put("wjmc",c.getString(c.getColumnIndex("name")));
        	map.put("wjmm",c.getString(c.getColumnIndex("code")));
        	listData.add(map);
        }
        c.close();
        return listData;
    }
    
    
    /**
     * 获得允许异议的案件
     * @return
     */
    public ArrayList<HashMap<String, String>> queryYyajAll() {
        // Each row becomes a map holding ajlsh and ajh; ajh is null for rows added through the
        // single-argument addYyaj.
        ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();
        StringBuffer sb = new StringBuffer("SELECT ajlsh,ajh FROM yyaj ");
        Cursor c = db.rawQuery(sb.toString(), null);
        while (c.moveToNext()) {
        	HashMap<String, String> map = new HashMap<String, String>();
        	map.put("ajlsh",c.getString(c.getColumnIndex("ajlsh")));
        	map.put("ajh",c.getString(c.getColumnIndex("ajh")));
        	dataList.add(map);
        }
        c.close();
        return dataList;
    }
    
    /**
     * Looks up the ajlsh for one ajh; if several rows match, the loop keeps the last one, and it
     * returns null when none match.
     */
    public String queryYyajLsh(String ajh) {
    	String lsh  = null;
        StringBuffer sb = new StringBuffer("SELECT ajlsh FROM yyaj where ajh = ? ");
        Cursor c = db.rawQuery(sb.toString(), new String[]{ajh});
        while (c.moveToNext()) {
        	lsh = c.getString(c.getColumnIndex("ajlsh"));
        }
        c.close();
        return lsh;
    }
    
    
    
    
    /**
     * 获得允许异议的案件 流水号
     * @return
     */
    public String queryYyajLshAll() {
    	// Joins every ajlsh with commas: rows "A" and "B" build "A,B," and the trailing comma is
    	// cut to give "A,B".
    	StringBuilder sb = new StringBuilder();
        String sql = "SELECT ajlsh FROM yyaj ";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            sb.append(c.getString(c.getColumnIndex("ajlsh"))).append(",");
        }
        // Guarded because an empty table leaves sb empty, where deleting length-1 would throw; the
        // result is then "".
        if(sb.length() != 0){
        	sb.deleteCharAt(sb.length() - 1);
        }
        // Writes the joined string to standard output on each call.
        System.out.println(sb);
        c.close();
        return sb.toString();
    }
   
    /**
     * Same rows as queryYyajLshAll but as a list, with no joining or printing.
     */
    public ArrayList<String> queryYyajLsh() {
    	ArrayList<String> list = new ArrayList<String>();
    	String sql = "SELECT ajlsh FROM yyaj ";
    	Cursor c = db.rawQuery(sql, null);
    	while (c.moveToNext()) {
    		list.add(c.getString(c.getColumnIndex("ajlsh")));
    	}
    	c.close();
    	return list;
    }
    
    
    public void addYyaj(String ajlsh)
    {
    	// Stores only ajlsh, so ajh stays null for this row.
    	db.execSQL("INSERT INTO yyaj(_id,ajlsh) VALUES(null,?)", new Object[]{ajlsh});
    }
    
    public void addYyaj(ArrayList<HashMap<String, Object>> dataList) {
        //采用事务操作
        db.beginTransaction();
        try {
            for (HashMap<String, Object> map : dataList) {
                // Reads keys ajlsh and ajh from each map; a missing key binds null instead of
                // failing.
                db.execSQL("INSERT INTO yyaj(_id,ajlsh,ajh) VALUES(null,?,?)",
                        new Object[]{map.get("ajlsh"),map.get("ajh")});
            }
            db.setTransactionSuccessful();
        } finally {
            //结束事务
            db.endTransaction();
        }
    }

    
    public void deleteYyajAll()
    {
    	// Empties yyaj directly, outside a transaction.
    	db.execSQL("DELETE from yyaj");	
    }
    
    
    /**
     * 删除表
     */
    public void dropYyajAll()
    {
    	// Removes the yh table itself, schema included; queryYh and deleteYhAll recreate it via
    	// createYh the next time they run.
    	db.execSQL("DROP TABLE IF EXISTS yh");
    }
    
    
    public void createYh()
    {
    	// IF NOT EXISTS makes this call harmless when yh is already present.
    	String createTableYh ="CREATE TABLE IF NOT EXISTS yh(_id INTEGER PRIMARY KEY AUTOINCREMENT, ajlsh VARCHAR,yhmc VARCHAR,yhxh VARCHAR)";
    	db.execSQL(createTableYh);
    }
    
    /**
     * 查询案件
     * @param ajlsh
     * @return
     */
    public HashMap<String, String> queryYh(String ajlsh) {
    	String sql = "";
	    // Creates yh first because querying a missing table raises an error.
	    if(!this.tabIsExist("yh")){
	    	this.createYh();
	    }
    	HashMap<String, String> map = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        sql = "SELECT yhmc,yhxh FROM yh where ajlsh = ? ";
        Cursor c = db.rawQuery(sql, new String[]{ajlsh});
        // With several rows for one ajlsh, later rows overwrite the map entries, so the last row
        // wins; no match returns an empty map, not null.
        while (c.moveToNext()) {
        	map.put("yhmc", c.getString(c.getColumnIndex("yhmc")));
        	map.put("yhxh", c.getString(c.getColumnIndex("yhxh")));
        }
        c.close();
        return map;
    }
    

    /**
     * 插入
     * @param dataList
     */
    public void addYh(ArrayList<HashMap<String, Object>> dataList) {
        //采用事务操作
        db.beginTransaction();
        try {
            for (HashMap<String, Object> map : dataList) {
                // Map keys sqrmc and sqrxh are stored into columns yhmc and yhxh, the names
                // queryYh returns.
                db.execSQL("INSERT INTO yh(_id,ajlsh,yhmc,yhxh) VALUES(null,?,?,?)",
                        new Object[]{map.get("ajlsh"),map.get("sqrmc"),map.get("sqrxh")});
            }
            db.setTransactionSuccessful();
        } finally {
            //结束事务
            db.endTransaction();
        }
    }
    
	/** 
     * 判断某张表是否存在 
     * @param tabName 数据表名称 
     * @return 
     */  
    public boolean tabIsExist(String tabName){  
        // Returns false for a null name, for a name with no table in sqlite_master, and for any
        // exception, which is swallowed.
        boolean result = false;  
        if(tabName == null){  
            return false;  
        }  
        try {
        	// Uses its own readable handle from the helper rather than the shared db field.
        	SQLiteDatabase db = helper.getReadableDatabase();
       //查询数据表总数  
       String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";  
       // The name is trimmed first, so " yh " matches table yh.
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
    
    /**
     * 清空yh表
     */
    public void deleteYhAll() {
    	// Ensures yh exists so the DELETE below cannot fail on a missing table.
    	if(!this.tabIsExist("yh")){
	    	this.createYh();
	    }
    	db.execSQL("DELETE from yh");
    }
    
    public void updateDB(){
    	// Calls the helper's upgrade hook directly on the shared handle with old version 1 and new
    	// version 2.
    	helper.onUpgrade(db, 1,2);
    }
    /**
     * 关闭数据库连接；
     * */
    public void closeDB(){
    	
    	// Closes the shared handle; every other method here uses db, so the manager cannot be
    	// reused afterwards.
    	db.close();
    }

    public void deleteWslaData(){
    	// Hands the shared handle to the helper together with the same 1 and 2 arguments used by
    	// updateDB.
    	helper.deleteWslaData(db, 1,2);
    }
}
