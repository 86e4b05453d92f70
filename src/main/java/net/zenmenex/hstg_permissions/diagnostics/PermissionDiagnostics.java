/*
 * Registers two diagnostics hooks with the stage framework. The first is a stage check that runs
 * every command entry of a stage through EntryProblems and files each problem under "Commands".
 * The second is a report section that summarises the protected commands, the message mode and the
 * current command tree. Both read the tree from PermissionService, which can be null until the
 * tree is built.
 */
package net.zenmenex.hstg_permissions.diagnostics;

import java.util.Locale;

import net.zenmenex.historystages.api.diagnostics.RegisterReportSectionsEvent;
import net.zenmenex.historystages.api.diagnostics.RegisterStageChecksEvent;
import net.zenmenex.hstg_permissions.category.CommandsCategory;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.gate.PermissionService;
import net.zenmenex.hstg_permissions.rules.EntryProblems;
import net.zenmenex.hstg_permissions.rules.PermissionEntry;
import net.zenmenex.hstg_permissions.tree.CommandTree;
import net.minecraft.commands.CommandSourceStack;

/**
 * Diagnostics hooks of this mod: checks of the command entries in a stage, and a
 * report section describing which commands are guarded.
 */
public final class PermissionDiagnostics {

    private PermissionDiagnostics() {}

    public static void registerChecks(RegisterStageChecksEvent event) {
        event.register("hstg_permissions:commands", ctx -> {
            CommandTree<CommandSourceStack> tree = PermissionService.tree();
            for (PermissionEntry entry : CommandsCategory.get().read(ctx.entry())) {
                // With no tree, both the existence lookup and the mod lookup are passed as null.
                // Otherwise, existence is answered by the tree, and a pattern's mod is the mod of
                // the tree target its segments reach.
                for (EntryProblems.Problem problem : EntryProblems.check(entry,
                        PermissionsConfig.protection(),
                        tree == null ? null : tree::exists,
                        tree == null ? null : pattern ->
                                tree.targetFor(pattern.segments()).mod())) {
                    // Only the ERROR level is filed as an error; any other level is filed as a
                    // warning.
                    if (problem.level() == EntryProblems.Level.ERROR) {
                        ctx.problems().error("Commands", problem.message());
                    } else {
                        ctx.problems().warn("Commands", problem.message());
                    }
                }
            }
        });
    }

    public static void registerReport(RegisterReportSectionsEvent event) {
        event.register("hstg_permissions:commands", "HSTG: Permissions", out -> {
            out.value("Protected commands", String.join(", ", PermissionsConfig.protectedCommands()));
            if (!PermissionsConfig.ignoredProtectedCommands().isEmpty()) {
                // Each ignored entry is quoted, so blank entries and surrounding spaces stay
                // visible in the joined list.
                out.value("Ignored protected entries", String.join(", ",
                        PermissionsConfig.ignoredProtectedCommands().stream()
                                .map(entry -> "'" + entry + "'").toList()));
            }
            out.value("Locked message", PermissionsConfig.messageMode().name().toLowerCase(Locale.ROOT));

            CommandTree<CommandSourceStack> tree = PermissionService.tree();
            // The values below all come from the tree, so without one the section ends after this
            // note.
            if (tree == null) {
                out.line("Command tree not built yet");
                return;
            }
            out.value("Guarded command words", tree.literalCount());
            out.value("Mods with commands", String.join(", ", tree.mods()));
            // This line is written only when at least one command name could not be addressed.
            if (!tree.unaddressable().isEmpty()) {
                out.value("Cannot be addressed (dot in the name)",
                        String.join(", ", tree.unaddressable()));
            }
        });
    }
}
