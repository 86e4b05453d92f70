/*
 * Writes a global stage file whose entry is minecraft.gamemode, reloads the stages and asks the
 * commands category which entries hit given command targets. The gamemode creative target must get
 * exactly one locking hit and the time target none. This shows that a file entry reaches the
 * resolver and also covers the value below the command it names.
 */
package net.zenmenex.hstg_permissions.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Minecraft-commands-category live checks. */
@GameTestHolder("hstg_permissions")
@PrefixGameTestTemplate(false)
public final class CategoryTests {

    private CategoryTests() {}

    /** An entry written into a stage file reaches the category resolver. */
    @GameTest(template = "empty", batch = "hstgp_category_file")
    public static void aStageFileReachesTheCategory(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        try {
            // The stage is written before the reload, and the reload is what brings it to the
            // resolver, so the order must be write, reload, query.
            TestStages.global("category_file", "minecraft.gamemode");
            TestStages.reload(server);
            // A fresh random id with no player behind it, so no stage is held for it and the
            // global stage still locks.
            java.util.UUID player = java.util.UUID.randomUUID();
            var hits = net.zenmenex.historystages.api.lock.CategoryLocks.hits(
                    net.zenmenex.hstg_permissions.category.CommandsCategory.get(),
                    net.zenmenex.hstg_permissions.rules.CommandTarget.of("minecraft", "gamemode", "creative"),
                    player);
            // There are three conditions: exactly one hit, that hit locks, and its entry is the
            // broader minecraft.gamemode, which shows that an entry on a command matches the
            // creative value beneath it.
            if (hits.size() != 1 || !hits.get(0).locks()
                    || !"minecraft.gamemode".equals(hits.get(0).entry().command())) {
                helper.fail("an entry in a stage file must come back as one locking hit, got " + hits);
                return;
            }
            // Another command is untouched.
            if (!net.zenmenex.historystages.api.lock.CategoryLocks.hits(
                    net.zenmenex.hstg_permissions.category.CommandsCategory.get(),
                    net.zenmenex.hstg_permissions.rules.CommandTarget.of("minecraft", "time"),
                    player).isEmpty()) {
                // The time target shares the minecraft namespace but not the command name, so its
                // hit list must be empty.
                helper.fail("an entry must not match a command it does not name");
                return;
            }
            helper.succeed();
        } finally {
            // Runs on every exit path, so a failed assertion does not leave the category_file
            // stage behind for later tests.
            TestStages.removeAll(server);
        }
    }
}
