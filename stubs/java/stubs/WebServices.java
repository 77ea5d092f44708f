package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's web services (apps.example /apps/*.php, postback.example and
 * retention.example /trk/*.php): one HTTP server on 127.0.0.1. The app's fixed http:// addresses
 * reach it through the JVM's http.proxyHost/http.proxyPort, so requests are routed by path.
 * The /apps answers are computed from the request's package and the data file (see stubs/data/apps.txt);
 * the /trk postbacks are recorded and answered "OK"; each app's logo address is answered with the file
 * of the same path under the data file's folder (stubs/data/logo/*.png).
 */
public final class WebServices {

    /** Data file fields, in order. */
    private static final int PACKAGE = 0, VERSION = 1, POLICY = 2, NAME = 3, DESCRIPTION = 4, LOGO = 5;

    private final HttpServer server;
    private final List<String[]> apps = new ArrayList<>();
    private final Map<String, File> logos = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> postbacks = new ConcurrentHashMap<>();
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    private WebServices(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] app = line.split("\\|", -1);
                apps.add(app);
                String logo = URI.create(app[LOGO]).getPath();
                logos.put(logo, new File(dataFile.getParentFile(), logo));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server and points the JVM's HTTP proxy at it. */
    public static WebServices start(File dataFile) throws IOException {
        WebServices services = new WebServices(dataFile);
        services.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(services.port()));
        return services;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** The parameters of each postback received on path, in order. */
    public List<Map<String, String>> postbacks(String path) {
        List<Map<String, String>> list = postbacks.get(path);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** From now on, answers path with status and body (postbacks are still recorded). */
    public void answer(String path, int status, String body) {
        answers.put(path, new Object[] {status, body});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object[] answer = answers.get(path);
        int status = 200;
        String body;
        File logo = logos.get(path);
        if (answer == null && logo != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, logo.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(logo.toPath(), out);
            }
            return;
        }
        if (path.startsWith("/trk/")) {
            postbacks.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>())).add(params);
        }
        try {
            if (answer != null) {
                status = (Integer) answer[0];
                body = (String) answer[1];
            } else if (path.equals("/apps/moreapps.php") || path.equals("/apps/privacypolicy.php")
                    || path.equals("/apps/checkupdate.php")) {
                body = appsAnswer(path, params.get("package"));
            } else if (path.equals("/trk/app_globalpost.php") || path.equals("/trk/org_app_globalpost.php")
                    || path.equals("/trk/retention_globalpost.php")) {
                body = "OK";
            } else {
                status = 404;
                body = "Not found";
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON answer of an /apps/ endpoint for the app pkg; {"status":"404"} for an app not in the data file. */
    private String appsAnswer(String path, String pkg) throws JSONException {
        String[] app = null;
        for (String[] a : apps) {
            if (a[PACKAGE].equals(pkg)) {
                app = a;
            }
        }
        JSONObject json = new JSONObject();
        if (app == null) {
            return json.put("status", "404").toString();
        }
        if (path.equals("/apps/privacypolicy.php")) {
            return json.put("privacy_policy", app[POLICY]).toString();
        }
        if (path.equals("/apps/checkupdate.php")) {
            return json.put("status", "200").put("data", new JSONObject().put("version", app[VERSION])).toString();
        }
        JSONArray data = new JSONArray();
        for (String[] other : apps) {
            if (other != app) {
                data.put(new JSONObject().put("package", other[PACKAGE]).put("name", other[NAME])
                        .put("description", other[DESCRIPTION]).put("logo", other[LOGO]));
            }
        }
        return json.put("status", "200").put("data", data).toString();
    }

    /** Parameters of a query string or form body, URL-decoded, in order; empty pieces are skipped. */
    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return params;
    }
}
