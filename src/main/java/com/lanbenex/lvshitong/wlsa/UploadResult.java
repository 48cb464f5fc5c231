/*
 * A plain data holder with four public String fields and no behavior.
 */
package com.lanbenex.lvshitong.wlsa;

public class UploadResult {
    public String name;
    public String clgs;
    public String code;
    public String msg;
}
