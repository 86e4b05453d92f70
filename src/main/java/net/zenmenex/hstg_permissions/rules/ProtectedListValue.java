package net.zenmenex.hstg_permissions.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * The protected list as the single string a settings field carries: entries joined by ", ".
 * {@link #split} undoes {@link #join}, so a round trip returns the same entries.
 */
public final class ProtectedListValue {

    private ProtectedListValue() {
    }

    public static String join(List<String> entries) {
        return String.join(", ", entries);
    }

    /** Splits at commas, trims each part and drops the empty ones; "" gives the empty list. */
    public static List<String> split(String value) {
        List<String> entries = new ArrayList<>();
        for (String part : value.split(",")) {
            if (!part.isBlank()) {
                entries.add(part.trim());
            }
        }
        return entries;
    }
}
