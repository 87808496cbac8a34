package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The REST side (the APIs of com.welronor.onering and plain documents): routes by method and a
 * path pattern; errors are answered with their status and {"code":..,"message":..}.
 */
public final class RestApi implements HttpHandler {

    public interface Handler {
        Response handle(Request request) throws StubError;
    }

    public static final class Request {
        public final String method;
        public final Matcher path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final HttpExchange exchange;
        public final String body;

        Request(String method, Matcher path, Map<String, String> query, HttpExchange exchange, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.exchange = exchange;
            this.body = body;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            this.form = type != null && type.startsWith("application/x-www-form-urlencoded") ? decode(body) : Map.of();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        /** The bearer token of the Authorization header; a request without one is refused. */
        public String bearer() throws StubError {
            String authorization = header("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                throw new StubError(401, "UNAUTHORIZED", "Missing bearer token");
            }
            return authorization.substring("Bearer ".length());
        }
    }

    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(int status, JsonElement body) {
            return new Response(status, "application/json",
                    body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** Adds a route; the pattern must match the whole path, leading slash included. */
    public synchronized void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Response response = null;
            boolean pathKnown = false;
            try {
                for (Route route : snapshot()) {
                    Matcher matcher = route.path.matcher(path);
                    if (matcher.matches()) {
                        pathKnown = true;
                        if (route.method.equals(method)) {
                            response = route.handler.handle(new Request(method, matcher,
                                    decode(exchange.getRequestURI().getRawQuery()), exchange, body));
                            break;
                        }
                    }
                }
                if (response == null) {
                    throw pathKnown ? new StubError(405, "METHOD_NOT_ALLOWED", method + " " + path)
                            : new StubError(404, "NOT_FOUND", path);
                }
            } catch (StubError error) {
                JsonObject reply = new JsonObject();
                reply.addProperty("code", error.code);
                reply.addProperty("message", error.getMessage());
                response = Response.json(error.status, reply);
            } catch (RuntimeException malformed) {
                JsonObject reply = new JsonObject();
                reply.addProperty("code", "BAD_REQUEST");
                reply.addProperty("message", String.valueOf(malformed.getMessage()));
                response = Response.json(400, reply);
            }
            exchange.getResponseHeaders().set("Content-Type", response.type);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        }
    }

    private synchronized List<Route> snapshot() {
        return new ArrayList<>(routes);
    }

    static Map<String, String> decode(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
