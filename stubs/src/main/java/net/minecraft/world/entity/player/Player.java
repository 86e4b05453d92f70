// Stand-in for Minecraft's Player: a player entity with its profile and display name.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends Entity {
    private final GameProfile gameProfile;
    private @Nullable Component displayname;

    protected Player(GameProfile gameProfile) {
        super(gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /** The name as the last {@link #refreshDisplayName()} left it; the plain name before that. */
    @Override
    public Component getDisplayName() {
        return displayname != null ? displayname : getName();
    }

    /** Asks the listeners of {@link PlayerEvent.NameFormat} for the name anew. */
    public void refreshDisplayName() {
        displayname = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName())).getDisplayname();
    }

    public abstract boolean isSpectator();
}
