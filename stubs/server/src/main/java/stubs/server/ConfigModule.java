package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The config document the plug-in downloads at initialize: the "mobile" request "config"
 * (params config_host and release_id) answers {"message":{"code":"200",...}, "release_id": ...,
 * "config": {...}}, the document read from config.json (setting stub.config; default config.json
 * beside this module). The signature check of MobileRpc refuses a wrong client key before this
 * runs.
 */
public final class ConfigModule implements StubServer.Module {

    private final JsonObject config;

    public ConfigModule() {
        this(Path.of(System.getProperty("stub.config",
                Path.of(System.getProperty("stub.home", ".")).resolve("config.json").toString())));
    }

    public ConfigModule(Path file) {
        try {
            this.config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void register(StubServer server) {
        // An empty settings.assetHost means this server: it serves the documents itself.
        String self = "localhost:" + server.port();
        server.rpc.register("config", call -> {
            String release = call.param("release_id");
            if (release == null || release.isEmpty()) {
                throw new StubError(400, "400", "release_id is required");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("release_id", release);
            JsonObject document = config.deepCopy();
            JsonObject settings = document.getAsJsonObject("settings");
            if (settings != null && settings.has("assetHost") && settings.get("assetHost").getAsString().isEmpty()) {
                settings.addProperty("assetHost", self);
            }
            reply.add("config", document);
            return reply;
        });
        // A urls entry written as a path is a document this server serves (the AutoPay terms).
        JsonObject urls = config.getAsJsonObject("urls");
        for (String name : urls == null ? List.<String>of() : List.copyOf(urls.keySet())) {
            if (urls.get(name).getAsString().startsWith("/")) {
                urls.addProperty(name, "https://localhost:" + server.port() + urls.get(name).getAsString());
            }
        }
    }
}
