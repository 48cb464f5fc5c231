// Stand-in for the court's server (the real one can't be had): core, dispatcher, start/stop/main.
package courtstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement for the court's server, answering by PATH only (any host name), so the app can
 * point its single base {@code Constants.SERVICE_IP} (e.g. http://10.0.2.2:8080 from the emulator) at it.
 *
 * <pre>
 * Paths
 *   /ssfw_app/app/&lt;Endpoint&gt;      court services (CheckLogin_Ls, GetLb_Ls, AgencyCaseList_Ls, upload, Download, ...)
 *   /mmp/app/service/getVersion     version check (version from seed, or -Dcourt.version=V1.1)
 *   /mmp/app/lvshitong.apk          update package named by getVersion's &lt;url&gt;
 *   /mmp/msg/service/readMsg        read one message (msgid, receiver, system)
 *   /mmp/msg/service/sendMsg        publish a message (PushMsg's form; sender = certificate code)
 *   /mmp/msg/service/listMsg        messages for a receiver (for a push stand-in to poll)
 *   /gzgd                           规则规定 page (HTML); /gzgd?id=N shows one rule
 *   /email?xyyhdm=LS0001            电子送达 page (HTML): documents served to that lawyer
 *
 * Weather (for the app's WeatherUtil):
 *   GET or POST /weather/getWeather?city=广州&amp;day=0     city: name with or without 市/区; day: 0..4 from today
 *   reply (plain UTF-8 XML, not Base64):
 *     &lt;Profiles&gt;&lt;Weather&gt;&lt;city&gt;广州&lt;/city&gt;&lt;date&gt;yyyy-MM-dd&lt;/date&gt;&lt;status1&gt;多云&lt;/status1&gt;&lt;status2&gt;阵雨&lt;/status2&gt;
 *       &lt;figure1&gt;duoyun&lt;/figure1&gt;&lt;figure2&gt;zhenyu&lt;/figure2&gt;&lt;direction1&gt;东南风&lt;/direction1&gt;&lt;direction2&gt;南风&lt;/direction2&gt;
 *       &lt;temperature1&gt;31&lt;/temperature1&gt;&lt;temperature2&gt;24&lt;/temperature2&gt;&lt;/Weather&gt;&lt;/Profiles&gt;
 *   temperature1 = max, temperature2 = min. Unknown city or day: &lt;Profiles&gt;&lt;/Profiles&gt; (no Weather element).
 * </pre>
 *
 * Run: {@code java -cp classes courtstub.CourtServer [port] [seed.xml]}. Seed path default
 * stubs/server/seed.xml (relative to the working directory), or -Dcourt.seed=...; bind address
 * 127.0.0.1, or -Dcourt.host=0.0.0.0 for a device on the network; -Dcourt.autoApprove=true lets new
 * registrations log in at once.
 */
public final class CourtServer {

    /** One request: params from the query string and the body (urlencoded or multipart), files from multipart. */
    static final class Req {
        final String method, path, host;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, Wire.Part> files = new HashMap<>();
        final Seed db;

        Req(String method, String path, String host, Seed db) {
            this.method = method; this.path = path; this.host = host; this.db = db;
        }

        /** Raw value of a param (first one), matched exactly, then ignoring case; "" if absent. */
        String raw(String name) {
            List<String> v = params.get(name);
            if (v == null)
                for (Map.Entry<String, List<String>> e : params.entrySet())
                    if (e.getKey().equalsIgnoreCase(name)) { v = e.getValue(); break; }
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        /** Base64-decoded, trimmed value of a param. */
        String b(String name) { return Wire.dec(raw(name)).trim(); }

        boolean has(String name) { return params.containsKey(name); }

        /** Base URL the client used, e.g. http://10.0.2.2:8080 */
        String base() { return "http://" + host; }
    }

    /** A reply: status, content type and bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        static Reply xml(String s) { return new Reply(200, "text/xml; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }

        static Reply html(String s) { return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }

        static Reply text(int status, String s) { return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }

        static Reply file(Seed.Stored f) {
            Reply r = new Reply(200, f.type, f.data);
            r.headers.put("Content-Disposition", "attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(f.name, StandardCharsets.UTF_8).replace("+", "%20"));
            return r;
        }
    }

    interface Handler { Reply handle(Req q) throws Exception; }

    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    final Seed db;

    private CourtServer(int port, Seed db) throws Exception {
        this.db = db;
        String host = System.getProperty("court.host", "127.0.0.1");
        InetAddress addr = host.equals("127.0.0.1") ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(addr, port), 50);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        AccountApi.register(this);
        PublicApi.register(this);
        CasesApi.register(this);
        FilingApi.register(this);
        MsgApi.register(this);
    }

    /** Registers a court service under /ssfw_app/app/&lt;name&gt;. */
    void app(String name, Handler h) { path("/ssfw_app/app/" + name, h); }

    /** Registers a handler for an exact path (matched ignoring case and a trailing slash). */
    void path(String p, Handler h) { routes.put(p.toLowerCase(), h); }

    public static CourtServer start(int port) throws Exception {
        return start(port, seedPath(null));
    }

    public static CourtServer start(int port, Path seed) throws Exception {
        CourtServer s = new CourtServer(port, Seed.load(seed));
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /** The code of the last SMS sent (AccountApi.msgSend), or null: what the phone it went to reads. */
    public String lastSms() {
        synchronized (db) {
            List<Seed.Rec> sms = db.list("sms");
            return sms.isEmpty() ? null : sms.get(sms.size() - 1).g("yzm");
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    static Path seedPath(String arg) {
        if (arg != null && !arg.isEmpty()) return Paths.get(arg);
        return Paths.get(System.getProperty("court.seed", "stubs/server/seed.xml"));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = seedPath(args.length > 1 ? args[1] : null);
        CourtServer s = start(port, seed);
        System.out.println("Court stand-in listening on http://" + System.getProperty("court.host", "127.0.0.1") + ":" + s.port()
                + "  (seed " + seed.toAbsolutePath().normalize() + ", version " + AccountApi.version(s.db) + ")");
        for (Seed.Rec c : s.db.list("cert")) System.out.println("  message certificate: " + c.g("code") + " = " + c.g("name"));
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange ex) {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            Req q = new Req(ex.getRequestMethod(), path, host, db);
            Wire.parseUrlEncoded(ex.getRequestURI().getRawQuery(), q.params);
            byte[] body = Wire.readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) Wire.parseMultipart(body, ct, q.params, q.files);
            else if (body.length > 0) Wire.parseUrlEncoded(new String(body, StandardCharsets.UTF_8).trim(), q.params);
            String key = path.toLowerCase();
            if (key.length() > 1 && key.endsWith("/")) key = key.substring(0, key.length() - 1);
            Handler h = routes.get(key);
            log(q);
            if (h == null) reply = Reply.text(404, "no such service: " + path);
            else synchronized (db) { reply = h.handle(q); }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(reply.body); }
        } catch (Exception e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static void log(Req q) {
        List<String> shown = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : q.params.entrySet()) {
            String k = e.getKey(), v = e.getValue().isEmpty() ? "" : e.getValue().get(0);
            String d = k.equals("xml") ? "<xml " + v.length() + " chars>" : k.toLowerCase().contains("yhkl") ? "***" : Wire.dec(v);
            if (d.length() > 60) d = d.substring(0, 60) + "...";
            shown.add(k + "=" + d);
        }
        for (Wire.Part p : q.files.values()) shown.add(p.name + "=<file " + p.filename + ", " + p.data.length + " bytes>");
        System.out.println(Wire.now() + " " + q.method + " " + q.path + " " + shown);
    }
}
