package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The "mobile" RPC: POST /mobile/{clientId}/{platformId}/{version}/{request_type} with the body
 * [device, params], signed in X-GPS-Signature with HMAC-SHA256 keyed by the client's key and the
 * salt; GET signs its path and query instead. Replies are the envelope
 * {"message":{"code":"200",...}, ...payload}, signed the same way in the same header.
 */
public final class MobileRpc implements HttpHandler {

    public static final String SIGNATURE_HEADER = "X-GPS-Signature";
    static final String SALT = "SALT_PLACEHOLDER";

    /** One request type's work: returns the payload, or throws a refusal. */
    public interface Handler {
        JsonObject handle(Call call) throws StubError;
    }

    /** What the client sent. */
    public static final class Call {
        public final JsonObject client;
        public final JsonObject device;
        public final JsonObject params;
        public final String requestType;

        Call(JsonObject client, JsonObject device, JsonObject params, String requestType) {
            this.client = client;
            this.device = device;
            this.params = params;
            this.requestType = requestType;
        }

        /** The parameter as text, or null when absent. */
        public String param(String name) {
            JsonElement value = params.get(name);
            return value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
    }

    private final Data data;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    MobileRpc(Data data) {
        this.data = data;
    }

    public void register(String requestType, Handler handler) {
        handlers.put(requestType, handler);
    }

    /** The payload of a successful reply with the given code (e.g. "300" with an action). */
    public static JsonObject reply(String code, String action, String message) {
        JsonObject envelope = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("action", action == null ? "" : action);
        status.addProperty("message", message == null ? "" : message);
        status.addProperty("type", "");
        envelope.add("message", status);
        return envelope;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getRawPath().split("/");
            // "", "mobile", clientId, platformId, version, request_type
            JsonObject client = path.length == 6 ? data.find("clients", "id", path[2]) : null;
            if (client == null) {
                send(exchange, null, 404, reply("404", null, "Unknown client or path"));
                return;
            }
            Mac mac = mac(client.get("key").getAsString());
            byte[] body = exchange.getRequestBody().readAllBytes();
            boolean get = "GET".equals(exchange.getRequestMethod());
            String query = exchange.getRequestURI().getRawQuery();
            byte[] signed = get ? (exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query))
                    .getBytes(StandardCharsets.UTF_8) : body;
            String signature = exchange.getRequestHeaders().getFirst(SIGNATURE_HEADER);
            if (signature == null || !signature.trim().equals(sign(mac, signed))) {
                send(exchange, mac, 401, reply("401", null, "Invalid signature"));
                return;
            }
            JsonObject device = new JsonObject();
            JsonObject params = new JsonObject();
            if (get) {
                if (query != null) {
                    for (String pair : query.split("&")) {
                        String[] kv = pair.split("=", 2);
                        params.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                                kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                    }
                }
            } else {
                JsonArray request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
                device = request.get(0).getAsJsonObject();
                params = request.size() > 1 ? request.get(1).getAsJsonObject() : params;
            }
            Handler handler = handlers.get(path[5]);
            if (handler == null) {
                send(exchange, mac, 404, reply("404", null, "Unknown request type " + path[5]));
                return;
            }
            JsonObject result;
            try {
                result = handler.handle(new Call(client, device, params, path[5]));
            } catch (StubError refusal) {
                send(exchange, mac, 200, reply(refusal.code, null, refusal.getMessage()));
                return;
            }
            JsonObject envelope = result.has("message") && result.get("message").isJsonObject()
                    ? new JsonObject() : reply("200", null, null);
            for (Map.Entry<String, JsonElement> field : result.entrySet()) {
                envelope.add(field.getKey(), field.getValue());
            }
            send(exchange, mac, 200, envelope);
        } catch (RuntimeException e) {
            // A malformed request: answered, not left hanging.
            exchange.sendResponseHeaders(400, -1);
        }
    }

    private static Mac mac(String clientKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((clientKey + SALT).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(Mac mac, byte[] content) {
        return Base64.getEncoder().encodeToString(mac.doFinal(content));
    }

    private static void send(HttpExchange exchange, Mac mac, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (mac != null) {
            exchange.getResponseHeaders().set(SIGNATURE_HEADER, sign(mac, bytes));
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
