package com.beltenex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server, for local runs and tests only. It is not the product's services: it is a
 * small local HTTP server on 127.0.0.1 that answers the requests the app makes to its outside
 * hosts (update descriptor and content zips, article pages, weather and pollen, allergy map tiles, drug look-up,
 * newsletter, push registration, PapiX, sync, PAPI app data and personas), in the formats the
 * app's parsers read. Weather answers are computed from the table in data/places.csv and
 * data/daily.csv; posted user data is kept in memory for the life of the server.
 *
 * The app is pointed at it with the system property beltenex.baseUrl (see ApiConstants).
 * Start: {@link #start()} returns its base URL, for example "http://127.0.0.1:40123";
 * or run main, which prints the port (port from the first argument, else a free one).
 */
public class StandInServer {

    private static StandInServer shared;

    /** Every request received, in order: method, path with query, enc_data header, body. */
    private static final List<String[]> received = new ArrayList<>();

    private final HttpServer http;
    private final Path dataDir;
    final Properties settings = new Properties();
    final WeatherData weather;
    final WeatherRoutes weatherRoutes;
    final UserRoutes userRoutes;
    final ContentRoutes contentRoutes;

    private StandInServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader r = Files.newBufferedReader(dataDir.resolve("ver.properties"), StandardCharsets.UTF_8)) {
            settings.load(r);
        }
        weather = new WeatherData(dataDir);
        weatherRoutes = new WeatherRoutes(weather);
        userRoutes = new UserRoutes(dataDir);
        contentRoutes = new ContentRoutes(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the shared server on a free port of 127.0.0.1 (once per JVM) and returns its base
     * URL, e.g. "http://127.0.0.1:40123". Later calls return the same URL.
     */
    public static synchronized String start() throws IOException {
        if (shared == null) {
            shared = new StandInServer(0, findDataDir());
        }
        return shared.baseUrl();
    }

    /** Stops the shared server, if one is running. */
    public static synchronized void stop() {
        if (shared != null) {
            shared.http.stop(0);
            shared = null;
        }
    }

    /** A copy of the requests received so far (see {@link #received}). */
    public static List<String[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = new StandInServer(port, findDataDir());
        System.out.println(server.http.getAddress().getPort());
        System.out.flush();
        // The request threads are daemons, so the main thread keeps the process alive.
        Thread.currentThread().join();
    }

    /**
     * The data folder: the system property beltenex.standin.data, else stubs/server/data below
     * the working directory or one of its parents.
     */
    static Path findDataDir() {
        String prop = System.getProperty("beltenex.standin.data");
        if (prop != null) {
            return Paths.get(prop);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/server/data");
            if (new File(candidate, "places.csv").isFile()) {
                return candidate.toPath();
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/server/data not found from " + System.getProperty("user.dir"));
    }

    /** A setting from data/ver.properties, overridable by the system property "standin." + name. */
    String setting(String name) {
        return System.getProperty("standin." + name, settings.getProperty(name, ""));
    }

    Path file(String name) {
        return dataDir.resolve("files").resolve(name);
    }

    Path data(String name) {
        return dataDir.resolve(name);
    }

    /** One request, with its decoded query and body. */
    static final class Request {
        String method;
        /** The decoded path, and the same in lower case for matching. */
        String path;
        String lowerPath;
        final Map<String, String> query = new LinkedHashMap<>();
        String body;
        String base;
        HttpExchange exchange;

        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v;
        }
    }

    /** A response: status, content type and bytes. */
    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(int status, Object value) {
            return text(status, "application/json; charset=utf-8", Json.write(value));
        }

        static Response text(int status, String type, String text) {
            return new Response(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Response notFound(String what) {
            return text(404, "text/plain; charset=utf-8", "not found: " + what);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Response resp;
        try {
            Request req = new Request();
            req.exchange = ex;
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            req.lowerPath = req.path.toLowerCase(Locale.US);
            parseQuery(ex.getRequestURI().getRawQuery(), req.query);
            req.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            req.base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
            synchronized (received) {
                received.add(new String[] {req.method, ex.getRequestURI().toString(), req.header("enc_data"), req.body});
            }
            resp = route(req);
        } catch (IllegalArgumentException e) {
            resp = Response.json(400, Json.obj("code", 0, "data", "bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            resp = Response.json(500, Json.obj("code", 0, "data", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(resp.body);
        }
    }

    private Response route(Request r) throws IOException {
        String p = r.lowerPath;
        if (p.endsWith("/ver.txt") || p.matches(".*/(legal|content)-\\d+\\.zip") || p.endsWith("/sponsor.png")) {
            return contentRoutes.handle(r);
        }
        if (p.contains("/mobile-search/") || p.contains("/tc_content_by_channel") || p.startsWith("/allergies/")) {
            return contentRoutes.handle(r);
        }
        if (p.startsWith("/locations/v1/") || p.startsWith("/currentconditions/v1/") || p.startsWith("/indices/v1/")
                || p.startsWith("/forecasts/v1/") || p.contains("/weatherapi.svc/indices")
                || p.endsWith(".grid.json") || p.matches(".*/\\d+/\\d+/\\d+\\.png") || p.endsWith("/city-find.asp") || p.endsWith("/weather-data.asp")) {
            return weatherRoutes.handle(r);
        }
        Response user = userRoutes.handle(r);
        return user != null ? user : Response.notFound(r.path);
    }

    static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Returns group 1.. of the first match of regex in text, or null. */
    static String[] match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) {
            return null;
        }
        String[] g = new String[m.groupCount()];
        for (int k = 0; k < g.length; k++) {
            g[k] = m.group(k + 1);
        }
        return g;
    }

    static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static List<String[]> csv(Path f) throws IOException {
        return WeatherData.Csv.read(f);
    }
}
