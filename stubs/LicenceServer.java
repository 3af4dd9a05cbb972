/*
 * Stand-in for the platform's licence server, which cannot be had here. It is not part of the
 * product. It answers SecureApiClient.requestKeys (POST <url>/addressInfo/getAddress) and every
 * other request with 403 and no "data" field, so the licence check always refuses and SkyCSharp
 * exits with status 1 after logging the authorisation error.
 *
 * Start: java stubs/LicenceServer.java PORT   (listens on 127.0.0.1:PORT; pass -url http://127.0.0.1:PORT)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"error\":\"licence refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("licence stand-in refusing on 127.0.0.1:" + args[0]);
    }
}
