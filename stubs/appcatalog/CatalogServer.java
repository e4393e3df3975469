// Stand-in for the app catalog server at appcatalog.example, which can't be had here. It serves the
// catalog from apps.tsv beside this file (category, name, link, logo file, package; tab-separated)
// and the logos from uploads/, on loopback. The app's HTTP traffic reaches it as a proxy
// (http.proxyHost / http.proxyPort), so requests come in proxy form; the path is what is matched.
package appcatalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class CatalogServer {
    private static final Path DIR = Paths.get("stubs", "appcatalog");
    private static final String UPLOADS = "/AndroidApps/uploads/";

    /** Starts serving on the loopback port; stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/AndroidApps/getAppdata.php", CatalogServer::appData);
        server.createContext(UPLOADS, CatalogServer::logo);
        server.start();
        return server;
    }

    /** POST type=<category>&apppackage=<asking app>: the category's apps, less the asking app. */
    private static void appData(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        try {
            JSONArray result = new JSONArray();
            for (String line : Files.readAllLines(DIR.resolve("apps.tsv"), StandardCharsets.UTF_8)) {
                String[] app = line.split("\t");
                if (app.length == 5 && app[0].equals(form.get("type")) && !app[4].equals(form.get("apppackage"))) {
                    result.put(new JSONObject().put("app_name", app[1]).put("app_url", app[2]).put("app_logo", app[3]));
                }
            }
            send(exchange, 200, "application/json", new JSONObject().put("result", result).toString()
                    .getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** GET uploads/<file>: that logo from uploads/, or 404. */
    private static void logo(HttpExchange exchange) throws IOException {
        Path uploads = DIR.resolve("uploads");
        Path file = uploads.resolve(exchange.getRequestURI().getPath().substring(UPLOADS.length())).normalize();
        if (file.startsWith(uploads) && Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
