// Stand-in for Minecraft's Entity: something in the world with an id, a name and a position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerTeam;

import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private final UUID uuid;
    private double x;
    private double y;
    private double z;

    protected Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public abstract Component getName();

    public Component getDisplayName() {
        return getName();
    }

    /** No scoreboard exists in this stand-in, so no entity is on a team. */
    public @Nullable PlayerTeam getTeam() {
        return null;
    }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
