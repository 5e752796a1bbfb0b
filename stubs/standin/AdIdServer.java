// Stand-in for the app maker's ad-id / update server (not to be had here): serves, on this
// machine, GET /ads and GET /update with the bodies a test or the start gives it; a null body
// closes the connection with no answer.
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public class AdIdServer {
    public volatile String ads = "";
    public volatile String update = "";
    private final HttpServer server;

    public AdIdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/ads", exchange -> reply(exchange, ads));
        server.createContext("/update", exchange -> reply(exchange, update));
        server.start();
    }

    /** The reply's format: {"data":["field****field****..."]}. */
    public static String data(String... fields) {
        return "{\"data\":[" + JSONObject.quote(String.join("****", fields)) + "]}";
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws IOException {
        if (body == null) {
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
