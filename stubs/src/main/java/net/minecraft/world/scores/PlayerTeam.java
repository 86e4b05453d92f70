// Stand-in for Minecraft's PlayerTeam: a scoreboard team. This stand-in game has no scoreboard, so no team exists.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;

public final class PlayerTeam {
    private PlayerTeam() {
    }

    /** The name in the team's formatting; without a team, a copy of the name. */
    public static MutableComponent formatNameForTeam(@Nullable PlayerTeam team, Component name) {
        return name.copy();
    }
}
