// Stand-in for the stages mod's StageEntry: one stage as its JSON file holds it.
package net.zenmenex.historystages.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.zenmenex.historystages.api.stage.StageScope;

/** The JSON is kept as read, so entries the stand-in does not know survive a save. */
public final class StageEntry {
    private final String id;
    private final StageScope scope;
    private final JsonObject json;

    public StageEntry(String id, StageScope scope, JsonObject json) {
        this.id = id;
        this.scope = scope;
        this.json = json;
    }

    public String id() {
        return id;
    }

    public StageScope scope() {
        return scope;
    }

    public String displayName() {
        return json.has("display_name") ? json.get("display_name").getAsString() : id;
    }

    /** Whether players may see this stage named in lock messages; true unless the file turns it off. */
    public boolean showsLockHints() {
        JsonObject hidden = json.getAsJsonObject("hidden_display");
        return hidden == null || !hidden.has("show_lock_hints") || hidden.get("show_lock_hints").getAsBoolean();
    }

    /** The entries of one lock category; empty when the stage has none. */
    public JsonArray addons(String categoryId) {
        JsonObject addons = json.getAsJsonObject("addons");
        return addons != null && addons.has(categoryId) ? addons.getAsJsonArray(categoryId) : new JsonArray();
    }

    public void setAddons(String categoryId, JsonArray entries) {
        if (!json.has("addons")) {
            json.add("addons", new JsonObject());
        }
        json.getAsJsonObject("addons").add(categoryId, entries);
    }

    /** The values of one settings group; empty when the stage sets none. */
    public JsonObject addonSettings(String groupId) {
        JsonObject settings = json.getAsJsonObject("addon_settings");
        return settings != null && settings.has(groupId) ? settings.getAsJsonObject(groupId) : new JsonObject();
    }

    public JsonObject toJson() {
        return json;
    }
}
