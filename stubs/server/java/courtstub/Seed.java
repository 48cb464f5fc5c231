// Stand-in for the court's server (the real one can't be had): in-memory data, loaded from seed.xml at start.
package courtstub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * All server state. Every top-level element of seed.xml becomes a {@link Rec} in the list named after the
 * element (account, case, config, bq, ...); its attributes are the record's fields, its child elements are
 * kid records grouped by tag, its text is {@code text}. {@code <file>} elements become stored files.
 * Values may use {today}, {today+N}, {today-N} (yyyy-MM-dd), {now}, {now+N} (yyyy-MM-dd HH:mm:ss) and
 * {b64:text}. Handlers run one at a time (the dispatcher locks this object).
 */
final class Seed {

    /** A record: ordered string fields plus child records by tag and an optional text body. */
    static final class Rec extends LinkedHashMap<String, String> {
        private static final long serialVersionUID = 1L;
        final Map<String, List<Rec>> kids = new LinkedHashMap<>();
        String text = "";

        Rec(String... kv) { for (int i = 0; i + 1 < kv.length; i += 2) put(kv[i], kv[i + 1]); }

        String g(String k) { String v = get(k); return v == null ? "" : v; }

        List<Rec> kids(String tag) { return kids.computeIfAbsent(tag, t -> new ArrayList<>()); }

        Rec set(String k, String v) { put(k, v == null ? "" : v); return this; }
    }

    /** A stored file (seeded or uploaded). */
    static final class Stored {
        final String id, name, type;
        final byte[] data;
        Stored(String id, String name, String type, byte[] data) {
            this.id = id; this.name = name; this.type = type; this.data = data;
        }
    }

    final Map<String, List<Rec>> all = new LinkedHashMap<>();
    final Map<String, Stored> files = new LinkedHashMap<>();
    private final Map<String, Integer> seq = new LinkedHashMap<>();

    List<Rec> list(String kind) { return all.computeIfAbsent(kind, k -> new ArrayList<>()); }

    List<Rec> where(String kind, Predicate<Rec> p) {
        return list(kind).stream().filter(p).collect(Collectors.toList());
    }

    Rec find(String kind, String k, String v) {
        for (Rec r : list(kind)) if (r.g(k).equalsIgnoreCase(v == null ? "" : v.trim())) return r;
        return null;
    }

    Rec find(String kind, String k1, String v1, String k2, String v2) {
        for (Rec r : list(kind)) if (r.g(k1).equals(v1) && r.g(k2).equals(v2)) return r;
        return null;
    }

    /** Next id: prefix + zero-padded running number (numbers continue after the seeded ones). */
    String next(String prefix, int width) {
        int n = seq.merge(prefix, 1, Integer::sum);
        return prefix + String.format("%0" + width + "d", n);
    }

    /** Next xh of a record kind within one case (lsh). */
    String nextXh(String kind, String lsh) {
        int max = 0;
        for (Rec r : list(kind)) if (r.g("lsh").equals(lsh)) max = Math.max(max, Wire.num(r.g("xh"), 0));
        return String.format("%04d", max + 1);
    }

    // ---------------------------------------------------------------- lookups

    Rec account(String xyyhdm) { return Wire.empty(xyyhdm) ? null : find("account", "xyyhdm", xyyhdm); }

    Rec caseOf(String lsh) { return Wire.empty(lsh) ? null : find("case", "lsh", lsh); }

    static boolean isLawyerOf(Rec c, String xyyhdm) {
        if (c == null || Wire.empty(xyyhdm)) return false;
        for (String s : c.g("ls").split(",")) if (s.trim().equals(xyyhdm.trim())) return true;
        return false;
    }

    List<Rec> casesOf(String xyyhdm) { return where("case", c -> isLawyerOf(c, xyyhdm)); }

    /** Display name of a base-data code (config list fl), or "" when unknown. */
    String cfgName(String fl, String value) {
        for (Rec c : list("config"))
            if (c.g("fl").equalsIgnoreCase(fl))
                for (Rec lb : c.kids("lb")) if (lb.g("value").equals(value)) return lb.g("mc");
        return "";
    }

    String courtName(String fydm) {
        String n = cfgName("FYDM", fydm);
        return n.isEmpty() ? fydm : n;
    }

    /** Adds a line to a case's log (rzxx) so submissions show up on the case file. */
    void caseLog(String lsh, String what) {
        Rec c = caseOf(lsh);
        if (c != null) c.kids("rz").add(new Rec("rq", Wire.today(), "shix", what));
    }

    Stored store(String name, String type, byte[] data) {
        String id = next("F", 6);
        Stored s = new Stored(id, name, type == null ? guessType(name) : type, data);
        files.put(id, s);
        return s;
    }

    static String guessType(String name) {
        String n = name == null ? "" : name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=UTF-8";
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".doc")) return "application/msword";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** The update package: a small zip ("APK-ish") naming the version the server reports. */
    byte[] apk(String version) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            z.write(("Manifest-Version: 1.0\r\nCreated-By: court stand-in\r\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            z.putNextEntry(new ZipEntry("assets/version.txt"));
            z.write(("律师通 " + version + " (stand-in package, not installable)\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return bo.toByteArray();
    }

    // ---------------------------------------------------------------- loading

    static Seed load(Path path) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        Element root = f.newDocumentBuilder().parse(Files.newInputStream(path)).getDocumentElement();
        Seed s = new Seed();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            Rec r = toRec(e);
            if (e.getTagName().equals("file")) {
                byte[] data = "base64".equals(r.g("enc"))
                        ? java.util.Base64.getMimeDecoder().decode(r.text.trim())
                        : r.text.trim().getBytes(StandardCharsets.UTF_8);
                s.files.put(r.g("id"), new Stored(r.g("id"), r.g("name"), r.get("type") == null ? guessType(r.g("name")) : r.g("type"), data));
            } else {
                s.list(e.getTagName()).add(r);
            }
        }
        // Certificates without a code get the code PushCertify.createCert makes: sha1Hex(name).
        for (Rec c : s.list("cert")) if (c.g("code").isEmpty()) c.set("code", Wire.sha1Hex(c.g("name")));
        // Running numbers continue after the seeded ids.
        s.seq.put("F", 1000);
        s.seq.put("LS", 100 + s.list("account").size());
        s.seq.put("M", 1000);
        return s;
    }

    private static Rec toRec(Element e) {
        Rec r = new Rec();
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) r.put(at.item(i).getNodeName(), macros(at.item(i).getNodeValue()));
        StringBuilder text = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) r.kids(((Element) n).getTagName()).add(toRec((Element) n));
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) text.append(n.getNodeValue());
        }
        r.text = macros(text.toString().trim());
        return r;
    }

    private static final Pattern MACRO = Pattern.compile("\\{(today|now)([+-]\\d+)?\\}|\\{b64:([^}]*)\\}");

    static String macros(String v) {
        if (v == null || v.indexOf('{') < 0) return v;
        Matcher m = MACRO.matcher(v);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String rep;
            if (m.group(3) != null) rep = Wire.b64(m.group(3));
            else {
                int d = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
                rep = m.group(1).equals("today") ? LocalDate.now().plusDays(d).format(Wire.DAY)
                        : LocalDateTime.now().plusDays(d).withNano(0).format(Wire.TIME);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(rep));
        }
        m.appendTail(out);
        return out.toString();
    }
}
