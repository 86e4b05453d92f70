// Stand-in for the stages mod's CategoryStorage: how a lock category's entries are kept in a stage's JSON.
package net.zenmenex.historystages.api.lock;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public interface CategoryStorage<T> {
    List<T> read(JsonArray json);

    JsonArray write(List<T> entries);

    /** Each entry is one JSON object, read and written by Gson. */
    static <T> CategoryStorage<T> gson(Class<T> type) {
        Gson gson = new Gson();
        return new CategoryStorage<>() {
            @Override
            public List<T> read(JsonArray json) {
                List<T> entries = new ArrayList<>();
                for (JsonElement element : json) {
                    entries.add(gson.fromJson(element, type));
                }
                return entries;
            }

            @Override
            public JsonArray write(List<T> entries) {
                JsonArray json = new JsonArray();
                entries.forEach(entry -> json.add(gson.toJsonTree(entry, type)));
                return json;
            }
        };
    }
}
