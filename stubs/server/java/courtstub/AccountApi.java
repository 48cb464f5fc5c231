// Stand-in for the court's server (the real one can't be had): start-up and account services, files.
package courtstub;

import courtstub.CourtServer.Reply;
import courtstub.CourtServer.Req;
import courtstub.Seed.Rec;
import java.util.Random;

/**
 * getVersion, the update package, GetLb_Ls (base data), CheckLogin_Ls, MsgSend_Ls, UserRegister_Ls,
 * ForgetPassword_Ls, UserModify_Ls, UserPictureGet_Ls/Put_Ls, EWMSC_Ls, upload, Download, GetWs.
 * Account fields: xyyhdm zjhm yhkl yhxm xzqh dwmc zyzh yhsjh yhdz email yzbm csrq xinb zt(1 active, 0 under
 * review, 2 refused) sfzsm zyzsm.
 */
final class AccountApi {
    private AccountApi() {}

    private static final Random RND = new Random();
    static final String[] LOGIN_FIELDS = {"xyyhdm", "yhxm", "xzqh", "dwmc", "zjhm", "zyzh", "yhsjh", "yhdz", "email", "yzbm", "csrq", "xinb"};

    static void register(CourtServer s) {
        s.path("/mmp/app/service/getVersion", AccountApi::getVersion);
        s.path("/mmp/app/lvshitong.apk", q -> {
            Reply r = new Reply(200, "application/vnd.android.package-archive", q.db.apk(version(q.db)));
            r.headers.put("Content-Disposition", "attachment; filename=lvshitong.apk");
            return r;
        });
        s.app("GetLb_Ls", AccountApi::getLb);
        s.app("CheckLogin_Ls", AccountApi::checkLogin);
        s.app("MsgSend_Ls", AccountApi::msgSend);
        s.app("UserRegister_Ls", AccountApi::userRegister);
        s.app("ForgetPassword_Ls", AccountApi::forgetPassword);
        s.app("UserModify_Ls", AccountApi::modify);
        s.app("UserPictureGet_Ls", AccountApi::pictureGet);
        s.app("UserPicturePut_Ls", AccountApi::picturePut);
        s.app("EWMSC_Ls", AccountApi::qrcode);
        s.app("upload", AccountApi::upload);
        s.app("Download", AccountApi::download);
        s.app("GetWs", AccountApi::getWs);
    }

    /** Version reported: -Dcourt.version, else the seed's {@code <app version>}; always "V" + number. */
    static String version(Seed db) {
        String v = System.getProperty("court.version");
        if (Wire.empty(v)) { Rec app = db.list("app").isEmpty() ? null : db.list("app").get(0); v = app == null ? "1.0" : app.g("version"); }
        v = v.trim();
        return v.toUpperCase().startsWith("V") ? "V" + v.substring(1) : "V" + v;
    }

    /** app = "律师通" sent raw. Reply: code (B64), app-version and url raw; msg (B64) only on error. */
    static Reply getVersion(Req q) {
        Rec app = q.db.list("app").isEmpty() ? new Rec("name", "律师通") : q.db.list("app").get(0);
        String name = q.raw("app").trim();
        if (!name.isEmpty() && !name.equals(app.g("name")) && !Wire.dec(name).equals(app.g("name")))
            return Reply.xml(new Wire.Xml("result").b("code", "false").b("msg", "未知的应用：" + name).done());
        return Reply.xml(new Wire.Xml("result").b("code", "true").t("app-version", version(q.db))
                .t("url", q.base() + "/mmp/app/lvshitong.apk").done());
    }

    /** fl (B64, any case) -> {@code <lb mc value fyjb/>} rows, attributes B64. */
    static Reply getLb(Req q) {
        String fl = q.b("fl");
        for (Rec c : q.db.list("config")) {
            if (!c.g("fl").equalsIgnoreCase(fl)) continue;
            Wire.Xml x = new Wire.Xml("result").b("code", "true").b("amount", String.valueOf(c.kids("lb").size()));
            for (Rec lb : c.kids("lb")) x.row("lb", lb, "mc", "value", "fyjb");
            return Reply.xml(x.done());
        }
        return Reply.xml(Wire.codeMsg(false, "未知的基础数据类别：" + fl));
    }

    static Rec byZjhm(Seed db, String zjhm) { return Wire.empty(zjhm) ? null : db.find("account", "zjhm", zjhm); }

    /** zjhm, dlfs, yhkl, dxyzm (B64). Success: code true, yzjg 1 and the account's fields; else yzjg 0 + jgsm. */
    static Reply checkLogin(Req q) {
        Rec a = byZjhm(q.db, q.b("zjhm"));
        String why = null;
        if (Wire.empty(q.b("zjhm")) || Wire.empty(q.b("yhkl"))) why = "证件号码和密码不能为空";
        else if (a == null) why = "该证件号码尚未注册";
        else if (!a.g("yhkl").equals(q.b("yhkl"))) why = "密码错误";
        else if (a.g("zt").equals("0")) why = "您的注册信息正在审核中，请在收到审核通过短信后登录";
        else if (a.g("zt").equals("2")) why = "您的注册信息审核未通过，请联系法院";
        Wire.Xml x = new Wire.Xml("result").b("code", "true");
        if (why != null) return Reply.xml(x.b("yzjg", "0").b("jgsm", why).done());
        x.b("yzjg", "1").b("jgsm", "登录成功");
        for (String k : LOGIN_FIELDS) x.b(k, a.g(k));
        return Reply.xml(x.done());
    }

    /** yhsjh (B64) -> a fresh 6-digit code; the app checks it itself (yzm, fssj). It is also printed here. */
    static Reply msgSend(Req q) {
        String phone = q.b("yhsjh");
        if (!phone.matches("1\\d{10}")) return Reply.xml(Wire.codeMsg(false, "手机号码格式不正确"));
        String yzm = String.format("%06d", RND.nextInt(1000000)), when = Wire.now();
        q.db.list("sms").add(new Rec("yhsjh", phone, "yzm", yzm, "fssj", when));
        System.out.println("  SMS to " + phone + ": 验证码 " + yzm);
        return Reply.xml(new Wire.Xml("result").b("code", "true").b("yhsjh", phone).b("yzm", yzm).b("sffs", "1").b("fssj", when).done());
    }

    /** Multipart: B64 text parts xzqh yhxm yhkl zjhm zyzh yhsjh yhdz dwmc yzbm csrq xinb; files sfzfile, zyzfile. */
    static Reply userRegister(Req q) {
        String zjhm = q.b("zjhm").toUpperCase(), why = null;
        if (Wire.empty(zjhm) || Wire.empty(q.b("yhxm")) || Wire.empty(q.b("yhkl")) || Wire.empty(q.b("zyzh")))
            why = "证件号码、姓名、密码和执业证号不能为空";
        else if (!zjhm.matches("\\d{17}[\\dX]|\\d{15}")) why = "身份证号码格式不正确";
        else if (!q.b("yhsjh").matches("1\\d{10}")) why = "手机号码格式不正确";
        else if (!q.b("xzqh").isEmpty() && q.db.cfgName("XZQH", q.b("xzqh")).isEmpty()) why = "所在地无效：" + q.b("xzqh");
        else if (byZjhm(q.db, zjhm) != null) why = "该证件号码已注册";
        else if (q.db.find("account", "zyzh", q.b("zyzh")) != null) why = "该执业证号已注册";
        if (why != null) return Reply.xml(new Wire.Xml("result").b("code", "false").b("zcjg", "0").b("jgms", why).done());
        Rec a = new Rec("xyyhdm", q.db.next("LS", 4));
        for (String k : new String[]{"xzqh", "yhxm", "yhkl", "zyzh", "yhsjh", "yhdz", "dwmc", "yzbm", "xinb"}) a.set(k, q.b(k));
        a.set("zjhm", zjhm).set("csrq", Wire.day(q.b("csrq"))).set("email", "");
        a.set("zt", Boolean.getBoolean("court.autoApprove") ? "1" : "0");
        Wire.Part sfz = q.files.get("sfzfile"), zyz = q.files.get("zyzfile");
        a.set("sfzsm", sfz == null ? "" : q.db.store(sfz.filename, null, sfz.data).id);
        a.set("zyzsm", zyz == null ? "" : q.db.store(zyz.filename, null, zyz.data).id);
        q.db.list("account").add(a);
        return Reply.xml(new Wire.Xml("result").b("code", "true").b("zcjg", "1").b("jgms", "注册成功，等待法院审核").done());
    }

    /** zjhm, yhxm, yhsjh (B64). xgjg 0 = no such lawyer, 1 = account still under review, 2 = password reset to the last 6 of the ID. */
    static Reply forgetPassword(Req q) {
        Rec a = byZjhm(q.db, q.b("zjhm"));
        String xgjg;
        if (a == null || !a.g("yhxm").equals(q.b("yhxm")) || !a.g("yhsjh").equals(q.b("yhsjh"))) xgjg = "0";
        else if (!a.g("zt").equals("1")) xgjg = "1";
        else {
            String z = a.g("zjhm");
            a.set("yhkl", z.substring(Math.max(0, z.length() - 6)));
            xgjg = "2";
        }
        return Reply.xml(new Wire.Xml("result").b("code", "true").b("xgjg", xgjg).done());
    }

    /** xyyhdm, zjhm, zyzh identify; optional xzqh dwmc yhsjh yhdz email yzbm; yhkl = password to keep/set. */
    static Reply modify(Req q) {
        Rec a = q.db.account(q.b("xyyhdm"));
        String why = null;
        if (a == null || !a.g("zjhm").equalsIgnoreCase(q.b("zjhm"))) why = "用户信息不存在";
        else if (q.has("yhsjh") && !q.b("yhsjh").matches("1\\d{10}")) why = "手机号码格式不正确";
        else if (q.has("email") && !q.b("email").isEmpty() && !q.b("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) why = "电子邮箱格式不正确";
        else if (q.has("yhkl") && q.b("yhkl").length() < 6) why = "密码长度不能少于6位";
        if (why != null)
            return Reply.xml(new Wire.Xml("result").b("code", "false").b("xgjg", "0").b("jgms", why).b("msg", why).done());
        for (String k : new String[]{"xzqh", "dwmc", "yhsjh", "yhdz", "email", "yzbm", "yhkl"}) if (q.has(k)) a.set(k, q.b(k));
        return Reply.xml(new Wire.Xml("result").b("code", "true").b("xgjg", "1").b("jgms", "修改成功").done());
    }

    static Reply pictureGet(Req q) {
        Rec a = q.db.account(q.b("xyyhdm"));
        if (a == null) return Reply.xml(Wire.codeMsg(false, "用户不存在"));
        return Reply.xml(new Wire.Xml("result").b("code", "true").b("sfzsm", a.g("sfzsm")).b("zyzsm", a.g("zyzsm")).done());
    }

    /** xyyhdm, and sfzsm or zyzsm = B64(file id from upload). Success: code true, msg "1". */
    static Reply picturePut(Req q) {
        Rec a = q.db.account(q.b("xyyhdm"));
        if (a == null) return Reply.xml(Wire.codeMsg(false, "用户不存在"));
        int n = 0;
        for (String k : new String[]{"sfzsm", "zyzsm"}) {
            if (!q.has(k)) continue;
            if (!q.db.files.containsKey(q.b(k))) return Reply.xml(Wire.codeMsg(false, "文件不存在：" + q.b(k)));
            a.set(k, q.b(k));
            n++;
        }
        return Reply.xml(n == 0 ? Wire.codeMsg(false, "未提交扫描件") : Wire.codeMsg(true, "1"));
    }

    /** 12368 QR code: xyyhdm, crfydm, crfysy (B64). ewm is plain text (the app does not decode it). */
    static Reply qrcode(Req q) {
        Rec a = q.db.account(q.b("xyyhdm"));
        String fy = q.b("crfydm");
        if (a == null) return Reply.xml(Wire.codeMsg(false, "用户不存在"));
        if (q.db.cfgName("FYDM", fy).isEmpty()) return Reply.xml(Wire.codeMsg(false, "未知的法院：" + fy));
        String stamp = Wire.now().replaceAll("\\D", "");
        String body = "LST|" + a.g("xyyhdm") + "|" + a.g("yhxm") + "|" + fy + "|" + q.b("crfysy") + "|" + stamp;
        String ewm = body + "|" + Wire.sha1Hex(body).substring(0, 8);
        q.db.list("ewm").add(new Rec("xyyhdm", a.g("xyyhdm"), "ewm", ewm, "sj", Wire.now()));
        return Reply.xml(new Wire.Xml("result").b("code", "true").t("ewm", ewm).b("msg", "").done());
    }

    /** Multipart part "userfile". Reply plain upper-case {@code <CODE>id</CODE><MSG></MSG>}. */
    static Reply upload(Req q) {
        Wire.Part p = q.files.get("userfile");
        if (p == null && !q.files.isEmpty()) p = q.files.values().iterator().next();
        if (p == null) return Reply.xml(new Wire.Xml("result").t("CODE", "").t("MSG", "未收到上传的文件").done());
        if (p.data.length == 0) return Reply.xml(new Wire.Xml("result").t("CODE", "").t("MSG", "上传的文件为空").done());
        Seed.Stored f = q.db.store(p.filename, null, p.data);
        return Reply.xml(new Wire.Xml("result").t("CODE", f.id).t("MSG", "").done());
    }

    /** ID (form field or query, raw, not B64) -> file bytes; 404 when unknown. */
    static Reply download(Req q) {
        String id = q.raw("ID").trim();
        Seed.Stored f = q.db.files.get(id);
        if (f == null) f = q.db.files.get(Wire.dec(id));
        return f == null ? Reply.text(404, "no such file: " + id) : Reply.file(f);
    }

    /** GetWs?LSH=&amp;XH= -> the case document with that xh (electronic file of a case); GetWs?ID= works as Download. */
    static Reply getWs(Req q) {
        if (!q.raw("ID").isEmpty()) return download(q);
        Rec c = q.db.caseOf(q.raw("LSH").trim());
        if (c != null)
            for (Rec ws : c.kids("ws"))
                if (ws.g("xh").equals(q.raw("XH").trim()) && q.db.files.containsKey(ws.g("file")))
                    return Reply.file(q.db.files.get(ws.g("file")));
        return Reply.text(404, "no such document");
    }
}
