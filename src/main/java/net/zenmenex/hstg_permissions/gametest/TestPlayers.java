package net.zenmenex.hstg_permissions.gametest;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;

import java.util.UUID;

import net.zenmenex.hstg_permissions.gate.PermissionService;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.ServerOpListEntry;

import org.jetbrains.annotations.Nullable;

/** Two kinds of players for the tests: a bare one without rights,
 *  and an op. */
final class TestPlayers {

    /**
     * Static helpers only; never instantiated.
     */
    private TestPlayers() {}

    /** A live player with no rights yet. The connection is silenced, so
     *  nothing sent to the player can reach a client. */
    static ServerPlayer create(GameTestHelper test) {
        ServerLevel level = test.getLevel();
        // A random UUID per call, so every player is a separate identity even though all share
        // this name.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "hstgp_test");
        ServerPlayer player = new ServerPlayer(level.getServer(), level, profile, ClientInformation.createDefault());
        // The listener's constructor attaches it to the player as its connection, so the instance
        // needs no keeping.
        new SilentListener(player);
        return player;
    }

    /** A new player like create's, made an op with full rights. */
    static ServerPlayer createOp(GameTestHelper test) {
        ServerPlayer player = create(test);
        // Level 4 is the highest vanilla op level; false means no bypass of the player limit.
        player.getServer().getPlayerList().getOps().add(
                new ServerOpListEntry(player.getGameProfile(), 4, false));
        return player;
    }

    /** Undoes createOp, so a finished test leaks no rights to the next one. */
    static void cleanUp(ServerPlayer player) {
        // Both steps run by UUID or profile, so cleanUp also runs for a player made by create.
        player.getServer().getPlayerList().deop(player.getGameProfile());
        PermissionService.forget(player.getUUID());
    }

    /** Whether the player may use the root word at all. */
    static boolean canUse(ServerPlayer player, String rootCommand) {
        // getChild looks only at the root's direct children, so rootCommand is one word without
        // the slash.
        CommandNode<CommandSourceStack> node = player.getServer().getCommands().getDispatcher().getRoot().getChild(rootCommand);
        if (node == null) {
            throw new IllegalArgumentException("No command /" + rootCommand + " on this server.");
        }
        // This tests the node's current requirement, which CommandGuard replaces with its guarded
        // one.
        return node.canUse(player.createCommandSourceStack());
    }

    /** Types the command and returns everything it printed. */
    static Inbox run(ServerPlayer player, String command) {
        Inbox inbox = new Inbox();
        // The inbox becomes the command source, so feedback lands there rather than on the
        // player's connection.
        player.getServer().getCommands().performPrefixedCommand(
                player.createCommandSourceStack().withSource(inbox), command);
        return inbox;
    }

    /** Swallows everything the player would be sent. */
    private static final class SilentListener extends ServerGamePacketListenerImpl {

        SilentListener(ServerPlayer player) {
            // This connection is never opened; both send overloads below are overridden so nothing
            // is sent through it.
            super(player.getServer(), new Connection(PacketFlow.SERVERBOUND), player,
                    CommonListenerCookie.createInitial(player.getGameProfile(), false));
        }

        @Override
        public void send(Packet<?> packet) {
            // No client to send to.
        }

        @Override
        public void send(Packet<?> packet, @Nullable PacketSendListener listener) {
            // No client to send to.
        }
    }
}
