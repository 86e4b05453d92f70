/*
 * Lists the gamemode names a player may switch to, in the order of GameType.values(). For each
 * mode it decides the target ["gamemode", name]: GRANT adds it, LOCK leaves it out, and DEFAULT
 * falls back to vanilla's own requirement on /gamemode.
 */
package net.zenmenex.hstg_permissions.gate;

import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

import net.zenmenex.hstg_permissions.rules.Decision;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** The gamemodes a player may switch to.
 *
 *  The per-gamemode rules grant or lock; where no rule decides, vanilla's
 *  requirement on /gamemode does. */
public final class GameModeAccess {

    private GameModeAccess() {}

    public static List<String> allowedFor(ServerPlayer player) {
        CommandTree<CommandSourceStack> tree = PermissionService.tree();
        CommandNode<CommandSourceStack> gamemode = player.server.getCommands().getDispatcher().getRoot()
                .getChild("gamemode");
        List<String> allowed = new ArrayList<>();
        // Without a /gamemode command nothing can be switched to, so the list is empty.
        if (gamemode == null) {
            return allowed;
        }
        // Tested once against the requirement beneath the guard; a rule locking "creative" still
        // removes it even for an op.
        boolean vanilla = CommandGuard.originalOf(gamemode).test(player.createCommandSourceStack());
        for (GameType type : GameType.values()) {
            // Without a tree every mode falls back to the vanilla answer.
            Decision decision = tree == null
                    ? Decision.DEFAULT
                    : PermissionService.decide(player, tree.targetFor(List.of("gamemode", type.getName())));
            boolean may = switch (decision.verdict()) {
                case GRANT -> true;
                case LOCK -> false;
                case DEFAULT -> vanilla;
            };
            if (may) {
                allowed.add(type.getName());
            }
        }
        return allowed;
    }
}
