package net.zenmenex.hstg_permissions.rules;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the entries that match a command into one decision.
 * <p>
 * A held {@code *} grants every command that is not protected. Otherwise the most specific matching entries decide: a
 * held one grants, unless the command is protected, and if none is held their stages lock the command, unless it can
 * never be locked.
 */
public final class Resolver {
    private Resolver() {
    }

    /**
     * @param target     The command, every word it can be called by.
     * @param candidates Every entry, already sorted out by what the player holds.
     * @param rules      The rules that apply to the command.
     * @return What to do with the command.
     */
    public static Decision decide(CommandTarget target, List<Candidate> candidates, ProtectionRules rules) {
        // Both are judged against every spelling of the command.
        boolean isProtected = rules.isProtected(target);
        boolean neverLockable = rules.isNeverLockable(target);

        // A held * grants every command that is not protected.
        Candidate everything = null;
        List<Candidate> scoped = new ArrayList<>();
        for (Candidate candidate : candidates) {
            if (!candidate.pattern().matches(target)) {
                continue;
            }
            if (candidate.pattern().kind() == EntryPattern.Kind.ALL) {
                // The first held * wins. An unheld * is dropped and never locks anything.
                if (candidate.held() && everything == null) {
                    everything = candidate;
                }
                continue;
            }
            scoped.add(candidate);
        }
        // A protected command falls through to the scoped entries, so a held * alone never grants
        // it.
        if (everything != null && !isProtected) {
            return Decision.grant(everything);
        }
        if (scoped.isEmpty()) {
            return Decision.DEFAULT;
        }

        // Starting at 0 is enough, since every scoped entry scores at least 1.
        int best = 0;
        for (Candidate candidate : scoped) {
            best = Math.max(best, candidate.pattern().specificity());
        }

        List<String> missing = new ArrayList<>();
        for (Candidate candidate : scoped) {
            // Less specific entries do not count, even held ones. Example: held mod.* and unheld
            // mod.tp lock tp.
            if (candidate.pattern().specificity() != best) {
                continue;
            }
            // Any held entry at the top level wins, the first in candidate order.
            if (candidate.held()) {
                // A protected command keeps Minecraft's own check even when a stage grants it.
                return isProtected ? Decision.DEFAULT : Decision.grant(candidate);
            }
            // A stage is named once, even when several of its entries tie.
            if (!missing.contains(candidate.stageId())) {
                missing.add(candidate.stageId());
            }
        }

        // Commands that can never be locked fall back to Minecraft's own check.
        if (neverLockable) {
            return Decision.DEFAULT;
        }
        return Decision.lock(missing);
    }
}
