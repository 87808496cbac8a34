package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The stand-in's data, in memory for the run: one JSON object with a named array per kind of
 * record (clients, customers, accounts, ...), seeded from the data file. Handlers read and change
 * it while holding its lock.
 */
public final class Data {

    private final JsonObject root;

    private Data(JsonObject root) {
        this.root = root;
    }

    public static Data load(Path file) throws IOException {
        return new Data(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
    }

    /** The named record list, made empty on first use. */
    public synchronized JsonArray list(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** The named object (settings, documents...), or null. */
    public synchronized JsonObject object(String name) {
        return root.has(name) ? root.getAsJsonObject(name) : null;
    }

    /** The first record of the list whose field has the value, or null. */
    public synchronized JsonObject find(String list, String field, String value) {
        for (JsonElement element : list(list)) {
            JsonObject record = element.getAsJsonObject();
            if (record.has(field) && !record.get(field).isJsonNull()
                    && record.get(field).getAsString().equals(value)) {
                return record;
            }
        }
        return null;
    }
}
