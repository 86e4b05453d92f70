// Stand-in for the stages mod's CategoryLocks: which stage entries hit a target, and which of them lock for a player.
package net.zenmenex.historystages.api.lock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.historystages.data.StageEntry;

public final class CategoryLocks {
    private CategoryLocks() {
    }

    /** One hit per matching entry of every loaded stage; it locks when the player does not hold that stage. */
    public static <E> List<LockHit<E>> hits(AddonLockCategory<E> category, Object target, UUID player) {
        List<LockHit<E>> hits = new ArrayList<>();
        for (StageEntry stage : StageStates.loadedStages()) {
            for (E entry : category.read(stage)) {
                if (category.matches(entry, target)) {
                    hits.add(new LockHit<>(entry, !StageStates.holds(stage, player), stage.id()));
                }
            }
        }
        return hits;
    }
}
