// Stand-in for the court's server (the real one can't be had): public information - judgments, court notices, 12368, pages, weather.
package courtstub;

import courtstub.CourtServer.Reply;
import courtstub.CourtServer.Req;
import courtstub.Seed.Rec;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * CaipanDocument (judgments), CourtInfoList_Ls / CourtInfoDetail_Ls (court notices), 12368Record_Ls /
 * 12368Push_Ls (12368 messages), the WebView pages /gzgd and /email, and /weather/getWeather.
 */
final class PublicApi {
    private PublicApi() {}

    static void register(CourtServer s) {
        s.app("CaipanDocument", PublicApi::judgments);
        s.app("CourtInfoList_Ls", PublicApi::noticeList);
        s.app("CourtInfoDetail_Ls", PublicApi::noticeDetail);
        s.app("12368Record_Ls", PublicApi::chatList);
        s.app("12368Push_Ls", PublicApi::chatSend);
        s.path("/gzgd", PublicApi::rules);
        s.path("/email", PublicApi::served);
        s.path("/weather/getWeather", PublicApi::weather);
        s.path("/", q -> Reply.html(page("法院服务（替身）", "<p>Court stand-in is running.</p><ul><li><a href='/gzgd'>规则规定</a></li>"
                + "<li><a href='/email'>电子送达</a></li><li><a href='/weather/getWeather?city=广州&day=0'>天气</a></li></ul>")));
    }

    /** The app URL-encodes these values once more before form-encoding them: undo that second layer. */
    private static String twice(Req q, String name) {
        String v = q.raw(name);
        return v.contains("%") ? Wire.urlDecode(v).trim() : v.trim();
    }

    /**
     * court type ah person origin pagination (page from 1), NOT Base64. Reply plain: amount + document rows
     * (ah fymc lx ay dsr url gs); url downloads the document from this server; an empty page ends the list.
     */
    static Reply judgments(Req q) {
        String court = twice(q, "court"), type = twice(q, "type"), ah = twice(q, "ah"), person = twice(q, "person"), origin = twice(q, "origin");
        List<Rec> rows = new ArrayList<>();
        for (Rec d : q.db.list("judgment")) {
            if (!court.isEmpty() && !d.g("fydm").equals(court)) continue;
            if (!type.isEmpty() && !d.g("lxdm").equals(type)) continue;
            if (!ah.isEmpty() && !d.g("ah").contains(ah)) continue;
            if (!person.isEmpty() && !d.g("dsr").contains(person)) continue;
            if (!origin.isEmpty() && !d.g("ay").contains(origin)) continue;
            Rec r = new Rec();
            r.putAll(d);
            r.set("fymc", q.db.courtName(d.g("fydm")));
            r.set("url", q.base() + "/ssfw_app/app/Download?ID=" + d.g("file"));
            Seed.Stored f = q.db.files.get(d.g("file"));
            String name = f == null ? "" : f.name;
            r.set("gs", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "html");
            rows.add(r);
        }
        rows.sort(Comparator.comparing((Rec r) -> r.g("cprq")).reversed());
        int page = Math.max(1, Wire.num(twice(q, "pagination"), 1));
        Wire.Xml x = new Wire.Xml("result").t("amount", String.valueOf(rows.size()));
        for (Rec r : Wire.page(rows, (page - 1) * CasesApi.PAGE, CasesApi.PAGE)) x.rowPlain("document", r, "ah", "fymc", "lx", "ay", "dsr", "url", "gs");
        return Reply.xml(x.done());
    }

    /**
     * fydm lb bt position (offset); Base64 (the app's FyggService uses android DEFAULT, with a line break).
     * Reply: result/code, amount, countinfo_list/xh/{lsh lb fy bt fbrq} - Base64 texts (fits both parsers).
     */
    static Reply noticeList(Req q) {
        String fydm = q.b("fydm"), lb = q.b("lb"), bt = q.b("bt");
        List<Rec> rows = q.db.where("notice", n -> (fydm.isEmpty() || n.g("fydm").equals(fydm))
                && (lb.isEmpty() || n.g("lb").equals(lb) || CasesApi.named(q.db, "FYLB", n.g("lb")).equals(lb)) && n.g("bt").contains(bt));
        rows.sort(Comparator.comparing((Rec r) -> r.g("fbrq")).reversed());
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size())).open("countinfo_list");
        for (Rec n : Wire.page(rows, Wire.num(q.b("position"), 0), CasesApi.PAGE))
            x.open("xh").b("lsh", n.g("lsh")).b("lb", CasesApi.named(q.db, "FYLB", n.g("lb"))).b("fy", q.db.courtName(n.g("fydm")))
                    .b("bt", n.g("bt")).b("fbrq", n.g("fbrq")).close();
        return Reply.xml(x.done());
    }

    /** lsh -> result/code, bt, nr (HTML), all Base64. */
    static Reply noticeDetail(Req q) {
        Rec n = q.db.find("notice", "lsh", q.b("lsh"));
        if (n == null) return Reply.xml(Wire.codeMsg(false, "公告不存在"));
        return Reply.xml(new Wire.Xml("result").b("code", "true").b("bt", n.g("bt")).b("nr", n.text).done());
    }

    /** xyyhdm, position (page from 1, 20 a page). Oldest first: xxxq sqsj sqnr hfsj hfjg (B64 attributes). */
    static Reply chatList(Req q) {
        Rec a = q.db.account(q.b("xyyhdm"));
        if (a == null) return Reply.xml(Wire.codeMsg(false, "用户不存在"));
        List<Rec> rows = q.db.where("chat", c -> c.g("xyyhdm").equals(a.g("xyyhdm")));
        rows.sort(Comparator.comparing((Rec r) -> r.g("sqsj")));
        int page = Math.max(1, Wire.num(q.b("position"), 1));
        Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(rows.size()));
        int end = Math.max(0, rows.size() - (page - 1) * 20); // page 1 holds the newest twenty, oldest first
        for (Rec r : rows.subList(Math.max(0, end - 20), end)) x.row("xxxq", r, "sqsj", "sqnr", "hfsj", "hfjg");
        return Reply.xml(x.done());
    }

    /** xyyhdm yhxm zjhm sjhm fydm ywfl ah sqnr (B64). Stored; the court's answer (hfsj, hfjg) stays empty until given. */
    static Reply chatSend(Req q) {
        Rec a = q.db.account(q.b("xyyhdm"));
        String why = a == null ? "用户不存在" : q.b("sqnr").isEmpty() ? "请输入咨询内容" : q.b("sqnr").length() > 500 ? "咨询内容不能超过500字" : null;
        if (why != null) return Reply.xml(Wire.codeMsg(false, why));
        q.db.list("chat").add(new Rec("xyyhdm", a.g("xyyhdm"), "yhxm", q.b("yhxm"), "sjhm", q.b("sjhm"), "fydm", q.b("fydm"),
                "ywfl", q.b("ywfl"), "ah", q.b("ah"), "sqsj", Wire.now(), "sqnr", q.b("sqnr"), "hfsj", "", "hfjg", ""));
        return Reply.xml(Wire.codeMsg(true, "发送成功"));
    }

    // ---------------------------------------------------------------- WebView pages

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width,initial-scale=1'>"
                + "<title>" + Wire.esc(title) + "</title><style>body{font-family:sans-serif;margin:12px;color:#222}h1{font-size:20px;color:#1c4364}"
                + "li{margin:8px 0}table{border-collapse:collapse;width:100%}td,th{border:1px solid #ccc;padding:4px;font-size:14px}"
                + ".d{color:#888;font-size:12px}</style></head><body><h1>" + Wire.esc(title) + "</h1>" + body + "</body></html>";
    }

    /** /gzgd: list of rules and regulations; /gzgd?id=N: one rule. */
    static Reply rules(Req q) {
        String id = q.raw("id");
        if (!id.isEmpty()) {
            Rec r = q.db.find("rule", "id", id);
            if (r == null) return new Reply(404, "text/html; charset=UTF-8", page("规则规定", "<p>没有该规定。</p><a href='/gzgd'>返回</a>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return Reply.html(page(r.g("title"), "<p class='d'>" + Wire.esc(r.g("fbjg")) + "　" + Wire.esc(r.g("fbrq")) + "</p>" + r.text + "<p><a href='/gzgd'>返回列表</a></p>"));
        }
        StringBuilder b = new StringBuilder("<ul>");
        for (Rec r : q.db.list("rule"))
            b.append("<li><a href='/gzgd?id=").append(Wire.esc(r.g("id"))).append("'>").append(Wire.esc(r.g("title")))
                    .append("</a><br><span class='d'>").append(Wire.esc(r.g("fbjg"))).append("　").append(Wire.esc(r.g("fbrq"))).append("</span></li>");
        return Reply.html(page("规则规定", b.append("</ul>").toString()));
    }

    /** /email?xyyhdm=..: documents served electronically (case ws with sd = service date) on that lawyer's cases. */
    static Reply served(Req q) {
        String who = q.raw("xyyhdm").trim();
        Rec a = q.db.account(who);
        if (a == null)
            return Reply.html(page("电子送达", (who.isEmpty() ? "" : "<p>用户不存在。</p>")
                    + "<form method='get' action='/email'>协议用户代码：<input name='xyyhdm'> <button>查询</button></form>"));
        StringBuilder b = new StringBuilder("<p>" + Wire.esc(a.g("yhxm")) + "律师的电子送达文书</p><table><tr><th>案号</th><th>文书</th><th>送达日期</th></tr>");
        int n = 0;
        for (Rec c : q.db.casesOf(who))
            for (Rec ws : c.kids("ws"))
                if (!ws.g("sd").isEmpty()) {
                    n++;
                    b.append("<tr><td>").append(Wire.esc(c.g("ah"))).append("</td><td><a href='/ssfw_app/app/Download?ID=").append(Wire.esc(ws.g("file")))
                            .append("'>").append(Wire.esc(ws.g("mc") + "." + ws.g("gs"))).append("</a></td><td>").append(Wire.esc(ws.g("sd"))).append("</td></tr>");
                }
        if (n == 0) b.append("<tr><td colspan='3'>暂无送达文书</td></tr>");
        return Reply.html(page("电子送达", b.append("</table>").toString()));
    }

    // ---------------------------------------------------------------- weather

    /** city (with or without 市/区/县), day 0..4 -> Profiles/Weather (plain). See CourtServer's header. */
    static Reply weather(Req q) {
        String city = q.raw("city").trim().replaceAll("[市区县]$", "");
        int day = Wire.num(q.raw("day"), -1);
        Wire.Xml x = new Wire.Xml("Profiles");
        for (Rec w : q.db.list("weather"))
            if (w.g("city").equals(city) && Wire.num(w.g("day"), -9) == day) {
                x.open("Weather").t("city", city).t("date", java.time.LocalDate.now().plusDays(day).format(Wire.DAY));
                for (String k : new String[]{"status1", "status2", "figure1", "figure2", "direction1", "direction2", "temperature1", "temperature2"}) x.t(k, w.g(k));
                x.close();
            }
        return Reply.xml(x.done());
    }
}
