package net.zenmenex.hstg_permissions.rank;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Adds a {@link Rank} to a name. Keeps the name's own formatting, for instance the colour a scoreboard team gives the
 * name.
 */
public final class RankDisplay {
    private RankDisplay() {
    }

    /**
     * @param name The name to update, with whatever formatting it already carries.
     * @param rank The rank to add. An empty rank changes nothing.
     * @return The decorated name. A new component, the original stays untouched.
     */
    public static MutableComponent decorate(Component name, Rank rank) {
        if (rank.isEmpty()) {
            // Still a copy, so the caller always gets a new component, as with a real rank.
            return name.copy();
        }
        MutableComponent decorated = Component.empty();
        if (!rank.prefix().isEmpty()) {
            decorated.append(Component.literal(RankText.colour(rank.prefix()))).append(" ");
        }
        // The name goes in as its own part, after the prefix, so its own style, such as a team
        // colour, stays with it.
        decorated.append(name);
        if (!rank.suffix().isEmpty()) {
            decorated.append(" ").append(Component.literal(RankText.colour(rank.suffix())));
        }
        return decorated;
    }
}
