package net.zenmenex.hstg_permissions.network;

import java.util.List;
import java.util.Optional;

import net.zenmenex.hstg_permissions.catalog.CommandCatalog;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.gate.PermissionService;
import net.zenmenex.hstg_permissions.rules.ProtectionRules;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Server-side catalog assembly for catalog requests. */
public final class CatalogAnswer {
    private CatalogAnswer() {}

    /** The catalog for a requesting player — or empty when they may not see it or no tree exists yet. */
    public static Optional<CommandCatalog> forPlayer(ServerPlayer player) {
        // Needs permission level 2 or higher. Anyone below gets an empty result and so no reply.
        if (!player.hasPermissions(2)) {
            return Optional.empty();
        }
        CommandTree<CommandSourceStack> tree = PermissionService.tree();
        // Stays empty until a tree exists.
        if (tree == null) {
            return Optional.empty();
        }
        // Each protected path is joined with dots, e.g. segments [gamemode, creative] become
        // "gamemode.creative".
        List<String> protectedPaths = PermissionsConfig.protection().protectedPaths().stream()
                .map(p -> String.join(".", p.segments())).toList();
        return Optional.of(CommandCatalog.of(tree, protectedPaths, ProtectionRules.NEVER_LOCKABLE_MODS));
    }
}
