// Stand-in for the stages mod itself: posts its registration events to every mod (editors on a client) and runs the stages.
package net.zenmenex.historystages;

import java.util.function.Supplier;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.zenmenex.historystages.api.config.RegisterConfigSectionsEvent;
import net.zenmenex.historystages.api.diagnostics.RegisterReportSectionsEvent;
import net.zenmenex.historystages.api.editor.RegisterCategoryEditorsEvent;
import net.zenmenex.historystages.api.editor.RegisterCustomFieldScreensEvent;
import net.zenmenex.historystages.api.diagnostics.RegisterStageChecksEvent;
import net.zenmenex.historystages.api.lock.RegisterLockCategoriesEvent;
import net.zenmenex.historystages.api.settings.RegisterStageSettingsGroupsEvent;
import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.historystages.command.HistoryCommand;

@Mod("historystages")
public final class HistoryStages {
    public HistoryStages(IEventBus modBus, ModContainer container) {
        modBus.addListener(FMLCommonSetupEvent.class, event -> {
            postToEveryMod(RegisterConfigSectionsEvent::new);
            postToEveryMod(RegisterLockCategoriesEvent::new);
            postToEveryMod(RegisterStageChecksEvent::new);
            postToEveryMod(RegisterReportSectionsEvent::new);
            postToEveryMod(RegisterStageSettingsGroupsEvent::new);
        });
        modBus.addListener(FMLClientSetupEvent.class, event -> {
            postToEveryMod(RegisterCategoryEditorsEvent::new);
            postToEveryMod(RegisterCustomFieldScreensEvent::new);
        });
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, HistoryCommand::register);
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> StageStates.load());
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> StageStates.clear());
    }

    /** Each mod's bus gets the event, so each mod registers its part there. */
    static void postToEveryMod(Supplier<? extends Event> event) {
        ModList.get().forEachModContainer((id, container) -> container.getEventBus().post(event.get()));
    }
}
