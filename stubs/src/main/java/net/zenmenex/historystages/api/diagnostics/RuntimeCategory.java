// Stand-in for the stages mod's RuntimeCategory: a named category of runtime log lines.
package net.zenmenex.historystages.api.diagnostics;

public record RuntimeCategory(String id, String title, Kind kind) {
    public static RuntimeCategory of(String id, String title, Kind kind) {
        return new RuntimeCategory(id, title, kind);
    }
}
