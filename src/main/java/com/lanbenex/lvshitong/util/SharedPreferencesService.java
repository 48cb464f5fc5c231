/*
 * Gives read access to the app's private preferences file named "lvshitong". Every string getter
 * returns "" when its key is absent, and isReceiveMsg returns false. Nothing here writes; callers
 * edit the values through the SharedPreferences object returned by getSharedPreferences.
 */
package com.lanbenex.lvshitong.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesService {
	private SharedPreferences spf;
	
	public SharedPreferencesService(Context context){
		spf = context.getSharedPreferences("lvshitong", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the shared instance so callers can obtain an editor and store the keys that the
	 * getters read.
	 */
	public SharedPreferences getSharedPreferences() {
		return spf;
	}
	
	public String getXyyhdm() {
		return spf.getString("xyyhdm", "");
	}
	
	public String getZjhm() {
		return spf.getString("zjhm", "");
	}
	
	public String getYhkl() {
		return spf.getString("yhkl", "");
	}
	
	public String getYhxm() {
		return spf.getString("yhxm", "");
	}
	
	public String getDwmc() {
		return spf.getString("dwmc", "");
	}
	
	public String getEmail() {
		return spf.getString("email", "");
	}
	
	public String getYhdz() {
		return spf.getString("yhdz", "");
	}
	
	public String getXzqh() {
		return spf.getString("xzqh", "");
	}
	
	public String getYzbm() {
		return spf.getString("yzbm", "");
	}
	
	/**
	 * The stored key is "xinb", not a name matching the method.
	 */
	public String getYhxb() {
		return spf.getString("xinb", "");
	}
	
	public String getCsrq() {
		return spf.getString("csrq", "");
	}
	
	public String getZyzh() {
		return spf.getString("zyzh", "");
	}
	
	public String getYhsjh() {
		return spf.getString("yhsjh", "");
	}
	
	public boolean isReceiveMsg(){
		return spf.getBoolean("isReceiveMsg", false);
	}
	
	public String getToken(){
		return spf.getString("token", "");
	}
	
}
