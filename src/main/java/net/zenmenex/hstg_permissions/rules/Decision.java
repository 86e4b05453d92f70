package net.zenmenex.hstg_permissions.rules;

import java.util.List;
import java.util.Optional;

/**
 * What {@link Resolver} decided.
 * <p>
 * {@link Verdict#GRANT} lets the command run. {@link Verdict#LOCK} keeps it out and names the stages that still need
 * to end the lock. {@link Verdict#DEFAULT} steps aside and leaves the decision to Minecraft.
 *
 * @param verdict    The decision.
 * @param lockingStages The stages that still keep a {@link Verdict#LOCK} in place. Empty otherwise.
 * @param grantedBy  The held entry that let the command through. Empty unless {@link Verdict#GRANT}.
 */
public record Decision(Verdict verdict, List<String> lockingStages, Optional<Candidate> grantedBy) {
    /**
     * What to do with the command.
     */
    public enum Verdict {
        /** The command stays locked. */
        LOCK,

        /** The command runs. */
        GRANT,

        /** Not this system's call. The permission checker has the last word. */
        DEFAULT
    }

    /**
     * The decision that changes nothing.
     */
    public static final Decision DEFAULT = new Decision(Verdict.DEFAULT, List.of(), Optional.empty());

    /**
     * @param by The held entry that grants it.
     * @return A grant vouched for by {@code by}.
     */
    public static Decision grant(Candidate by) {
        // Through these factories grantedBy is present only for GRANT.
        return new Decision(Verdict.GRANT, List.of(), Optional.of(by));
    }

    /**
     * @param stages The stages still locking it.
     * @return A lock held by {@code stages}.
     */
    public static Decision lock(List<String> stages) {
        // copyOf keeps later changes to the caller's list out of the decision. It throws on a null
        // stage id.
        return new Decision(Verdict.LOCK, List.copyOf(stages), Optional.empty());
    }
}
