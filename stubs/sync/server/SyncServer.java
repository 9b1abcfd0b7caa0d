// Stand-in for the sync server, which can't be had: a small HTTP server that keeps accounts and their synced data in memory, written from the app's calls.
package sync.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GET login?name=&psw= answers "0" for a known account, "1" for a wrong password and "2" for an
 * account it creates; GET sync?name=&psw= answers the account's data as JSON, or nothing; POST
 * upload (name, psw, and op=delete or the data's fields) answers "0" or "1"; terms and privacy
 * are pages.
 */
public class SyncServer {

    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    private final Map<String, Map<String, String>> data = new ConcurrentHashMap<>();

    private final HttpServer server;

    public SyncServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String known = passwords.putIfAbsent(query.get("name"), query.get("psw"));
            answer(exchange, known == null ? "2" : known.equals(query.get("psw")) ? "0" : "1", "text/plain");
        });
        server.createContext("/sync", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            Map<String, String> saved = signedIn(query) ? data.get(query.get("name")) : null;
            answer(exchange, saved == null ? "" : new org.json.JSONObject(saved).toString(), "application/json");
        });
        server.createContext("/upload", exchange -> {
            Map<String, String> form;
            try (InputStream in = exchange.getRequestBody()) {
                form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            if (!signedIn(form)) {
                answer(exchange, "1", "text/plain");
                return;
            }
            String name = form.remove("name");
            form.remove("psw");
            if ("delete".equals(form.get("op"))) {
                passwords.remove(name);
                data.remove(name);
            } else {
                data.computeIfAbsent(name, key -> new ConcurrentHashMap<>()).putAll(form);
            }
            answer(exchange, "0", "text/plain");
        });
        server.createContext("/terms", exchange -> answer(exchange, "<h1>Terms</h1>", "text/html"));
        server.createContext("/privacy", exchange -> answer(exchange, "<h1>Privacy</h1>", "text/html"));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public boolean hasAccount(String name) {
        return passwords.containsKey(name);
    }

    private boolean signedIn(Map<String, String> fields) {
        String password = fields.get("name") == null ? null : passwords.get(fields.get("name"));
        return password != null && password.equals(fields.get("psw"));
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String text, String type) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("sync server on port " + server.getPort());
    }

}
