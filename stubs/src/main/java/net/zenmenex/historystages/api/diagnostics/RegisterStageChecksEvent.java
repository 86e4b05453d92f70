// Stand-in for the stages mod's RegisterStageChecksEvent: addons add checks that /history check runs on every stage.
package net.zenmenex.historystages.api.diagnostics;

import net.neoforged.bus.api.Event;
import net.zenmenex.historystages.Registries;
import net.zenmenex.historystages.data.StageEntry;

public class RegisterStageChecksEvent extends Event {
    public void register(String id, StageCheck check) {
        Registries.STAGE_CHECKS.put(id, check);
    }

    @FunctionalInterface
    public interface StageCheck {
        void check(Context context);
    }

    /** Where a check reports what it found in a stage. */
    public interface Problems {
        void error(String section, String message);

        void warn(String section, String message);
    }

    public record Context(StageEntry entry, Problems problems) {
    }
}
