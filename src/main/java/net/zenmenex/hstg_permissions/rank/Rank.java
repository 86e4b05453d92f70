package net.zenmenex.hstg_permissions.rank;

/**
 * The part a stage adds to a player's name.
 *
 * @param prefix Shown before the player's name. Empty when the stage gives no prefix.
 * @param suffix Shown after the player's name. Empty when the stage gives no suffix.
 */
public record Rank(String prefix, String suffix) {
    /**
     * The rank that adds nothing.
     */
    public static final Rank NONE = new Rank("", "");

    public Rank {
        // Stripping here means a prefix of only spaces counts as none, so isEmpty sees it as empty
        // and no stray spaces reach the name.
        prefix = prefix == null ? "" : prefix.strip();
        suffix = suffix == null ? "" : suffix.strip();
    }

    /**
     * @return True when this rank adds nothing at all.
     */
    public boolean isEmpty() {
        return prefix.isEmpty() && suffix.isEmpty();
    }
}
