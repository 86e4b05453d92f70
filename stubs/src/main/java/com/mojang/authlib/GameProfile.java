// Stand-in for Mojang's authlib GameProfile: a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

/**
 * Unlike authlib's, this stub holds no property map, only id and name.
 */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GameProfile profile && id.equals(profile.id) && name.equals(profile.name);
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + name.hashCode();
    }

    @Override
    public String toString() {
        return "GameProfile[" + id + ", " + name + "]";
    }
}
