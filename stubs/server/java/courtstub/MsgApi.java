// Stand-in for the court's server (the real one can't be had): message service under /mmp/msg/service/.
package courtstub;

import courtstub.CourtServer.Reply;
import courtstub.CourtServer.Req;
import courtstub.Seed.Rec;
import java.util.ArrayList;
import java.util.List;

/**
 * sendMsg (PushMsg's form, checked as PushMsg.checkData does, certificate rule of PushCertify re-implemented:
 * the sender must be a known certificate code; seed {@code <cert name=..>} without a code gets sha1Hex(name),
 * as PushCertify.createCert makes), readMsg (ReadMsg and MessageNotificationService), listMsg (for a push
 * stand-in to poll). Replies are plain XML (no Base64). A message: id app type function title content sender
 * sendtype sendtime params receivers (comma list; "" with sendtype app = everyone) readby.
 */
final class MsgApi {
    private MsgApi() {}

    static void register(CourtServer s) {
        s.path("/mmp/msg/service/sendMsg", MsgApi::send);
        s.path("/mmp/msg/service/readMsg", MsgApi::read);
        s.path("/mmp/msg/service/listMsg", MsgApi::list);
    }

    private static Reply error(String code, String msg) {
        return Reply.xml(new Wire.Xml("result").raw("<error code=\"" + Wire.esc(code) + "\" msg=\"" + Wire.esc(msg) + "\"/>").done());
    }

    /** The sender name for a certificate code, or null (PushCertify.certify). */
    static String certify(Seed db, String code) {
        Rec c = Wire.empty(code) ? null : db.find("cert", "code", code.trim());
        return c == null ? null : c.g("name");
    }

    static boolean addressedTo(Rec m, String receiver) {
        if (m.g("sendtype").equals("app")) return true;
        for (String r : m.g("receivers").split(",")) if (r.trim().equals(receiver)) return true;
        return false;
    }

    /** app type function title content sender(cert) sendtype(account|app) params receivers. */
    static Reply send(Req q) {
        String[][] need = {{"app", "推送消息目标应用不能为空！"}, {"type", "推送消息类型不能为空！"}, {"function", "推送消息对应功能不能为空！"},
                {"title", "推送消息标题不能为空！"}, {"content", "推送消息内容不能为空！"}, {"sender", "推送消息认证码不能为空！"}};
        for (String[] n : need) if (q.raw(n[0]).trim().isEmpty()) return error("90001", n[1]);
        String senderName = certify(q.db, q.raw("sender"));
        if (senderName == null) return error("90002", "推送消息认证码不正确！");
        String sendtype = q.raw("sendtype").trim().isEmpty() ? "account" : q.raw("sendtype").trim();
        if (!sendtype.equals("account") && !sendtype.equals("app")) return error("90003", "未知的发送方式：" + sendtype);
        List<String> to = new ArrayList<>();
        if (sendtype.equals("app")) for (Rec a : q.db.list("account")) to.add(a.g("xyyhdm"));
        else for (String r : q.raw("receivers").split(",")) if (!r.trim().isEmpty()) to.add(r.trim());
        if (to.isEmpty()) return error("90004", "推送消息目标帐号不能为空！");
        Rec m = new Rec("id", q.db.next("M", 6), "app", q.raw("app").trim(), "type", q.raw("type").trim(), "function", q.raw("function").trim(),
                "title", q.raw("title").trim(), "content", q.raw("content").trim(), "sender", senderName, "sendtype", sendtype,
                "sendtime", Wire.now(), "params", q.raw("params").trim(), "receivers", sendtype.equals("app") ? "" : String.join(",", to), "readby", "");
        q.db.list("msg").add(m);
        StringBuilder accounts = new StringBuilder("<account-list>");
        int ok = 0;
        for (String r : to) {
            boolean known = q.db.account(r) != null;
            if (known) ok++;
            accounts.append("<account account=\"").append(Wire.esc(r)).append("\" push=\"").append(known ? "0" : "1")
                    .append("\" a-code=\"").append(known ? "0" : "-1").append("\" a-msg=\"").append(known ? "" : "帐号不存在")
                    .append("\" i-code=\"\" i-msg=\"\"/>");
        }
        System.out.println("  message " + m.g("id") + " \"" + m.g("title") + "\" -> " + to);
        return Reply.xml(new Wire.Xml("result").raw("<msgid>" + m.g("id") + "</msgid>")
                .raw("<android push=\"" + (ok > 0 ? "1" : "0") + "\" code=\"0\" msg=\"\"/><iphone push=\"0\"/>")
                .t("total-count", String.valueOf(to.size())).t("success-count", String.valueOf(ok)).raw(accounts + "</account-list>").done());
    }

    /** msgid receiver [system]. Success: result/success=1 plus the fields as plain child elements; else result/error. */
    static Reply read(Req q) {
        String id = q.raw("msgid").trim(), who = q.raw("receiver").trim();
        if (id.isEmpty() || who.isEmpty()) return error("1", "消息ID和接收人不能为空");
        Rec m = q.db.find("msg", "id", id);
        if (m == null) return error("2", "消息不存在");
        if (!addressedTo(m, who)) return error("3", "该消息不是发给您的");
        if (!(("," + m.g("readby") + ",").contains("," + who + ","))) m.set("readby", m.g("readby").isEmpty() ? who : m.g("readby") + "," + who);
        Wire.Xml x = new Wire.Xml("result").t("success", "1");
        for (String k : new String[]{"app", "type", "function", "title", "content", "sender", "sendtype", "sendtime", "params"}) x.t(k, m.g(k));
        return Reply.xml(x.done());
    }

    /** receiver [unread=1] -> {@code <result><msg id title sendtime read/>..</result>} newest first. */
    static Reply list(Req q) {
        String who = q.raw("receiver").trim();
        boolean unread = q.raw("unread").trim().equals("1");
        Wire.Xml x = new Wire.Xml("result");
        List<Rec> l = q.db.where("msg", m -> addressedTo(m, who));
        l.sort(java.util.Comparator.comparing((Rec m) -> m.g("sendtime")).reversed());
        for (Rec m : l) {
            boolean read = ("," + m.g("readby") + ",").contains("," + who + ",");
            if (unread && read) continue;
            Rec shown = new Rec("id", m.g("id"), "title", m.g("title"), "function", m.g("function"), "sendtime", m.g("sendtime"), "read", read ? "1" : "0");
            x.rowPlain("msg", shown, "id", "title", "function", "sendtime", "read");
        }
        return Reply.xml(x.done());
    }
}
