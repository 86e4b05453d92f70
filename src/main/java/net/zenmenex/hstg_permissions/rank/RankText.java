package net.zenmenex.hstg_permissions.rank;

/**
 * Reads the {@code &} codes an admin types. {@code &} stands in for the section sign used to colour Minecraft text.
 */
public final class RankText {
    private RankText() {
    }

    /**
     * @param text The text as the admin typed it.
     * @return The text with {@code &} read as a colour code.
     */
    public static String colour(String text) {
        // Every & is replaced. There is no way to write a literal &.
        return text.replace('&', '§');
    }
}
