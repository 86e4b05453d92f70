// Stand-in for Minecraft's ServerPlayer: a player on the server, its connection, game mode and names.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerStatusPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final ServerLevel level;
    private @Nullable Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(profile);
        this.server = server;
        this.level = level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The operator level the op list gives this player; 0 when it is not an operator. */
    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, level, getPermissionLevel(), getGameProfile().getName(),
                getDisplayName(), server, this);
    }

    public boolean setGameMode(GameType mode) {
        // Only the mode and the status packet change here; Minecraft also updates abilities and
        // sends the client a game event.
        if (!gameMode.changeGameModeForPlayer(mode)) {
            return false;
        }
        sendStatus();
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    /** Tells the client its permission level and game mode. */
    public void sendStatus() {
        if (connection != null) {
            connection.send(new ClientboundPlayerStatusPacket(getPermissionLevel(),
                    gameMode.getGameModeForPlayer(), gameMode.getPreviousGameModeForPlayer()));
        }
    }

    /** The player-list name as the last {@link #refreshTabListName()} left it; null until then. */
    public @Nullable Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    public void refreshTabListName() {
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    @Override
    public void sendSystemMessage(Component message) {
        if (connection != null) {
            connection.send(new ClientboundSystemChatPacket(message));
        }
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }
}
