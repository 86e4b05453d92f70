// Stand-in for the stages mod's LockFeedbacks: the short "needs these stages" text added to lock messages.
package net.zenmenex.historystages.api.lock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.zenmenex.historystages.api.stage.StageStates;

import org.jetbrains.annotations.Nullable;

public final class LockFeedbacks {
    private LockFeedbacks() {
    }

    /** Names the stages (??? for one that hides its hints); null when there are none. */
    public static @Nullable Component requiredSuffix(ServerPlayer player, List<String> stageIds) {
        if (stageIds.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (String id : stageIds) {
            names.add(StageStates.showsLockHints(id) ? StageStates.displayNameFor(id, player) : "???");
        }
        return Component.translatable("message.historystages.required", String.join(", ", names));
    }
}
