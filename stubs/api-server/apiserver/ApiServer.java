// A small stand-in for the app's REST API server, for running and testing the app here.
// It serves the API at the apiUrl of src/main/assets/System.properties, the company type-ahead
// at tempAutoComplete and a tiny support page, from the data in stubs/api-server/seed.json.
// Run it from the repo root:
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=apiserver.ApiServer
// Tests call ApiServer.start() (once per JVM is enough) and ApiServer.reset() between tests.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class ApiServer {
    private static final Object LOCK = new Object();
    private static final String HOOKS = "/stand-in/"; // test hooks: reset, verification link, device id
    private static URI api, auto, support;
    private static HttpServer http;
    private static Store store;
    private static byte[] seed;

    private ApiServer() { }

    /** Starts the server and runs until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        if (http == null) {
            System.out.println("[apiserver] a stand-in already answers at " + api + "; not starting another");
            return;
        }
        System.out.println("[apiserver] serving " + api + ", " + auto + " and " + support + " (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }

    /**
     * Starts the server in this process; later calls do nothing. If the port is already served by
     * this stand-in (another class loader, or one started by hand), that one is used.
     */
    public static void start() {
        synchronized (LOCK) {
            if (api != null) return;
            try {
                Properties props = new Properties();
                try (Reader r = Files.newBufferedReader(find("src/main/assets/System.properties"), StandardCharsets.UTF_8)) {
                    props.load(r);
                }
                URI apiUri = URI.create(prop(props, "apiUrl"));
                URI autoUri = URI.create(prop(props, "tempAutoComplete"));
                URI supportUri = URI.create(prop(props, "support"));
                seed = Files.readAllBytes(find("stubs/api-server/seed.json"));
                HttpServer server;
                try {
                    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(apiUri.getHost()), apiUri.getPort()), 0);
                } catch (BindException e) {
                    api = apiUri;
                    if (get(supportUri.getPath()).contains("stand-in")) return;
                    api = null;
                    throw new IllegalStateException("Port " + apiUri.getPort() + " is taken by something else", e);
                }
                store = new Store(seed, apiUri + "member/verify/");
                server.createContext("/", ApiServer::handle);
                server.setExecutor(Executors.newFixedThreadPool(4, task -> {
                    Thread t = new Thread(task, "apiserver");
                    t.setDaemon(true);
                    return t;
                }));
                Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon status
                starter.setDaemon(true);
                starter.start();
                starter.join();
                http = server;
                api = apiUri;
                auto = autoUri;
                support = supportUri;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("The API stand-in could not start: " + e, e);
            }
        }
    }

    /** Puts every record back as in seed.json; logins (tokens) are forgotten too. */
    public static void reset() {
        start();
        get(HOOKS + "reset");
    }

    /** The link the server "mailed" to verify a registered address, or null once verified. */
    public static String verificationLink(String username) {
        start();
        Object link;
        try {
            link = Store.JSON.readValue(get(HOOKS + "verification/" + URLEncoder.encode(username, "UTF-8")), Map.class).get("link");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return (String) link;
    }

    /** The push registration id the member's device last reported (device/update), or null. */
    public static String device(String username) {
        start();
        try {
            return (String) Store.JSON.readValue(get(HOOKS + "device/" + URLEncoder.encode(username, "UTF-8")), Map.class).get("device");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The API base URL, e.g. http://127.0.0.1:8089/api/v1/ */
    public static String apiUrl() {
        start();
        return api.toString();
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
        int cut = separator(raw);
        String path = cut < 0 ? raw : raw.substring(0, cut);
        Map<String, String> query = query(cut < 0 ? "" : raw.substring(cut + 1));
        byte[] in = readAll(ex.getRequestBody());
        String type = "application/json; charset=utf-8", note = "ok";
        int status = 200;
        Object result;
        try {
            if (path.equals(support.getPath())) {
                type = "text/html; charset=utf-8";
                result = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Support</title></head><body>"
                        + "<h1>Support</h1><p>This is the stand-in server's support page. Questions and problems: "
                        + "use Settings &rarr; Feedback in the app; the server logs what you send.</p></body></html>";
            } else {
                synchronized (LOCK) {
                    result = route(path, query, in);
                }
            }
        } catch (Store.ApiError e) {
            status = e.code == 404 ? 404 : 200;
            note = "error " + e.code + " " + e.getMessage();
            result = Store.obj("error", Store.obj("code", e.code, "message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            note = "error 500 " + e;
            result = Store.obj("error", Store.obj("code", 500, "message", "Server error: " + e));
        }
        byte[] out = result instanceof String ? ((String) result).getBytes(StandardCharsets.UTF_8) : Store.JSON.writeValueAsBytes(result);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        System.out.println("[api] " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + ex.getRequestMethod()
                + " " + raw.replaceAll("(token=[0-9a-f]{6})[0-9a-f]+", "$1...") + " -> " + status + " " + note);
    }

    @SuppressWarnings("unchecked")
    private static Object route(String path, Map<String, String> query, byte[] in) throws IOException {
        String apiPath = api.getPath(), autoPath = auto.getPath();
        if (path.startsWith(apiPath)) {
            Map<String, Object> body = new LinkedHashMap<>();
            if (in.length > 0) {
                Object json;
                try {
                    json = Store.JSON.readValue(in, Object.class);
                } catch (IOException e) {
                    throw new Store.ApiError(400, "The body is not JSON");
                }
                if (json instanceof Map) body.putAll((Map<String, Object>) json);
                else if (json != null) throw new Store.ApiError(400, "The body must be a JSON object");
            }
            return store.api(decode(path.substring(apiPath.length())), query, body);
        }
        if (path.startsWith(autoPath)) return store.autocomplete(decode(path.substring(autoPath.length())));
        if (path.equals(HOOKS + "reset")) {
            try {
                store = new Store(seed, api + "member/verify/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return Store.obj("reset", true);
        }
        if (path.startsWith(HOOKS + "verification/")) {
            Store.Person p = store.byUsername(decode(path.substring(HOOKS.length() + 13)));
            if (p == null) throw new Store.ApiError(1900, "No member has that email");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("link", store.verifyLink(p));
            return m;
        }
        if (path.startsWith(HOOKS + "device/")) {
            Store.Person p = store.byUsername(decode(path.substring(HOOKS.length() + 7)));
            if (p == null) throw new Store.ApiError(1900, "No member has that email");
            return Store.obj("device", p.device);
        }
        throw new Store.ApiError(404, "Nothing at " + path);
    }

    /** Where the app's query starts: it appends "?v=" and "&token=" to paths that may hold a '?'. */
    private static int separator(String raw) {
        int best = -1;
        for (String mark : new String[] {"?v=", "?&token=", "?token="}) {
            int i = raw.indexOf(mark);
            if (i >= 0 && (best < 0 || i < best)) best = i;
        }
        return best >= 0 ? best : raw.indexOf('?');
    }

    /** Query parameters; a piece without '=' belongs to the previous value (text holding '&'). */
    private static Map<String, String> query(String s) {
        Map<String, String> q = new LinkedHashMap<>();
        String last = null;
        for (String part : s.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0 && last != null) {
                q.put(last, q.get(last) + "&" + decode(part));
            } else if (!part.isEmpty()) {
                last = decode(eq < 0 ? part : part.substring(0, eq));
                q.put(last, eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return q;
    }

    /** Percent-decoding as UTF-8; '+' stays '+'. */
    static String decode(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            int hi = i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1, lo = hi >= 0 ? Character.digit(b[i + 2], 16) : -1;
            if (b[i] == '%' && lo >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }

    /** GET on this stand-in's host and port; the answer as text. */
    private static String get(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http", api.getHost(), api.getPort(), path).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(30000);
            InputStream s = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return s == null ? "" : new String(readAll(s), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** A setting as utility.SystemProperties reads it: a plain key wins, else "<env>.<key>". */
    private static String prop(Properties props, String key) {
        String v = props.getProperty(key, props.getProperty(props.getProperty("env", "") + "." + key));
        if (v == null) throw new IllegalStateException("System.properties has no " + key);
        return v.trim();
    }

    /** A file by its path from the repo root, looked for above the working directory and above this class. */
    private static Path find(String rel) {
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception | Error ignored) {
            // no code source (e.g. an instrumenting class loader): the working directory must do
        }
        for (Path start : starts) {
            for (Path d = start; d != null; d = d.getParent()) {
                if (Files.isRegularFile(d.resolve(rel))) return d.resolve(rel);
            }
        }
        throw new IllegalStateException("Cannot find " + rel + " above " + starts);
    }
}
