/*
 * Holds a case record as plain public fields with no behavior: top-level status, msg and username
 * strings, then a list of AnJian entries, each with its own string fields and five child lists of
 * nested record types.
 */
package com.lanbenex.lvshitong.wlsa;

import java.util.List;

public class Case {
    public String status;
    public String msg;
    public String username;

    public List<AnJian> anJians;

    /**
     * Every scalar value is a String, so nothing here parses or validates it; any conversion is up
     * to the code that reads these fields.
     */
    public static class AnJian {
        public String ah;
        public String fydm;
        public String larq;
        public String jarq;
        public String lsh;
        public String spz;
        public String sjy;
        public String sycx;
        public String jafs;
        public String ayms;
        public String ajslf;
        public String bdje;
        public String cbr;
        public String cbrdh;
        public String hycy1;
        public String hycy2;
        public String sarq;



        /**
         * Nothing here initializes the child lists, so each stays null until it is assigned.
         */
        public List<DangShiRen> dangShiRens;
        public List<QiXian> qiXians;
        public List<WenShu> wenShus;
        public List<DongTai> dongTais;
        public List<KaiTing> kaiTings;
    }

    public static class DangShiRen {
        public String ssdw;
        public String xh;
        public String xm;
        public String dz;
    }

    public static class QiXian {
        public String jsrq;
        public String bgyy;
        public String bglb;
        public String ksrq;
        public String fdsxts;
        public String kcts;
        public String ycts;
        public String xh;
    }

    public static class WenShu {
        public String clmc;
        public String clgs;
        public String xh;
        public String cllb;
    }

    public static class DongTai {
        public String qxz;
        public String zt;
        public String jsrq;
        public String dtms;
        public String hdid;
        public String ksrq;
        public String jmrq;
        public String xh;
    }

    public static class KaiTing {
        public String ftyt;
        public String kssj;
        public String ktrq;
        public String sfgk;
        public String ktft;
        public String xh;
    }

    /**
     * Category is a titled list of Item key/value pairs and sits apart from the AnJian tree.
     */
    public static class Category {
        public String title;
        public List<Item> content;

    }

    public static class Item {
        public String key;
        public String value;
    }

}
