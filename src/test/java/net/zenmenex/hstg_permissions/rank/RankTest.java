/*
 * Checks RankChoice.pick, which chooses the prefix and the suffix separately from a list of rank
 * sources (stage id, prefix, suffix, priority), and RankDisplay.decorate, which wraps a name
 * component with a rank's text.
 */
package net.zenmenex.hstg_permissions.rank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

class RankTest {

    @Test
    void theHighestPriorityThenTheFirstStageIdGivesEachPart() {
        // Priority 9 wins both parts over the two at 5.
        assertEquals(new Rank("[C]", "(c)"), RankChoice.pick(List.of(new RankSource("b", "[B]", "(b)", 5),
                new RankSource("c", "[C]", "(c)", 9), new RankSource("a", "[A]", "(a)", 5))));
        // At equal priority stage a comes before b, and a null or blank suffix counts as missing,
        // so with none left the suffix is empty.
        assertEquals(new Rank("[A]", ""), RankChoice.pick(List.of(new RankSource("b", "[B]", null, 5),
                new RankSource("a", "[A]", " ", 5))));
        // Each part is chosen on its own: the higher source has no suffix, so the lower one
        // supplies it.
        assertEquals(new Rank("[A]", "(b)"), RankChoice.pick(List.of(new RankSource("a", "[A]", "", 5),
                new RankSource("b", "", "(b)", 1))));
        assertEquals(Rank.NONE, RankChoice.pick(List.of()));
    }

    @Test
    void decoratingKeepsTheNameAsItsOwnPart() {
        MutableComponent name = Component.literal("Alex").append(" of the team");
        MutableComponent decorated = RankDisplay.decorate(name, new Rank("&6[B]", "&7*"));
        assertEquals("\u00a76[B] Alex of the team \u00a77*", decorated.getString());
        // The original name component sits unchanged as the third sibling.
        assertSame(name, decorated.getSiblings().get(2));
        // With no rank, decorate still returns a new component with the same text.
        MutableComponent plain = RankDisplay.decorate(name, Rank.NONE);
        assertNotSame(name, plain);
        assertEquals(name.getString(), plain.getString());
    }
}
