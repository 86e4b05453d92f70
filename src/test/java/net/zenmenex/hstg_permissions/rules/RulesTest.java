/*
 * Unit tests for the rule types: EntryPattern parsing and matching, Resolver decisions from held
 * and missing candidates, ProtectionRules over configured protected entries and never-lockable
 * commands, EntryProblems findings for one entry, and LockedMessage formatting. The helpers build
 * patterns that must parse and candidates a stage holds or lacks, tagged with the stage id.
 */
package net.zenmenex.hstg_permissions.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The rules the gate, the check and the editor rest on. */
class RulesTest {

    static EntryPattern pattern(String text) {
        return EntryPattern.parse(text).orElseThrow();
    }

    static Candidate held(String entry, String stage) {
        return new Candidate(pattern(entry), true, stage);
    }

    static Candidate missing(String entry, String stage) {
        return new Candidate(pattern(entry), false, stage);
    }

    @Test
    void entriesParseAndRefuse() {
        // A lone word is a MOD pattern, case and outer spaces are ignored, its text reads back as
        // mod.*, and a trailing .* on a longer path is dropped.
        assertEquals(EntryPattern.Kind.ALL, pattern("*").kind());
        assertEquals(pattern("Mod"), pattern("mod.*"));
        assertEquals(new EntryPattern(EntryPattern.Kind.MOD, "mod", List.of()), pattern(" mod "));
        assertEquals("mod.*", pattern("mod").text());
        assertEquals(new EntryPattern(EntryPattern.Kind.PATH, "a", List.of("b")), pattern("a.b.*"));
        // Refused: blank text, empty segments, a wildcard that is not the last segment, a star
        // inside a word, and a space.
        for (String refused : List.of("", " ", ".*", "a..b", "a.", ".a", "a.*.b", "a.b*", "a.b c")) {
            assertTrue(EntryPattern.parse(refused).isEmpty(), refused);
        }
    }

    @Test
    void entriesMatchEverySpellingAndRankBySpecificity() {
        // The target has two spellings, teleport and tp with an argument; a pattern matches if it
        // fits either.
        CommandTarget teleport = new CommandTarget("minecraft", List.of(List.of("teleport"), List.of("tp", "alex")));
        assertTrue(pattern("minecraft.tp").matches(teleport));
        // A path pattern matches on its command words whatever its mod part, while a mod-only
        // pattern needs the mod, compared without case; a pattern longer than every spelling
        // fails.
        assertTrue(pattern("othermod.teleport").matches(teleport));
        assertTrue(pattern("minecraft").matches(CommandTarget.of("MineCraft", "anything")));
        assertFalse(pattern("minecraft.tp.alex.far").matches(teleport));
        assertFalse(pattern("othermod").matches(teleport));
        // Specificity is 0 for *, 1 for a mod, and one more for each command word.
        assertEquals(List.of(0, 1, 2, 3), List.of(pattern("*").specificity(), pattern("m").specificity(),
                pattern("m.tp").specificity(), pattern("m.gamemode.creative").specificity()));
        // isStrictlyBelow holds only for a pattern deeper than the target, not for the same path
        // or a mod-only pattern.
        assertTrue(pattern("m.gamemode.creative").isStrictlyBelow(CommandTarget.of("m", "gamemode")));
        assertFalse(pattern("m.gamemode").isStrictlyBelow(CommandTarget.of("m", "gamemode")));
        assertFalse(pattern("m").isStrictlyBelow(CommandTarget.of("m", "gamemode")));
    }

    @Test
    void theResolverWeighsHeldAndMissingEntries() {
        // op is the only protected path here.
        ProtectionRules rules = ProtectionRules.of(List.of("op"), ProtectionRules.NEVER_LOCKABLE_MODS);
        CommandTarget time = CommandTarget.of("minecraft", "time");
        // A held * grants time, and the decision records the candidate that granted it.
        assertEquals(Decision.grant(held("*", "all")), Resolver.decide(time, List.of(held("*", "all")), rules));
        // A protected command stays DEFAULT even when a stage holds it directly.
        assertEquals(Decision.DEFAULT, Resolver.decide(CommandTarget.of("minecraft", "op"),
                List.of(held("*", "all"), held("minecraft.op", "ops")), rules));
        // A missing * alone does not lock; the decision stays DEFAULT.
        assertEquals(Decision.DEFAULT, Resolver.decide(time, List.of(missing("*", "all")), rules));
        // Between a held and a missing entry the more specific one decides: the missing
        // minecraft.time locks over the held mod, and the held minecraft.time grants over the
        // missing mod.
        assertEquals(Decision.lock(List.of("b")), Resolver.decide(time,
                List.of(held("minecraft", "a"), missing("minecraft.time", "b")), rules));
        assertEquals(Decision.grant(held("minecraft.time", "a")), Resolver.decide(time,
                List.of(missing("minecraft", "b"), held("minecraft.time", "a")), rules));
        // Every missing entry at the top specificity counts, and the lock names each stage once: a
        // has two matching entries but appears once.
        assertEquals(Decision.lock(List.of("a", "b")), Resolver.decide(time,
                List.of(missing("minecraft.time", "a"), missing("x.time", "a"), missing("y.time", "b")), rules));
        // history is never lockable, so a stage that lacks it still leaves DEFAULT.
        assertEquals(Decision.DEFAULT, Resolver.decide(CommandTarget.of("historystages", "history", "reload"),
                List.of(missing("historystages.history", "a")), rules));
    }

    @Test
    void protectionRulesCutKnownModsAndDropWhatTheyCannotRead() {
        // Entries starting with a known mod lose that mod, others keep all their words as a path,
        // and the blank and malformed entries are dropped.
        List<String> configured = List.of("minecraft.op", "mymod.thing", "other.thing", "whitelist.add", "  ", "a..b");
        ProtectionRules rules = ProtectionRules.of(configured, Set.of(), Set.of("minecraft", "mymod"));
        assertEquals(List.of(List.of("op"), List.of("thing"), List.of("other", "thing"), List.of("whitelist", "add")),
                rules.protectedPaths().stream().map(EntryPattern::segments).toList());
        // Protected paths apply under any mod and cover deeper arguments, but whitelist add does
        // not protect whitelist itself.
        assertTrue(rules.isProtected(CommandTarget.of("anymod", "op", "alex")));
        assertFalse(rules.isProtected(CommandTarget.of("minecraft", "whitelist")));
        // unusable returns the dropped entries exactly as configured.
        assertEquals(List.of("  ", "a..b"), ProtectionRules.unusable(configured, Set.of("minecraft", "mymod")));
        ProtectionRules defaults = ProtectionRules.of(ProtectionRules.DEFAULT_PROTECTED, ProtectionRules.NEVER_LOCKABLE_MODS);
        // The defaults make hstgperms and history never lockable under any mod and through any
        // spelling.
        assertTrue(defaults.isNeverLockable(CommandTarget.of("hstg_permissions", "hstgperms")));
        assertTrue(defaults.isNeverLockable(new CommandTarget("somemod", List.of(List.of("h"), List.of("history")))));
        assertFalse(defaults.isNeverLockable(CommandTarget.of("minecraft", "time")));
    }

    @Test
    void entryProblemsNameWhatCannotWork() {
        ProtectionRules rules = ProtectionRules.of(ProtectionRules.DEFAULT_PROTECTED, ProtectionRules.NEVER_LOCKABLE_MODS);
        // An unparseable entry gets BAD_PATH alone, op is PROTECTED with NOT_FOUND added when
        // nothing exists, hstgperms is NEVER_LOCKABLE, the history root is ALWAYS_VANILLA, and an
        // ordinary command under hstg_permissions raises nothing.
        assertEquals(List.of(EntryProblems.Kind.BAD_PATH), kinds("a..b", rules, false));
        assertEquals(List.of(EntryProblems.Kind.PROTECTED), kinds("minecraft.op", rules, true));
        assertEquals(List.of(EntryProblems.Kind.NEVER_LOCKABLE), kinds("minecraft.hstgperms", rules, true));
        assertEquals(List.of(), kinds("hstg_permissions.time", rules, true));
        assertEquals(List.of(EntryProblems.Kind.ALWAYS_VANILLA), kinds("historystages.history", rules, true));
        assertEquals(List.of(EntryProblems.Kind.PROTECTED, EntryProblems.Kind.NOT_FOUND), kinds("minecraft.op", rules, false));
        // A bad path is reported at ERROR level, here with no lookups given.
        assertEquals(EntryProblems.Level.ERROR, EntryProblems.check(new PermissionEntry("a."), rules, null, null).get(0).level());
    }

    /** Problems of an entry on a server where nothing or everything exists; the real mod is hstg_permissions for /hstgperms. */
    static List<EntryProblems.Kind> kinds(String entry, ProtectionRules rules, boolean exists) {
        return EntryProblems.check(new PermissionEntry(entry), rules, pattern -> exists,
                pattern -> pattern.segments().get(0).equals("hstgperms") ? "hstg_permissions" : "minecraft")
                .stream().map(EntryProblems.Problem::kind).toList();
    }

    @Test
    void theLockedMessageFillsItsPlaceholders() {
        // A blank or null template gives no message; otherwise the placeholders are filled and &
        // codes in the template become section signs, while & inside the filled values is kept.
        assertEquals(Optional.empty(), LockedMessage.format(" ", "Iron Age", "time"));
        assertEquals(Optional.empty(), LockedMessage.format(null, "Iron Age", "time"));
        assertEquals(Optional.of("\u00a7cNeeds A&B for /say a&b"),
                LockedMessage.format("&cNeeds {stage} for /{command}", "A&B", "say a&b"));
    }
}
