// Stand-in for the court's server (the real one can't be had): wire helpers - Base64, XML replies, form/multipart/query parsing, dates.
package courtstub;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Small helper set shared by all handlers. */
final class Wire {
    private Wire() {}

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---------------------------------------------------------------- Base64 (UTF-8 text)

    /** Standard Base64 of the UTF-8 bytes, no line breaks (what the app's Base64Helper.encode makes). */
    static String b64(String s) {
        return java.util.Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lenient decode: drops CR/LF/tabs (android.util.Base64.DEFAULT wraps lines), turns spaces back into
     * '+' (a '+' that was not form-encoded), adds missing padding, accepts the URL-safe alphabet. A value
     * that is not Base64 of valid UTF-8 text is returned as sent, so raw values are tolerated too.
     */
    static String dec(String s) {
        if (s == null) return "";
        String t = s.replaceAll("[\\r\\n\\t]", "").trim().replace(' ', '+');
        if (t.isEmpty()) return "";
        while (t.length() % 4 != 0) t += "=";
        byte[] bytes;
        try {
            bytes = java.util.Base64.getDecoder().decode(t);
        } catch (IllegalArgumentException e) {
            try {
                bytes = java.util.Base64.getUrlDecoder().decode(t);
            } catch (IllegalArgumentException e2) {
                return s.trim();
            }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (Exception e) {
            return s.trim();
        }
    }

    // ---------------------------------------------------------------- XML writing

    static String esc(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: if (c >= 0x20 || c == '\n' || c == '\r' || c == '\t') b.append(c);
            }
        }
        return b.toString();
    }

    /** Tiny XML reply writer. Element texts and attributes are Base64 unless the plain variants are used. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        private final List<String> open = new ArrayList<>();

        Xml(String root) { open(root); }

        Xml open(String tag) { sb.append('<').append(tag).append('>'); open.add(tag); return this; }

        Xml close() { sb.append("</").append(open.remove(open.size() - 1)).append('>'); return this; }

        /** Element whose text is Base64. */
        Xml b(String tag, String val) { return t(tag, b64(val)); }

        /** Element with plain text. */
        Xml t(String tag, String val) {
            sb.append('<').append(tag).append('>').append(esc(val)).append("</").append(tag).append('>');
            return this;
        }

        /** Self-closing element; attributes from the record, Base64. A key "out=in" renames. */
        Xml row(String tag, Map<String, String> r, String... keys) { return attrs(tag, r, true, keys); }

        /** Self-closing element with plain attributes. */
        Xml rowPlain(String tag, Map<String, String> r, String... keys) { return attrs(tag, r, false, keys); }

        private Xml attrs(String tag, Map<String, String> r, boolean enc, String... keys) {
            sb.append('<').append(tag);
            for (String k : keys) {
                int eq = k.indexOf('=');
                String out = eq < 0 ? k : k.substring(0, eq), in = eq < 0 ? k : k.substring(eq + 1);
                String v = r.get(in);
                if (v == null) v = "";
                sb.append(' ').append(out).append("=\"").append(esc(enc ? b64(v) : v)).append('"');
            }
            sb.append("/>");
            return this;
        }

        /** Raw markup (already escaped). */
        Xml raw(String s) { sb.append(s); return this; }

        String done() {
            while (!open.isEmpty()) close();
            return sb.toString();
        }
    }

    /** {@code <result><code>B64</code><msg>B64</msg></result>} - the most common reply. */
    static String codeMsg(boolean ok, String msg) {
        return new Xml("result").b("code", ok ? "true" : "false").b("msg", msg).done();
    }

    // ---------------------------------------------------------------- request bodies

    /** Parses "a=b&c=d" (UTF-8, '+' = space) into the map. */
    static void parseUrlEncoded(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.computeIfAbsent(urlDecode(k), x -> new ArrayList<>()).add(urlDecode(v));
        }
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** One uploaded file part. */
    static final class Part {
        final String name, filename, type;
        final byte[] data;
        Part(String name, String filename, String type, byte[] data) {
            this.name = name; this.filename = filename; this.type = type; this.data = data;
        }
    }

    /** Parses multipart/form-data: text parts go to fields (UTF-8), parts with a filename go to files. */
    static void parseMultipart(byte[] body, String contentType, Map<String, List<String>> fields, Map<String, Part> files) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            else if (start < body.length && body[start] == '\n') start += 1;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int skip = 4;
            if (hdrEnd < 0 || hdrEnd > end) { hdrEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start); skip = 2; }
            if (hdrEnd >= 0 && hdrEnd <= end) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, Math.min(hdrEnd + skip, end), end);
                String name = null, filename = null, type = "application/octet-stream";
                for (String h : headers.split("\r?\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        name = headerParam(h, "name");
                        filename = headerParam(h, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        type = h.substring(13).trim();
                    }
                }
                if (name != null) {
                    if (filename != null) files.put(name, new Part(name, filename, type, data));
                    else fields.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith(key + "=")) {
                String v = p.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- dates, paging, misc

    static String today() { return LocalDate.now().format(DAY); }

    static String now() { return LocalDateTime.now().format(TIME); }

    /** yyyyMMdd / yyMMdd / yyyy-M-d / yyyy/MM/dd (time part dropped) -> yyyy-MM-dd; anything else as is. */
    static String day(String s) {
        if (s == null) return "";
        String t = s.trim();
        if (t.length() > 10 && t.indexOf(' ') > 0) t = t.substring(0, t.indexOf(' '));
        if (t.matches("\\d{8}")) return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6);
        if (t.matches("\\d{6}")) return "20" + t.substring(0, 2) + "-" + t.substring(2, 4) + "-" + t.substring(4);
        String[] p = t.split("[-/.]");
        if (p.length == 3 && p[0].matches("\\d{4}") && p[1].matches("\\d{1,2}") && p[2].matches("\\d{1,2}"))
            return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        return s.trim();
    }

    static boolean isDay(String s) {
        try { LocalDate.parse(s, DAY); return true; } catch (Exception e) { return false; }
    }

    static <T> List<T> page(List<T> all, int offset, int size) {
        int from = Math.max(0, Math.min(offset, all.size()));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    /** Parses an XML string the app sent (DOCTYPE refused); returns the root element. */
    static org.w3c.dom.Element parseXml(String xml) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        return f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml.trim()))).getDocumentElement();
    }

    /** Text of the first descendant element with that tag under e, or "". */
    static String text(org.w3c.dom.Element e, String tag) {
        org.w3c.dom.NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
    }

    /** Child elements of e with that tag (direct children only). */
    static List<org.w3c.dom.Element> children(org.w3c.dom.Element e, String tag) {
        List<org.w3c.dom.Element> out = new ArrayList<>();
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof org.w3c.dom.Element && ((org.w3c.dom.Element) n).getTagName().equals(tag)) out.add((org.w3c.dom.Element) n);
        return out;
    }

    static String sha1Hex(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
