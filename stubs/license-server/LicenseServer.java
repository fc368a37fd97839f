// Stand-in for the licence server used by the plugin's two licence checks
// (the server-URL check and the key check). It always refuses, and it holds
// no signing certificate. Run: java stubs/license-server/LicenseServer.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LicenseServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", LicenseServer::handle);
        server.start();
        System.out.println("Licence server stand-in listening on http://"
                + address.getAddress().getHostAddress() + ":" + port + " (always refuses)");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        int status;
        String body;
        if ("GET".equals(method) && "/v1/check".equals(path)) {
            Map<String, String> params = parseQuery(rawQuery);
            String missing = null;
            for (String name : new String[] {"token", "clientId", "userName", "product"}) {
                String value = params.get(name);
                if (value == null || value.isBlank()) {
                    missing = name;
                    break;
                }
            }
            if (missing != null) {
                status = 400;
                body = checkResult(status, "Missing parameter: " + missing);
            } else {
                status = 403;
                body = checkResult(status, "No licence is held for client " + params.get("clientId")
                        + " (user " + params.get("userName") + ") and product "
                        + params.get("product") + ".");
            }
        } else if ("GET".equals(method) && "/api/v1/certificates".equals(path)) {
            status = 404;
            body = "{\"status\":\"NOT_FOUND\",\"certificateChain\":[]}";
        } else {
            status = 404;
            body = "{\"status\":\"NOT_FOUND\"}";
        }
        System.out.println(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery) + " " + status);
        send(exchange, status, body);
    }

    private static String checkResult(int status, String details) {
        return "{\"statusOk\":false,\"statusCode\":" + status + ",\"details\":\"" + escape(details) + "\"}";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
