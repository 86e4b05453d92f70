package net.zenmenex.hstg_permissions.rank;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * Picks the one rank that shows when a player holds more than one stage with a rank of its own.
 * <p>
 * The stage with the highest {@link RankSource#priority} wins. On a tie, the stage id that sorts first wins. Prefix and
 * suffix are then chosen separately. The winning prefix may come from one stage and the winning suffix from another,
 * but only when the winning stage left the other one empty.
 *
 * @see RankSource
 */
public final class RankChoice {
    /**
     * Highest priority first. On equal priority the stage id decides, so the result does not
     * depend on the order the stages arrive in.
     */
    private static final Comparator<RankSource> ORDER = Comparator
            .comparingInt(RankSource::priority).reversed()
            .thenComparing(RankSource::stageId);

    private RankChoice() {
    }

    /**
     * @param sources The ranks of the stages the player holds outright.
     * @return The rank that shows for them. An empty rank when none of them has one.
     */
    public static Rank pick(Collection<RankSource> sources) {
        List<RankSource> sorted = sources.stream().sorted(ORDER).toList();
        return new Rank(
                first(sorted, RankSource::prefix),
                first(sorted, RankSource::suffix)
        );
    }

    private static String first(List<RankSource> sorted, Function<RankSource, String> part) {
        for (RankSource source : sorted) {
            String text = part.apply(source);
            // Blank parts are skipped. Example: stage a (priority 5, prefix [A], no suffix) and
            // stage b (priority 1, suffix [B]) give [A] name [B].
            if (text != null && !text.isBlank()) {
                return text;
            }
        }
        return "";
    }
}
