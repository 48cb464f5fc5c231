// Stand-in for the court's server (the real one can't be had): online filing, file review, opinions.
package courtstub;

import courtstub.CourtServer.Reply;
import courtstub.CourtServer.Req;
import courtstub.Seed.Rec;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.w3c.dom.Element;

/**
 * caseRegister4App (filing XML), CaseFiling_Ls, CaseFilingDetail_Ls, MarkApply_Ls/MarkList_Ls/MarkDetail_Ls
 * (网上阅卷), ViewApply_Ls/ViewList_Ls (意见建议). A filing record keeps the codes it was sent with and kids
 * dsr, dlr, cl; code lists used to show names (DSRLX, SSDW, XB, MZ, GJ, ZZMM, WHCD, ZJZL, BHLX, CLLX) are
 * {@code <config>} lists of the seed; an unknown code is shown as sent.
 */
final class FilingApi {
    private FilingApi() {}

    static void register(CourtServer s) {
        s.app("caseRegister4App", FilingApi::caseRegister);
        s.app("CaseFiling_Ls", FilingApi::filingList);
        s.app("CaseFilingDetail_Ls", FilingApi::filingDetail);
        s.app("MarkApply_Ls", FilingApi::markApply);
        s.app("MarkList_Ls", FilingApi::markList);
        s.app("MarkDetail_Ls", FilingApi::markDetail);
        s.app("ViewApply_Ls", FilingApi::viewApply);
        s.app("ViewList_Ls", FilingApi::viewList);
    }

    static final String[] PERSON = {"xh", "lx", "xm", "ssdw", "sfz", "csrq", "mz", "xb", "lxdh", "yzbm", "gj", "zzmm", "whcd", "dz", "fddbr", "dbrzjzl", "dbrzjhm"};
    static final String[] AGENT = {"xh", "lx", "dldsr", "xm", "dw", "lxdh", "zjzl", "zjhm", "dz"};

    private static String status(boolean ok, String msg) {
        return new Wire.Xml("result").t("status", ok ? "true" : "false").t("msg", msg).done();
    }

    /** One form field xml (plain XML, not Base64). Reply plain {@code <status>true|false</status><msg>..</msg>}. */
    static Reply caseRegister(Req q) {
        Element d;
        try {
            d = Wire.parseXml(q.raw("xml"));
        } catch (Exception e) {
            return Reply.xml(status(false, "立案数据格式不正确"));
        }
        Element lasq = first(d, "lasq"), dsr = first(d, "dsr"), dlr = first(d, "dlr");
        String ajlx = Wire.text(d, "ajlx"), slfy = Wire.text(d, "slfy"), sqr = lasq == null ? "" : Wire.text(lasq, "sqr");
        Rec who = q.db.account(sqr);
        String why = null;
        if (!ajlx.equals("21") && !ajlx.equals("51")) why = "未知的案件类型：" + ajlx;
        else if (slfy.isEmpty()) why = "请选择受理法院";
        else if (who == null) why = "申请人账号不存在";
        else if (Wire.text(lasq, "xm").isEmpty() || Wire.text(lasq, "sfz").isEmpty()) why = "请填写申请人姓名和身份证号";
        else if (Wire.text(lasq, "sjhm").isEmpty()) why = "请填写申请人手机号码";
        else if (dsr == null || Wire.children(dsr, "person").isEmpty()) why = "请填写当事人信息";
        if (why != null) return Reply.xml(status(false, why));
        Rec f = new Rec("lsh", "WSLA" + Wire.today().replace("-", "") + q.db.next("WSLA", 4).substring(4), "zt", "1", "ajlx", ajlx,
                "slfy", slfy, "sqay", Wire.text(d, "sqay"), "ayms", Wire.text(d, "ayms"), "sqr", sqr, "sqrxm", Wire.text(lasq, "xm"),
                "sfz", Wire.text(lasq, "sfz"), "sjhm", Wire.text(lasq, "sjhm"), "sdfs", Wire.text(lasq, "sdfs"), "lasf", Wire.text(lasq, "lasf"),
                "bdje", Wire.text(lasq, "bdje"), "sqrq", Wire.now(), "scrxm", "", "scrq", "", "scyjly", "");
        boolean plaintiff = false, defendant = false;
        for (Element p : Wire.children(dsr, "person")) {
            Rec r = new Rec();
            for (String k : PERSON) r.set(k, Wire.text(p, k));
            if (r.g("xm").isEmpty()) return Reply.xml(status(false, "当事人姓名不能为空"));
            plaintiff |= r.g("ssdw").endsWith("-1");
            defendant |= r.g("ssdw").endsWith("-2");
            f.kids("dsr").add(r);
        }
        if (!plaintiff || !defendant) return Reply.xml(status(false, ajlx.equals("21") ? "原告和被告均至少填写一人" : "申请人和被执行人均至少填写一人"));
        if (dlr != null)
            for (Element p : Wire.children(dlr, "person")) {
                Rec r = new Rec();
                for (String k : AGENT) r.set(k, Wire.text(p, k));
                f.kids("dlr").add(r);
            }
        Element cls = first(d, ajlx.equals("21") ? "sscl" : "zyxj");
        if (cls == null) cls = first(d, ajlx.equals("21") ? "zyxj" : "zxyj");
        if (cls == null) return Reply.xml(status(false, "请上传诉讼材料"));
        f.set("sy", Wire.text(cls, "sy"));
        for (Element cl : Wire.children(cls, "cl")) {
            String id = cl.getAttribute("id").trim();
            if (id.isEmpty()) continue;
            if (!q.db.files.containsKey(id)) return Reply.xml(status(false, "材料文件无效，请重新上传：" + cl.getAttribute("mc")));
            f.kids("cl").add(new Rec("lx", cl.getAttribute("lx"), "id", id, "mc", cl.getAttribute("mc")));
        }
        if (f.kids("cl").isEmpty()) return Reply.xml(status(false, "请上传诉讼材料"));
        q.db.list("filing").add(f);
        return Reply.xml(status(true, "提交立案申请成功，流水号：" + f.g("lsh")));
    }

    private static Element first(Element e, String tag) {
        org.w3c.dom.NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }

    static String ajlxName(String code) {
        return code.equals("21") ? "民事一审" : code.equals("51") ? "执行" : code;
    }

    static String partyList(Seed db, Rec f) {
        List<String> l = new ArrayList<>();
        for (Rec p : f.kids("dsr")) l.add(CasesApi.named(db, "SSDW", p.g("ssdw")) + ":" + p.g("xm"));
        return String.join(";", l);
    }

    /** xyyhdm zjhm position(offset) dsrc ajlb zt sqrqfw -> lajzcx rows (B64 attributes, display texts). */
    static Reply filingList(Req q) {
        String who = q.b("xyyhdm"), dsrc = q.b("dsrc"), ajlb = q.b("ajlb"), zt = q.b("zt"), range = q.b("sqrqfw");
        if (q.db.account(who) == null) return Reply.xml(Wire.codeMsg(false, "用户不存在"));
        List<Rec> rows = new ArrayList<>();
        for (Rec f : q.db.list("filing")) {
            if (!f.g("sqr").equals(who)) continue;
            if (!dsrc.isEmpty() && f.kids("dsr").stream().noneMatch(p -> p.g("xm").contains(dsrc))) continue;
            if (!ajlb.isEmpty() && !f.g("ajlx").equals(ajlb) && !ajlxName(f.g("ajlx")).equals(ajlb)) continue;
            if (!zt.isEmpty() && !f.g("zt").equals(zt)) continue;
            if (!CasesApi.inRange(Wire.day(f.g("sqrq")), range)) continue;
            rows.add(new Rec("lsh", f.g("lsh"), "zt", CasesApi.named(q.db, "WSLAZT", f.g("zt")), "ajlx", ajlxName(f.g("ajlx")),
                    "ayms", f.g("ayms"), "dsrc", partyList(q.db, f), "sqrxm", f.g("sqrxm"), "sqrq", f.g("sqrq"),
                    "scrxm", f.g("scrxm"), "scrq", f.g("scrq"), "scyjly", f.g("scyjly")));
        }
        rows.sort(Comparator.comparing((Rec r) -> r.g("sqrq")).reversed());
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size()));
        for (Rec r : Wire.page(rows, Wire.num(q.b("position"), 0), CasesApi.PAGE))
            x.row("lajzcx", r, "lsh", "zt", "ajlx", "ayms", "dsrc", "sqrxm", "sqrq", "scrxm", "scrq", "scyjly");
        return Reply.xml(x.done());
    }

    /** lsh -> data with one dsr/person per party, dlr per agent, scxx; every text B64 and shown as is. */
    static Reply filingDetail(Req q) {
        Rec f = q.db.find("filing", "lsh", q.b("lsh"));
        if (f == null) return Reply.xml(Wire.codeMsg(false, "立案申请不存在"));
        Seed db = q.db;
        Wire.Xml x = new Wire.Xml("result").b("code", "true").open("data")
                .b("ajlb", ajlxName(f.g("ajlx"))).b("slfy", db.courtName(f.g("slfy"))).b("ayms", f.g("ayms"));
        List<Rec> ps = f.kids("dsr");
        for (Rec p : ps) {
            boolean natural = CasesApi.named(db, "DSRLX", p.g("lx")).equals("自然人") || p.g("lx").equals("自然人")
                    || db.cfgName("DSRLX", p.g("lx")).isEmpty() && p.g("fddbr").isEmpty();
            x.open("dsr").open("person")
                    .b("lx", natural ? "自然人" : CasesApi.named(db, "DSRLX", p.g("lx"))).b("xm", p.g("xm"))
                    .b("ssdw", CasesApi.named(db, "SSDW", p.g("ssdw"))).b("sfz", p.g("sfz")).b("csrq", Wire.day(p.g("csrq")))
                    .b("mz", CasesApi.named(db, "MZ", p.g("mz"))).b("xb", CasesApi.named(db, "XB", p.g("xb")))
                    .b("lxdh", p.g("lxdh")).b("yzbm", p.g("yzbm")).b("gj", CasesApi.named(db, "GJ", p.g("gj")))
                    .b("zzmm", CasesApi.named(db, "ZZMM", p.g("zzmm"))).b("whcd", CasesApi.named(db, "WHCD", p.g("whcd")))
                    .b("dz", p.g("dz")).b("fddbr", p.g("fddbr")).b("dbrzjzl", CasesApi.named(db, "ZJZL", p.g("dbrzjzl")))
                    .b("dbrzjhm", p.g("dbrzjhm")).close().close();
        }
        for (Rec a : f.kids("dlr")) {
            String party = a.g("dldsr");
            for (Rec p : ps) if (p.g("xh").equals(party)) party = p.g("xm");
            x.open("dlr").b("lx", CasesApi.named(db, "BHLX", a.g("lx"))).b("dldsr", party).b("xm", a.g("xm")).b("dw", a.g("dw"))
                    .b("lxdh", a.g("lxdh")).b("zjzl", CasesApi.named(db, "ZJZL", a.g("zjzl"))).b("zjhm", a.g("zjhm")).b("dz", a.g("dz")).close();
        }
        x.open("scxx").b("zt", CasesApi.named(db, "WSLAZT", f.g("zt"))).b("sqrq", f.g("sqrq")).b("scrxm", f.g("scrxm"))
                .b("scrq", f.g("scrq")).b("scyjly", f.g("scyjly")).close();
        return Reply.xml(x.done());
    }

    // ---------------------------------------------------------------- file review (mark): zt 1 pending, 2 granted, 3 refused

    static final String[] MARK = {"lsh", "xh", "zt", "fydm", "ah", "ahdm", "sqrdm", "sqrxm", "sqnr", "mude", "sqrq", "scrq"};
    static final String[] MARK_DETAIL = {"lsh", "xh", "zt", "fydm", "ah", "ahdm", "sqrdm", "sqrxm", "sqnr", "mude", "sqrq", "scrq", "cbr"};

    /** ah lsh fydm xh sqnr mude sqrdm sqrxm sqrq czxx (01 apply, 03 revoke). Success: code true and no msg. The
     *  application time is the server's (the app's sqrq uses a 12-hour clock). */
    static Reply markApply(Req q) {
        String lsh = q.b("lsh"), who = q.b("sqrdm"), czxx = q.b("czxx");
        Rec c = q.db.caseOf(lsh);
        String why = CasesApi.refuse(q.db, c, who);
        if (why == null && czxx.equals("03")) {
            Rec r = q.db.find("mark", "lsh", lsh, "xh", q.b("xh"));
            if (r == null || !r.g("sqrdm").equals(who)) why = "阅卷申请不存在";
            else if (!r.g("zt").equals("1")) why = "已处理的申请不能撤销";
            else { q.db.list("mark").remove(r); return Reply.xml(new Wire.Xml("result").b("code", "true").done()); }
        }
        String sqnr = q.b("sqnr").replaceAll("^,+|,+$", "");
        if (why == null && sqnr.isEmpty()) why = "请选择申请阅卷的内容";
        if (why == null && q.b("mude").isEmpty()) why = "请填写阅卷目的";
        if (why != null) return Reply.xml(Wire.codeMsg(false, why));
        Rec r = new Rec("lsh", lsh, "xh", q.db.nextXh("mark", lsh), "zt", "1", "fydm", q.b("fydm").isEmpty() ? c.g("fydm") : q.b("fydm"),
                "ah", c.g("ah"), "ahdm", lsh, "sqrdm", who, "sqrxm", q.b("sqrxm"), "sqnr", sqnr, "mude", q.b("mude"),
                "sqrq", Wire.now(), "scrq", "");
        q.db.list("mark").add(r);
        q.db.caseLog(lsh, r.g("sqrxm") + "申请网上阅卷");
        return Reply.xml(new Wire.Xml("result").b("code", "true").done());
    }

    /** Codes in sqnr ("01,03") shown as names from DZJFL. */
    static String sqnrNames(Seed db, String sqnr) {
        List<String> l = new ArrayList<>();
        for (String s : sqnr.split(",")) if (!s.trim().isEmpty()) l.add(CasesApi.named(db, "DZJFL", s.trim()));
        return String.join(",", l);
    }

    static Rec shownMark(Seed db, Rec r) {
        Rec s = new Rec();
        s.putAll(r);
        s.set("sqnr", sqnrNames(db, r.g("sqnr")));
        return s;
    }

    static Reply markList(Req q) {
        String who = q.b("sqrdm");
        List<Rec> rows = q.db.where("mark", r -> r.g("sqrdm").equals(who));
        rows.sort(Comparator.comparing((Rec r) -> r.g("sqrq")).reversed());
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size()));
        for (Rec r : Wire.page(rows, Wire.num(q.b("position"), 0), CasesApi.PAGE)) x.row("markxx", shownMark(q.db, r), MARK);
        return Reply.xml(x.done());
    }

    /** lsh xh -> markxx (with the case's handler cbr) + cl id text: once granted, the case's documents in the requested categories (GetWs?LSH=lsh&amp;XH=id). */
    static Reply markDetail(Req q) {
        Rec r = q.db.find("mark", "lsh", q.b("lsh"), "xh", q.b("xh"));
        if (r == null) return Reply.xml(Wire.codeMsg(false, "阅卷申请不存在"));
        Rec c = q.db.caseOf(r.g("lsh"));
        Rec shown = shownMark(q.db, r);
        shown.set("cbr", c == null ? "" : c.g("cbr"));
        Wire.Xml x = new Wire.Xml("result").b("code", "true").row("markxx", shown, MARK_DETAIL);
        if (r.g("zt").equals("2") && c != null) {
            List<String> wanted = List.of(sqnrNames(q.db, r.g("sqnr")).split(","));
            for (Rec ws : c.kids("ws"))
                if (wanted.contains(ws.g("lb")) && q.db.files.containsKey(ws.g("file")))
                    x.row("cl", new Rec("id", ws.g("xh"), "text", ws.g("mc") + "." + ws.g("gs")), "id", "text");
        }
        return Reply.xml(x.done());
    }

    // ---------------------------------------------------------------- opinions (view): sfhf 1 replied, 0 waiting

    /** djr xm sfzhm lxfs lb fydm nr czxx. Success: code true and no msg. */
    static Reply viewApply(Req q) {
        Rec a = q.db.account(q.b("djr"));
        String why = a == null ? "用户不存在" : q.b("nr").isEmpty() ? "请填写意见建议内容" : q.b("fydm").isEmpty() ? "请选择提交法院" : null;
        if (why != null) return Reply.xml(Wire.codeMsg(false, why));
        Rec r = new Rec("lsh", "YJ" + Wire.today().replace("-", "") + q.db.next("YJ", 4).substring(2), "djr", a.g("xyyhdm"), "xm", q.b("xm"),
                "sfzhm", q.b("sfzhm"), "lxfs", q.b("lxfs"), "lb", q.b("lb"), "fydm", q.b("fydm"), "ah", "", "cbrxm", "",
                "nr", q.b("nr"), "sfhf", "0", "hfnr", "", "hfrq", "", "tjrq", Wire.now());
        q.db.list("view").add(r);
        return Reply.xml(new Wire.Xml("result").b("code", "true").done());
    }

    static Reply viewList(Req q) {
        String who = q.b("djr"), lb = q.b("lb");
        List<Rec> rows = q.db.where("view", r -> r.g("djr").equals(who) && (lb.isEmpty() || r.g("lb").equals(lb)));
        rows.sort(Comparator.comparing((Rec r) -> r.g("tjrq")).reversed());
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size()));
        for (Rec r : Wire.page(rows, Wire.num(q.b("position"), 0), CasesApi.PAGE))
            x.row("markxx", r, "lsh", "sfhf", "fydm", "sfzhm", "lxfs", "lb", "ah", "cbrxm", "nr", "hfnr", "hfrq");
        return Reply.xml(x.done());
    }
}
