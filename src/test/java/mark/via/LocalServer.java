/*
 * Serves canned HTTP responses for tests from a server bound to the loopback address. bodies maps
 * a request path to the body returned, headers are added to every response, and both maps can be
 * changed while the server runs. Paths with no body get 404 with an empty body. url builds a full
 * address for a path on the chosen port, and close stops the server at once.
 */
package mark.via;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** An HTTP server on a free port of this machine that answers GET and HEAD from a map of paths. */
public class LocalServer implements AutoCloseable {

    public final Map<String, String> bodies = new HashMap<>();

    public final Map<String, String> headers = new HashMap<>();

    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is looked up, so a query string never changes the answer.
            String body = bodies.get(exchange.getRequestURI().getPath());
            headers.forEach(exchange.getResponseHeaders()::add);
            byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            boolean head = exchange.getRequestMethod().equals("HEAD");
            if (head) {
                // A length of -1 below tells the server no body follows, so the body's length is
                // set here by hand for HEAD.
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            }
            // A GET with no entry answers 404 with length 0; a GET with an entry sends its UTF-8
            // bytes.
            exchange.sendResponseHeaders(body == null ? 404 : 200, head ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) {
                    out.write(data);
                }
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
