/*
 * Stand-in for the servers the app talks to, which cannot be had here: the app's REST server
 * (under /prime_zone/), the api.ai agent (under /v1/, api.ai's v1 query format) and the analytics
 * SDK's back end (under /api/, plain: it hands out a token and keeps what arrives). It keeps its data
 * in memory, seeded from seed.json (shops, offers and items around one place in Paris) and
 * agent.json (the agent's intents).
 *
 * Start: mvn -q -f stubs/server/pom.xml compile exec:java [-Dport=8080]
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    static final Gson GSON = new Gson();

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("port", 8080);
        Shops shops = new Shops(resource("seed.json"));
        Agent agent = new Agent(resource("agent.json"), shops);
        JsonArray logs = new JsonArray();
        JsonArray attributes = new JsonArray();

        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/prime_zone/", handler(shops::handle));
        server.createContext("/v1/", handler(agent::handle));
        server.createContext("/api/", handler(request -> analytics(request, logs, attributes)));
        server.start();
        System.out.println("Stand-in server on http://localhost:" + port
                + " (REST: /prime_zone/, agent: /v1/, analytics: /api/)");
    }

    static JsonObject resource(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * The analytics back end: the auth call answers the redirection token; logs and attribute
     * values are kept, and GET /api/received shows them.
     */
    private static Reply analytics(Request request, JsonArray logs, JsonArray attributes) {
        switch (request.path) {
            case "/api/deployment":
                return Reply.json(200, object("token", "logs"));
            case "/api/logs":
                JsonObject body = request.json();
                logs.addAll(body.getAsJsonArray("logs"));
                System.out.println("analytics: " + body.getAsJsonArray("logs").size() + " log entries from device "
                        + body.get("deviceId"));
                return Reply.json(200, new JsonObject());
            case "/api/attribute_values":
                attributes.add(request.json());
                return Reply.json(200, new JsonObject());
            case "/api/received":
                JsonObject received = new JsonObject();
                received.add("logs", logs);
                received.add("attributes", attributes);
                return Reply.json(200, received);
            default:
                return Reply.json(404, object("message", "Not found"));
        }
    }

    static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        object.add(key, GSON.toJsonTree(value));
        return object;
    }

    interface Route {
        Reply handle(Request request) throws IOException;
    }

    private static HttpHandler handler(Route route) {
        return exchange -> {
            Reply reply;
            try {
                reply = route.handle(new Request(exchange));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.json(400, object("message", "Bad request: " + e.getMessage()));
            }
            synchronized (StandInServer.class) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                exchange.sendResponseHeaders(reply.status, reply.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        };
    }

    /**
     * A request: its method, path, query, body and the server's own address as the client saw it.
     */
    static class Request {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String base;
        final String contentType;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    query.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
                }
            }
            body = exchange.getRequestBody().readAllBytes();
            base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        }

        JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /**
         * The parts of a multipart/form-data body: text parts as strings, file parts as Part.
         */
        Map<String, Part> parts() {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            Map<String, Part> parts = new HashMap<>();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headersEnd = chunk.indexOf("\r\n\r\n");
                if (headersEnd < 0) {
                    continue;
                }
                String headers = chunk.substring(0, headersEnd);
                String content = chunk.substring(headersEnd + 4, chunk.length() - 2);
                String name = between(headers, "name=\"", "\"");
                String type = headers.contains("Content-Type: ") ? between(headers, "Content-Type: ", "\r") : "text/plain";
                parts.put(name, new Part(content.getBytes(StandardCharsets.ISO_8859_1),
                        headers.contains("filename=\"") ? between(headers, "filename=\"", "\"") : null, type));
            }
            return parts;
        }

        private static String between(String text, String start, String end) {
            int from = text.indexOf(start) + start.length();
            int to = text.indexOf(end, from);
            return text.substring(from, to < 0 ? text.length() : to);
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    static class Part {
        final byte[] bytes;
        final String fileName;
        final String contentType;

        Part(byte[] bytes, String fileName, String contentType) {
            this.bytes = bytes;
            this.fileName = fileName;
            this.contentType = contentType;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    static class Reply {
        final int status;
        final byte[] body;
        final String contentType;

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, GSON.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
