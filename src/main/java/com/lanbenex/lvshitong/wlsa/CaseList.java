/*
 * Holds a msg string and data as a list of maps from String keys to Object values.
 */
package com.lanbenex.lvshitong.wlsa;

import java.util.ArrayList;
import java.util.HashMap;

public class CaseList {
    public String msg;
    public ArrayList<HashMap<String,Object>> data;
}
