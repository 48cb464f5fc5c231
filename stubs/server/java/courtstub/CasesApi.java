// Stand-in for the court's server (the real one can't be had): my cases and the applications on them.
package courtstub;

import courtstub.CourtServer.Reply;
import courtstub.CourtServer.Req;
import courtstub.Seed.Rec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import org.w3c.dom.Element;

/**
 * AgencyCaseList_Ls, DetailAnjian_Ls, KaitingNotice_Ls, DelayApply*, Appeal*, PartyQuery_Ls, Bq*, Research*,
 * Yydj/Yylb/Yymx (contact the judge), Szdj/Szlb/Szmx (agent's statement, law-application report, evidence).
 * A case (seed {@code <case>}) has: lsh ah fydm fy ayms ajzt sarq larq labd cbr spz sjy hycy sycx slf jafs jarq
 * ls (lawyer ids), and kids party(xh name role dz dl) dt(ms) kt(xh ktrq kssj jssj ft ftyt fbrq)
 * qx(lb fdts ycts kcts ksrq jsrq) ws(xh lb mc gs file sd) rz(rq shix).
 */
final class CasesApi {
    private CasesApi() {}

    static final int PAGE = 10;

    static void register(CourtServer s) {
        s.app("AgencyCaseList_Ls", CasesApi::caseList);
        s.app("DetailAnjian_Ls", CasesApi::caseDetail);
        s.app("KaitingNotice_Ls", CasesApi::hearingNotices);
        s.app("DelayApply_Ls", CasesApi::delayApply);
        s.app("DelayApplyList_Ls", CasesApi::delayList);
        s.app("AppealApply_Ls", CasesApi::appealApply);
        s.app("AppealList_Ls", CasesApi::appealList);
        s.app("AppealDetail_Ls", CasesApi::appealDetail);
        s.app("PartyQuery_Ls", CasesApi::parties);
        s.app("BqApply_Ls", q -> apply(q, "bq"));
        s.app("BqList_Ls", q -> applyList(q, "bq"));
        s.app("BqDetail_Ls", q -> applyDetail(q, "bq"));
        s.app("ResearchApply_Ls", q -> apply(q, "dcl"));
        s.app("ResearchList_Ls", q -> applyList(q, "dcl"));
        s.app("ResearchDetail_Ls", q -> applyDetail(q, "dcl"));
        s.app("Yydj_Ls", CasesApi::yyApply);
        s.app("Yylb_Ls", CasesApi::yyList);
        s.app("Yymx_Ls", CasesApi::yyDetail);
        s.app("Szdj_Ls", CasesApi::szApply);
        s.app("Szlb_Ls", CasesApi::szList);
        s.app("Szmx_Ls", CasesApi::szDetail);
    }

    // ---------------------------------------------------------------- case helpers

    static boolean closed(Rec c) { return !c.g("jarq").isEmpty(); }

    static boolean overdue(Rec c) {
        if (closed(c)) return false;
        for (Rec qx : c.kids("qx")) if (!qx.g("jsrq").isEmpty() && qx.g("jsrq").compareTo(Wire.today()) < 0) return true;
        return false;
    }

    /** "原告:张三;被告:李四" */
    static String dsrc(Rec c) {
        List<String> l = new ArrayList<>();
        for (Rec p : c.kids("party")) l.add(p.g("role") + ":" + p.g("name"));
        return String.join(";", l);
    }

    /** Names of the parties the lawyer acts for, "张三,王五". */
    static String dldsrc(Rec c) {
        List<String> l = new ArrayList<>();
        for (Rec p : c.kids("party")) if (p.g("dl").equals("1")) l.add(p.g("name"));
        return String.join(",", l);
    }

    static Rec listRow(Seed db, Rec c) {
        return new Rec("lsh", c.g("lsh"), "fydm", c.g("fydm"), "fy", c.get("fy") == null ? db.courtName(c.g("fydm")) : c.g("fy"),
                "ah", c.g("ah"), "ayms", c.g("ayms"), "dsrc", dsrc(c), "larq", c.g("larq"), "dldsrc", dldsrc(c));
    }

    /** Error text when the lawyer may not act on the case, else null. */
    static String refuse(Seed db, Rec c, String lawyer) {
        if (c == null) return "案件不存在";
        if (db.account(lawyer) == null) return "用户不存在";
        if (!Seed.isLawyerOf(c, lawyer)) return "您不是该案件的代理律师";
        return null;
    }

    static String named(Seed db, String fl, String v) {
        String n = db.cfgName(fl, v);
        return n.isEmpty() ? v : n;
    }

    // ---------------------------------------------------------------- AgencyCaseList_Ls / DetailAnjian_Ls

    /**
     * Params (B64): xyyhdm, zjhm (ID number or licence number), position, fydm, ah (a year), dsrc (party name),
     * ajlx (""/1 open/2 closed/3 overdue). Reply satisfies both parsers: root result, code B64, amount B64,
     * dlaj rows with B64 attributes, no msg on success.
     */
    static Reply caseList(Req q) {
        Rec a = q.db.account(q.b("xyyhdm"));
        String z = q.b("zjhm");
        if (a == null || (!z.isEmpty() && !z.equalsIgnoreCase(a.g("zjhm")) && !z.equals(a.g("zyzh"))))
            return Reply.xml(Wire.codeMsg(false, "用户信息不符"));
        String fydm = q.b("fydm"), year = q.b("ah"), dsr = q.b("dsrc"), ajlx = q.b("ajlx");
        List<Rec> rows = new ArrayList<>();
        for (Rec c : q.db.casesOf(a.g("xyyhdm"))) {
            if (!fydm.isEmpty() && !c.g("fydm").equals(fydm)) continue;
            if (!year.isEmpty() && !c.g("ah").contains(year)) continue;
            if (!dsr.isEmpty() && c.kids("party").stream().noneMatch(p -> p.g("name").contains(dsr))) continue;
            if (ajlx.equals("1") && closed(c) || ajlx.equals("2") && !closed(c) || ajlx.equals("3") && !overdue(c)) continue;
            rows.add(listRow(q.db, c));
        }
        rows.sort(Comparator.comparing((Rec r) -> r.g("larq")).reversed());
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size()));
        for (Rec r : rows) x.row("dlaj", r, "lsh", "fydm", "fy", "ah", "ayms", "dsrc", "larq", "dldsrc");
        return Reply.xml(x.done());
    }

    static final String[][] AJXX = {{"案号", "ah"}, {"法院名称", "fy"}, {"案件状态", "ajzt"}, {"收案日期", "sarq"},
            {"立案日期", "larq"}, {"立案标的", "labd"}, {"案由", "ayms"}, {"承办人", "cbr"}, {"审判长", "spz"},
            {"书记员", "sjy"}, {"合议成员", "hycy"}, {"适用程序", "sycx"}, {"受理费", "slf"}, {"结案方式", "jafs"}, {"结案日期", "jarq"}};
    static final String[][] PARTY = {{"姓名", "name"}, {"关联信息", "dl"}, {"诉讼地位", "role"}, {"地址", "dz"}};
    static final String[][] DT = {{"动态描述", "ms"}, {"日期", "rq"}};
    static final String[][] KT = {{"开庭法庭", "ft"}, {"法庭用途", "ftyt"}, {"开庭日期", "ktrq"}, {"开始时间", "kssj"}, {"结束时间", "jssj"}};
    static final String[][] QX = {{"类别", "lb"}, {"法定审限天数", "fdts"}, {"延长天数", "ycts"}, {"扣除天数", "kcts"}, {"开始日期", "ksrq"}, {"结束日期", "jsrq"}};
    static final String[][] WS = {{"材料类别", "lb"}, {"材料名称", "mc"}, {"材料格式", "gs"}, {"文件", "file"}};
    static final String[][] RZ = {{"rq", "rq"}, {"shix", "shix"}};

    /**
     * lsh, xyyhdm (B64). Reply: {@code <result><code>1</code><ajxx><lb title=..><item name value/>|<xh>items</xh>..}
     * with item values NOT Base64 (the parser does not decode them); code is raw "1".
     */
    static Reply caseDetail(Req q) {
        Rec c = q.db.caseOf(q.b("lsh"));
        String why = refuse(q.db, c, q.b("xyyhdm"));
        if (why != null) return Reply.xml(new Wire.Xml("result").t("code", "0").b("msg", why).done());
        Wire.Xml x = new Wire.Xml("result").t("code", "1").open("ajxx").raw("<lb title=\"案件信息\">");
        Rec main = new Rec();
        main.putAll(c);
        if (c.get("fy") == null) main.set("fy", q.db.courtName(c.g("fydm")));
        if (main.g("ajzt").isEmpty()) main.set("ajzt", closed(c) ? "已结案" : "审理中");
        items(x, main, AJXX);
        x.raw("</lb>");
        section(x, "当事人信息", c.kids("party"), PARTY);
        section(x, "动态信息", c.kids("dt"), DT);
        section(x, "开庭信息", c.kids("kt"), KT);
        section(x, "期限信息", c.kids("qx"), QX);
        section(x, "文书信息", c.kids("ws"), WS);
        section(x, "rzxx", c.kids("rz"), RZ);
        return Reply.xml(x.done());
    }

    private static void section(Wire.Xml x, String title, List<Rec> rows, String[][] map) {
        x.raw("<lb title=\"" + Wire.esc(title) + "\">");
        for (Rec r : rows) { x.open("xh"); items(x, r, map); x.close(); }
        x.raw("</lb>");
    }

    private static void items(Wire.Xml x, Rec r, String[][] map) {
        for (String[] m : map) x.raw("<item name=\"" + Wire.esc(m[0]) + "\" value=\"" + Wire.esc(r.g(m[1])) + "\"/>");
    }

    // ---------------------------------------------------------------- hearings and postponement

    /** xyyhdm, zjhm, position. Upcoming hearings of the lawyer's cases as notice_list/notice with B64 child elements. */
    static Reply hearingNotices(Req q) {
        Rec a = q.db.account(q.b("xyyhdm"));
        if (a == null) return Reply.xml(Wire.codeMsg(false, "用户不存在"));
        List<Rec> rows = new ArrayList<>();
        for (Rec c : q.db.casesOf(a.g("xyyhdm")))
            for (Rec kt : c.kids("kt"))
                if (kt.g("ktrq").compareTo(Wire.today()) >= 0)
                    rows.add(new Rec("lsh", c.g("lsh"), "xh", kt.g("xh"), "fy", q.db.courtName(c.g("fydm")), "ah", c.g("ah"),
                            "ay", c.g("ayms"), "ktrq", kt.g("ktrq"), "kssj", kt.g("kssj"), "jssj", kt.g("jssj"),
                            "ktft", kt.g("ft"), "fbrq", kt.g("fbrq"), "url", ""));
        rows.sort(Comparator.comparing((Rec r) -> r.g("ktrq") + r.g("kssj")));
        List<Rec> pg = Wire.page(rows, Wire.num(q.b("position"), 0), 20);
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size())).open("notice_list");
        for (Rec r : pg) {
            x.open("notice");
            for (String k : new String[]{"lsh", "xh", "fy", "ah", "ay", "ktrq", "kssj", "jssj", "ktft", "fbrq", "url"}) x.b(k, r.g(k));
            x.close();
        }
        return Reply.xml(x.done());
    }

    static final String[] YQ = {"ah", "ahdm", "xh", "yqxh", "ktrq", "kssj", "jssj", "sqbgyy", "sqr", "sqrxm", "sqrq", "zt"};

    /** lsh xh czxx [yqxh] ah fydm ktrq ktft kssj jssj sqbgyy sqr sqrxm sqrq(yyMMdd). czxx 01 apply, 02 change, 03 revoke. */
    static Reply delayApply(Req q) {
        String lsh = q.b("lsh"), xh = q.b("xh"), czxx = q.b("czxx"), sqr = q.b("sqr");
        Rec c = q.db.caseOf(lsh);
        String why = refuse(q.db, c, sqr);
        if (why != null) return Reply.xml(Wire.codeMsg(false, why));
        if (czxx.equals("02") || czxx.equals("03")) {
            Rec r = q.db.find("yq", "lsh", lsh, "yqxh", q.b("yqxh"));
            if (r == null || !r.g("sqr").equals(sqr)) return Reply.xml(Wire.codeMsg(false, "延期申请不存在"));
            if (!r.g("zt").equals("0") && !r.g("zt").equals("1")) return Reply.xml(Wire.codeMsg(false, "该申请已审核，不能修改或撤回"));
            if (czxx.equals("03")) q.db.list("yq").remove(r);
            else if (q.b("sqbgyy").isEmpty()) return Reply.xml(Wire.codeMsg(false, "请填写申请延期的原因"));
            else r.set("sqbgyy", q.b("sqbgyy"));
            return Reply.xml(Wire.codeMsg(true, czxx.equals("03") ? "撤回成功" : "修改成功"));
        }
        Rec kt = null;
        for (Rec k : c.kids("kt")) if (k.g("xh").equals(xh)) kt = k;
        if (kt == null) return Reply.xml(Wire.codeMsg(false, "开庭信息不存在"));
        if (kt.g("ktrq").compareTo(Wire.today()) < 0) return Reply.xml(Wire.codeMsg(false, "该庭审已过开庭日期"));
        if (q.b("sqbgyy").isEmpty()) return Reply.xml(Wire.codeMsg(false, "请填写申请延期的原因"));
        for (Rec r : q.db.list("yq"))
            if (r.g("lsh").equals(lsh) && r.g("xh").equals(xh) && r.g("sqr").equals(sqr) && (r.g("zt").equals("0") || r.g("zt").equals("1")))
                return Reply.xml(Wire.codeMsg(false, "该庭审已有待审核的延期申请"));
        Rec r = new Rec("lsh", lsh, "ah", c.g("ah"), "ahdm", lsh, "xh", xh, "yqxh", "",
                "ktrq", kt.g("ktrq"), "kssj", kt.g("kssj"), "jssj", kt.g("jssj"), "ktft", kt.g("ft"), "sqbgyy", q.b("sqbgyy"),
                "sqr", sqr, "sqrxm", q.b("sqrxm"), "sqrq", Wire.day(q.b("sqrq")), "zt", "1");
        int max = 0;
        for (Rec o : q.db.list("yq")) if (o.g("lsh").equals(lsh)) max = Math.max(max, Wire.num(o.g("yqxh"), 0));
        r.set("yqxh", String.valueOf(max + 1));
        if (!Wire.isDay(r.g("sqrq"))) r.set("sqrq", Wire.today());
        q.db.list("yq").add(r);
        q.db.caseLog(lsh, r.g("sqrxm") + "申请延期开庭（" + kt.g("ktrq") + "）");
        return Reply.xml(Wire.codeMsg(true, "申请成功，等待法院审核"));
    }

    static boolean inRange(String v, String range) {
        if (Wire.empty(range)) return true;
        String[] p = range.split("[,~至]|--");
        String from = Wire.day(p[0]), to = p.length > 1 ? Wire.day(p[1]) : "";
        return (from.isEmpty() || v.compareTo(from) >= 0) && (to.isEmpty() || v.compareTo(to) <= 0);
    }

    /** djr, ktrqfw, sqrqfw, position (offset). delaylist/delayxx with B64 attributes; empty page past the end. */
    static Reply delayList(Req q) {
        String djr = q.b("djr"), k = q.b("ktrqfw"), s = q.b("sqrqfw");
        List<Rec> rows = q.db.where("yq", r -> r.g("sqr").equals(djr) && inRange(r.g("ktrq"), k) && inRange(r.g("sqrq"), s));
        rows.sort(Comparator.comparing((Rec r) -> r.g("sqrq")).reversed());
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size())).open("delaylist");
        for (Rec r : Wire.page(rows, Wire.num(q.b("position"), 0), PAGE)) x.row("delayxx", r, YQ);
        return Reply.xml(x.done());
    }

    // ---------------------------------------------------------------- appeal

    static final String[] SS = {"lsh", "xh", "zt", "fydm", "ah", "ahdm", "ssr", "ssly", "ssfw", "tqssrq"};

    /** ah lsh ssr djr czxx [xh] djrxm tqssrq(yyyyMMdd) fjid fjmc (comma lists). zt 10 pending, 20 revoked, 30 received. */
    static Reply appealApply(Req q) {
        String lsh = q.b("lsh"), czxx = q.b("czxx"), djr = q.b("djr");
        Rec c = q.db.caseOf(lsh);
        String why = refuse(q.db, c, djr);
        if (why != null) return Reply.xml(Wire.codeMsg(false, why));
        if (czxx.equals("02") || czxx.equals("03")) {
            Rec r = q.db.find("ss", "lsh", lsh, "xh", q.b("xh"));
            if (r == null || !r.g("djr").equals(djr)) return Reply.xml(Wire.codeMsg(false, "上诉申请不存在"));
            if (!r.g("zt").equals("10")) return Reply.xml(Wire.codeMsg(false, "该申请已处理，不能修改或撤销"));
            if (czxx.equals("03")) r.set("zt", "20").set("clyj", "律师撤销").set("clsj", Wire.now());
            else r.set("ssr", q.b("ssr")).set("fjid", q.b("fjid")).set("fjmc", q.b("fjmc"));
            return Reply.xml(Wire.codeMsg(true, czxx.equals("03") ? "撤销成功" : "修改成功"));
        }
        if (q.b("ssr").isEmpty()) return Reply.xml(Wire.codeMsg(false, "请选择上诉人"));
        if (q.b("fjid").isEmpty()) return Reply.xml(Wire.codeMsg(false, "请上传上诉状"));
        for (String id : q.b("fjid").split(",")) if (!q.db.files.containsKey(id.trim())) return Reply.xml(Wire.codeMsg(false, "附件不存在：" + id));
        String tq = Wire.day(q.b("tqssrq"));
        Rec r = new Rec("lsh", lsh, "xh", q.db.nextXh("ss", lsh), "zt", "10", "fydm", c.g("fydm"), "ah", c.g("ah"), "ahdm", lsh,
                "ssr", q.b("ssr"), "ssly", "", "ssfw", "全部", "tqssrq", Wire.isDay(tq) ? tq : Wire.today(),
                "djr", djr, "djrxm", q.b("djrxm"), "clyj", "", "clr", "", "clsj", "", "fjid", q.b("fjid"), "fjmc", q.b("fjmc"));
        q.db.list("ss").add(r);
        q.db.caseLog(lsh, r.g("djrxm") + "代" + r.g("ssr") + "提起上诉");
        return Reply.xml(Wire.codeMsg(true, "提交成功"));
    }

    /** djr djrxm ah sqrqfw position(offset) -> sslist/ssxx (B64 attributes). */
    static Reply appealList(Req q) {
        String djr = q.b("djr"), ah = q.b("ah"), range = q.b("sqrqfw");
        List<Rec> rows = q.db.where("ss", r -> r.g("djr").equals(djr) && r.g("ah").contains(ah) && inRange(r.g("tqssrq"), range));
        rows.sort(Comparator.comparing((Rec r) -> r.g("tqssrq")).reversed());
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size())).open("sslist");
        for (Rec r : Wire.page(rows, Wire.num(q.b("position"), 0), PAGE)) x.row("ssxx", r, SS);
        return Reply.xml(x.done());
    }

    /** lsh xh -> result/ssxx (B64 attributes; ssfw is Base64 twice, the app decodes it twice) + fjcl/cl id text. */
    static Reply appealDetail(Req q) {
        Rec r = q.db.find("ss", "lsh", q.b("lsh"), "xh", q.b("xh"));
        if (r == null) return Reply.xml(Wire.codeMsg(false, "上诉申请不存在"));
        Rec shown = new Rec();
        shown.putAll(r);
        shown.set("ssfw", Wire.b64(r.g("ssfw")));
        Wire.Xml x = new Wire.Xml("result").b("code", "true").row("ssxx", shown,
                "lsh", "xh", "zt", "fydm", "ah", "ahdm", "ssr", "ssly", "ssfw", "tqssrq", "djrxm", "clyj", "clr", "clsj").open("fjcl");
        files(x, r.g("fjid"), r.g("fjmc"));
        return Reply.xml(x.done());
    }

    /** {@code <cl id text/>} per comma-separated id/name pair. */
    static void files(Wire.Xml x, String ids, String names) {
        if (Wire.empty(ids)) return;
        String[] i = ids.split(","), n = names.split(",");
        for (int k = 0; k < i.length; k++) if (!i[k].trim().isEmpty()) x.row("cl", new Rec("id", i[k].trim(), "text", k < n.length ? n[k].trim() : ""), "id", "text");
    }

    /** lsh, xyyhdm -> result/dsrlist/dsr name dsrxh (B64). */
    static Reply parties(Req q) {
        Rec c = q.db.caseOf(q.b("lsh"));
        String why = refuse(q.db, c, q.b("xyyhdm"));
        if (why != null) return Reply.xml(Wire.codeMsg(false, why));
        Wire.Xml x = new Wire.Xml("result").b("code", "true").open("dsrlist");
        for (Rec p : c.kids("party")) x.row("dsr", new Rec("name", p.g("name"), "dsrxh", p.g("xh")), "name", "dsrxh");
        return Reply.xml(x.done());
    }

    // ---------------------------------------------------------------- preservation (bq) and investigation order (dcl)

    static final String[] BQ = {"lsh", "xh", "zt", "fydm", "ah", "ahdm", "sqr", "bsqr", "bqlx", "cclb", "sqje", "sqsx", "sqcc", "djr", "djrxm", "sqrq", "clr", "clyj", "clrq"};
    static final String[] DCL = {"lsh", "xh", "zt", "fydm", "ah", "ahdm", "sqr", "bsqr", "sqksrq", "sqjsrq", "djr", "djrxm", "djrq"};

    /**
     * BqApply_Ls: ah lsh xh sqr bsqr bqlx cclb sqje sqsx sqcc sqsid sqsmc zjclid zjclmc djr djrxm sqrq czxx.
     * ResearchApply_Ls: ah lsh xh sqr bsqr sqksrq sqjsrq sqdcsx fjid fjmc djr djrxm djrq czxx.
     * The app keeps the text of whichever of code/msg comes last: success = msg then code "true";
     * failure = code "false" then msg (the reason).
     */
    static Reply apply(Req q, String kind) {
        String lsh = q.b("lsh"), djr = q.b("djr"), czxx = q.b("czxx");
        Rec c = q.db.caseOf(lsh);
        String why = refuse(q.db, c, djr);
        boolean bq = kind.equals("bq");
        if (why == null && czxx.equals("03")) {
            Rec r = q.db.find(kind, "lsh", lsh, "xh", q.b("xh"));
            if (r == null || !r.g("djr").equals(djr)) why = "申请不存在";
            else if (!r.g("zt").equals("10")) why = "该申请已处理，不能撤销";
            else { q.db.list(kind).remove(r); return Reply.xml(ok("撤销成功")); }
        }
        if (why == null) {
            if (q.b("sqr").isEmpty()) why = "请选择申请人";
            else if (q.b("bsqr").isEmpty()) why = "请选择被申请人";
            else if (bq && q.b("bqlx").isEmpty()) why = "请选择保全类型";
            else if (bq && !q.b("sqje").isEmpty() && !q.b("sqje").matches("\\d+(\\.\\d{1,2})?")) why = "申请金额格式不正确";
            else if (bq && q.b("sqsid").isEmpty()) why = "请上传保全申请书";
            else if (!bq && q.b("sqdcsx").isEmpty()) why = "请填写申请调查事项";
            else if (!bq && q.b("fjid").isEmpty()) why = "请上传调查令申请书";
            else if (!bq && !(Wire.isDay(Wire.day(q.b("sqksrq"))) && Wire.isDay(Wire.day(q.b("sqjsrq"))))) why = "请选择有效期";
            else if (!bq && Wire.day(q.b("sqksrq")).compareTo(Wire.day(q.b("sqjsrq"))) > 0) why = "有效期开始日期不能晚于结束日期";
        }
        if (why != null) return Reply.xml(new Wire.Xml("result").b("code", "false").b("msg", why).done());
        Rec r = new Rec("lsh", lsh, "xh", q.db.nextXh(kind, lsh), "zt", "10", "fydm", c.g("fydm"), "ah", c.g("ah"), "ahdm", lsh,
                "sqr", q.b("sqr"), "bsqr", q.b("bsqr"), "djr", djr, "djrxm", q.b("djrxm"));
        if (bq) {
            r.set("bqlx", named(q.db, "BQLX", q.b("bqlx"))).set("cclb", named(q.db, "CCLB", q.b("cclb"))).set("sqje", q.b("sqje"))
                    .set("sqsx", q.b("sqsx")).set("sqcc", q.b("sqcc")).set("sqrq", sentOrToday(q.b("sqrq")))
                    .set("clr", "").set("clyj", "").set("clrq", "")
                    .set("sqsid", q.b("sqsid")).set("sqsmc", q.b("sqsmc")).set("zjclid", q.b("zjclid")).set("zjclmc", q.b("zjclmc"));
        } else {
            r.set("sqksrq", Wire.day(q.b("sqksrq"))).set("sqjsrq", Wire.day(q.b("sqjsrq"))).set("sqdcsx", q.b("sqdcsx"))
                    .set("djrq", sentOrToday(q.b("djrq"))).set("fjid", q.b("fjid")).set("fjmc", q.b("fjmc"));
        }
        q.db.list(kind).add(r);
        q.db.caseLog(lsh, r.g("djrxm") + (bq ? "提交诉讼保全申请" : "提交调查令申请"));
        return Reply.xml(ok("申请成功"));
    }

    private static String ok(String msg) { return new Wire.Xml("result").b("msg", msg).b("code", "true").done(); }

    private static String sentOrToday(String sent) { String d = Wire.day(sent); return Wire.isDay(d) ? d : Wire.today(); }

    /** djr djrxm position -> bqxx rows (B64 attributes). Success = result root + code true, no msg. */
    static Reply applyList(Req q, String kind) {
        String djr = q.b("djr");
        List<Rec> rows = q.db.where(kind, r -> r.g("djr").equals(djr));
        String date = kind.equals("bq") ? "sqrq" : "djrq";
        rows.sort(Comparator.comparing((Rec r) -> r.g(date)).reversed());
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size()));
        for (Rec r : Wire.page(rows, Wire.num(q.b("position"), 0), 100)) x.row("bqxx", r, kind.equals("bq") ? BQ : DCL);
        return Reply.xml(x.done());
    }

    /** lsh xh -> bqxx + (bq) sqs id text + cl id text per evidence file; (dcl) cl = the application file. */
    static Reply applyDetail(Req q, String kind) {
        Rec r = q.db.find(kind, "lsh", q.b("lsh"), "xh", q.b("xh"));
        if (r == null) return Reply.xml(new Wire.Xml("result").b("code", "false").done());
        Wire.Xml x = new Wire.Xml("result");
        if (kind.equals("bq")) {
            x.row("bqxx", r, BQ);
            String[] id = r.g("sqsid").split(","), mc = r.g("sqsmc").split(",");
            x.row("sqs", new Rec("id", id[0], "text", mc[0]), "id", "text");
            files(x, r.g("zjclid"), r.g("zjclmc"));
        } else {
            String[] keys = java.util.Arrays.copyOf(DCL, DCL.length + 1);
            keys[DCL.length] = "sqdcsx";
            x.row("bqxx", r, keys);
            files(x, r.g("fjid"), r.g("fjmc"));
        }
        return Reply.xml(x.done());
    }

    // ---------------------------------------------------------------- contact the judge (yy)

    /** ah lsh xyyhdm sqrmc sqrq yynr yyrq czxx [xh]. zt is display text: 待答复 / 已答复 / 已撤销. */
    static Reply yyApply(Req q) {
        String lsh = q.b("lsh"), lawyer = q.b("xyyhdm"), czxx = q.b("czxx");
        Rec c = q.db.caseOf(lsh);
        String why = refuse(q.db, c, lawyer);
        if (why != null) return Reply.xml(Wire.codeMsg(false, why));
        if (czxx.equals("02") || czxx.equals("03")) {
            Rec r = q.db.find("yy", "lsh", lsh, "xh", q.b("xh"));
            if (r == null || !r.g("xyyhdm").equals(lawyer)) return Reply.xml(Wire.codeMsg(false, "预约不存在"));
            if (!r.g("zt").equals("待答复")) return Reply.xml(Wire.codeMsg(false, "法官已答复，不能修改或撤销"));
            if (czxx.equals("03")) r.set("zt", "已撤销");
            else r.set("yynr", q.b("yynr")).set("yyrq", Wire.day(q.b("yyrq")));
            return Reply.xml(Wire.codeMsg(true, czxx.equals("03") ? "撤销成功" : "修改成功"));
        }
        String yyrq = Wire.day(q.b("yyrq"));
        if (q.b("yynr").isEmpty()) return Reply.xml(Wire.codeMsg(false, "请填写预约内容"));
        if (!Wire.isDay(yyrq)) return Reply.xml(Wire.codeMsg(false, "请选择预约日期"));
        if (yyrq.compareTo(Wire.today()) < 0) return Reply.xml(Wire.codeMsg(false, "预约日期不能早于今天"));
        Rec r = new Rec("lsh", lsh, "xh", q.db.nextXh("yy", lsh), "fydm", c.g("fydm"), "ah", c.g("ah"), "cbr", c.g("cbr"),
                "xyyhdm", lawyer, "sqrmc", q.b("sqrmc"), "sqrq", sentOrToday(q.b("sqrq")), "yynr", q.b("yynr"), "yyrq", yyrq,
                "zt", "待答复", "dfrq", "", "dfnr", "", "dfr", "", "yjsjap", "");
        q.db.list("yy").add(r);
        q.db.caseLog(lsh, r.g("sqrmc") + "预约联系承办法官（" + yyrq + "）");
        return Reply.xml(Wire.codeMsg(true, "提交成功"));
    }

    static Reply yyList(Req q) {
        String lawyer = q.b("xyyhdm");
        List<Rec> rows = q.db.where("yy", r -> r.g("xyyhdm").equals(lawyer));
        rows.sort(Comparator.comparing((Rec r) -> r.g("sqrq")).reversed());
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size()));
        for (Rec r : Wire.page(rows, Wire.num(q.b("position"), 0), 100)) x.row("yyxx", r, "lsh", "ah", "sqrmc", "yyrq", "zt", "xh");
        return Reply.xml(x.done());
    }

    static Reply yyDetail(Req q) {
        Rec r = q.db.find("yy", "lsh", q.b("lsh"), "xh", q.b("xh"));
        if (r == null) return Reply.xml(Wire.codeMsg(false, "预约不存在"));
        return Reply.xml(new Wire.Xml("result").b("code", "true").row("yyxx", r, "lsh", "xh", "fydm", "ah", "cbr", "sqrmc", "sqrq",
                "yynr", "yyrq", "zt", "dfrq", "dfnr", "dfr", "yjsjap").done());
    }

    // ---------------------------------------------------------------- materials (sz): clzjlb 01 agent's statement, 02 law report, 03 evidence

    /**
     * Single param xml = {@code <data><lsh/><ah/><tjrdm/><tjrxm/><tjrq/><clzjlb/><czxx/><fjcl><cl id text/>..</fjcl></data>},
     * every value Base64 (android DEFAULT, with line breaks). Reply code/msg B64. zt 20 = 待收 after submission.
     */
    static Reply szApply(Req q) throws Exception {
        Element d;
        try {
            d = Wire.parseXml(q.raw("xml"));
        } catch (Exception e) {
            return Reply.xml(Wire.codeMsg(false, "提交的数据格式不正确"));
        }
        String lsh = Wire.dec(Wire.text(d, "lsh")), tjrdm = Wire.dec(Wire.text(d, "tjrdm")), lb = Wire.dec(Wire.text(d, "clzjlb"));
        Rec c = q.db.caseOf(lsh);
        String why = refuse(q.db, c, tjrdm);
        if (why != null) return Reply.xml(Wire.codeMsg(false, why));
        if (!lb.matches("0[123]")) return Reply.xml(Wire.codeMsg(false, "未知的材料类别：" + lb));
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        org.w3c.dom.NodeList cls = d.getElementsByTagName("cl");
        for (int i = 0; i < cls.getLength(); i++) {
            Element cl = (Element) cls.item(i);
            String id = Wire.dec(cl.getAttribute("id")), name = Wire.dec(cl.getAttribute("text"));
            if (!q.db.files.containsKey(id)) return Reply.xml(Wire.codeMsg(false, "附件不存在：" + name));
            ids.add(id);
            names.add(name);
        }
        if (ids.isEmpty() && !lb.equals("02")) return Reply.xml(Wire.codeMsg(false, "请上传材料"));
        if (ids.isEmpty()) { // a law report may come without a file
            ids.add("");
            names.add("");
        }
        String tjrq = Wire.dec(Wire.text(d, "tjrq")), tjrxm = Wire.dec(Wire.text(d, "tjrxm"));
        for (int i = 0; i < ids.size(); i++) { // one record per file, each with its own number
            String name = names.get(i);
            int dot = name.lastIndexOf('.');
            q.db.list("sz").add(new Rec("lsh", lsh, "xh", q.db.nextXh("sz", lsh), "ah", c.g("ah"), "ahdm", lsh, "tjrdm", tjrdm,
                    "tjrrxm", tjrxm, "tjrq", tjrq.isEmpty() ? Wire.now() : tjrq, "clzjlb", lb,
                    "clmc", dot > 0 ? name.substring(0, dot) : name, "clgs", dot > 0 ? name.substring(dot + 1) : (name.isEmpty() ? "" : "txt"),
                    "zt", "20", "jsr", "", "jsrq", "", "fjid", ids.get(i), "fjmc", name));
        }
        q.db.caseLog(lsh, tjrxm + "提交" + q.db.cfgName("LSCLJZLB", lb));
        return Reply.xml(Wire.codeMsg(true, "提交成功"));
    }

    static final String[] SZ = {"lsh", "xh", "ah", "ahdm", "tjrrxm", "tjrq", "clmc", "clgs", "zt", "jsr", "jsrq"};

    /** zt clzjlb xyyhdm position(page from 1). clzj rows, all attributes present; never a msg (the app keeps a msg only after a clzj row). */
    static Reply szList(Req q) {
        String zt = q.b("zt"), lb = q.b("clzjlb"), who = q.b("xyyhdm");
        List<Rec> rows = q.db.where("sz", r -> r.g("tjrdm").equals(who) && r.g("clzjlb").equals(lb) && (zt.isEmpty() || r.g("zt").equals(zt)));
        rows.sort(Comparator.comparing((Rec r) -> r.g("tjrq")).reversed());
        int page = Math.max(1, Wire.num(q.b("position"), 1));
        Wire.Xml x = new Wire.Xml("result").b("code", "true");
        for (Rec r : Wire.page(rows, (page - 1) * PAGE, PAGE)) x.row("clzj", r, SZ);
        return Reply.xml(x.done());
    }

    /**
     * lsh xh -> clxx (B64 attributes) and NO code on success. clnr carries the record's file: the app decodes it to
     * a String as UTF-8 and writes getBytes("ISO-8859-1"), so each byte is sent as the UTF-8 form of the
     * Latin-1 char with that value, which gives the original bytes back.
     */
    static Reply szDetail(Req q) {
        Rec r = q.db.find("sz", "lsh", q.b("lsh"), "xh", q.b("xh"));
        if (r == null) return Reply.xml(Wire.codeMsg(false, "材料不存在"));
        Seed.Stored f = q.db.files.get(r.g("fjid"));
        String[] keys = {"ah", "ahdm", "tjrrxm", "tjrq", "clmc", "zt", "clgs", "jsr", "jsrq", "clnr"};
        Rec enc = new Rec();
        for (String k : keys) enc.set(k, Wire.b64(r.g(k)));
        enc.set("clnr", f == null ? "" : Base64.getEncoder().encodeToString(f.data)); // the file's own bytes
        return Reply.xml(new Wire.Xml("result").rowPlain("clxx", enc, keys).done());
    }
}
