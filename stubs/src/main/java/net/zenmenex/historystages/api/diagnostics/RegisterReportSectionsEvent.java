// Stand-in for the stages mod's RegisterReportSectionsEvent: addons add sections that /history report prints.
package net.zenmenex.historystages.api.diagnostics;

import net.neoforged.bus.api.Event;
import net.zenmenex.historystages.Registries;

public class RegisterReportSectionsEvent extends Event {
    public void register(String id, String title, Writer writer) {
        Registries.REPORT_SECTIONS.add(new Section(id, title, writer));
    }

    @FunctionalInterface
    public interface Writer {
        void write(Output out);
    }

    /** The lines of one report section. */
    public interface Output {
        void value(String label, Object value);

        void line(String text);
    }

    public record Section(String id, String title, Writer writer) {
    }
}
