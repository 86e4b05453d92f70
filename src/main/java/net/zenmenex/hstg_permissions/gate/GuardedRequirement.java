package net.zenmenex.hstg_permissions.gate;

import java.util.List;
import java.util.function.Predicate;

import net.zenmenex.hstg_permissions.rules.CommandTarget;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * The requirement this mod installs on a guarded command node.
 *
 * A granting stage lifts the restriction; an active lock takes it away, even
 * if the player is an operator. Sources without a real player (the console, a
 * fake player) keep the original requirement untouched.
 */
final class GuardedRequirement implements Predicate<CommandSourceStack> {
    /**
     * The requirement as it stood before this one; only sources without a real player are checked
     * against it.
     */
    private final Predicate<CommandSourceStack> original;
    private final CommandTarget target;
    private final List<Predicate<CommandSourceStack>> vanillaChain;

    GuardedRequirement(Predicate<CommandSourceStack> original, CommandTarget target,
            List<Predicate<CommandSourceStack>> vanillaChain) {
        this.original = original;
        this.target = target;
        // Copied, so later changes to the caller's list cannot alter this node's checks.
        this.vanillaChain = List.copyOf(vanillaChain);
    }

    /** The requirement the node had before this one replaced it. */
    Predicate<CommandSourceStack> original() {
        return original;
    }

    CommandTarget target() {
        return target;
    }

    @Override
    public boolean test(CommandSourceStack source) {
        // Tab completion, and therefore the client tree, asks the server exactly
        // this question.
        ServerPlayer player = source.getPlayer();
        if (player == null || player instanceof FakePlayer) {
            // No real player: keeps the original untouched.
            return original.test(source);
        }
        // The vanilla chain runs only when canUse reaches it: the verdict is DEFAULT and no
        // granted path lies below the target.
        return PermissionService.canUse(player, target, () -> {
            // Consciously not original.test(source): the mod decides only on top
            // of what the vanilla requirements along the path allow.
            for (Predicate<CommandSourceStack> step : vanillaChain) {
                if (!step.test(source)) {
                    return false;
                }
            }
            // An empty chain allows.
            return true;
        });
    }
}
