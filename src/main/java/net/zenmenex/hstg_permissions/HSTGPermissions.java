/*
 * Wires the addon into the mod loader. The constructor registers a server config spec and
 * subscribes static handlers on two buses. On the mod bus it subscribes config loading and
 * reloading, the host's registration events (config sections, lock categories, stage checks,
 * report sections, settings groups) and network payload registration. On the game bus it
 * subscribes command registration, command interception and player name formatting, and it hands
 * the bus to StageChangeListener, VerboseWatch and RankUpdates so they can add their own
 * listeners. The class holds no state beyond its two constants.
 */
package net.zenmenex.hstg_permissions;

import com.mojang.logging.LogUtils;

import net.zenmenex.historystages.api.config.RegisterConfigSectionsEvent;
import net.zenmenex.historystages.api.diagnostics.RegisterReportSectionsEvent;
import net.zenmenex.historystages.api.diagnostics.RegisterStageChecksEvent;
import net.zenmenex.historystages.api.lock.RegisterLockCategoriesEvent;
import net.zenmenex.historystages.api.settings.RegisterStageSettingsGroupsEvent;
import net.zenmenex.hstg_permissions.category.CommandsCategory;
import net.zenmenex.hstg_permissions.command.PermsCommand;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.zenmenex.hstg_permissions.config.PermissionsSettings;
import net.zenmenex.hstg_permissions.diagnostics.PermissionDiagnostics;
import net.zenmenex.hstg_permissions.gate.CommandEventGate;
import net.zenmenex.hstg_permissions.gate.CommandGuard;
import net.zenmenex.hstg_permissions.gate.StageChangeListener;
import net.zenmenex.hstg_permissions.gate.VerboseWatch;
import net.zenmenex.hstg_permissions.network.PermissionsNetwork;
import net.zenmenex.hstg_permissions.rank.RankService;
import net.zenmenex.hstg_permissions.rank.RankSettings;
import net.zenmenex.hstg_permissions.rank.RankUpdates;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

/**
 * The module's anchor: registers the server config and performs all event wiring.
 */
@Mod(HSTGPermissions.MODID)
public class HSTGPermissions {

    public static final String MODID = "hstg_permissions";
    public static final Logger LOGGER = LogUtils.getLogger();

    public HSTGPermissions(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, PermissionsConfig.SPEC);
        // Loading and Reloading share one handler, so config values are applied on first load and
        // again after every reload.
        modEventBus.addListener(ModConfigEvent.Loading.class, PermissionsConfig::onConfigChanged);
        modEventBus.addListener(ModConfigEvent.Reloading.class, PermissionsConfig::onConfigChanged);

        modEventBus.addListener(RegisterConfigSectionsEvent.class, PermissionsSettings::register);
        modEventBus.addListener(RegisterLockCategoriesEvent.class, CommandsCategory::register);
        modEventBus.addListener(RegisterStageChecksEvent.class, PermissionDiagnostics::registerChecks);
        modEventBus.addListener(RegisterReportSectionsEvent.class, PermissionDiagnostics::registerReport);
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, PermissionsNetwork::register);
        modEventBus.addListener(RegisterStageSettingsGroupsEvent.class, RankSettings::register);

        // Registered at default priority, so this runs before the LOWEST-priority guard below.
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, PermsCommand::register);
        // LOWEST priority makes this run after listeners at higher priorities, including the one
        // above, have added their commands.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RegisterCommandsEvent.class, CommandGuard::onRegisterCommands);
        // LOWEST priority lets other CommandEvent listeners act on the event before this gate sees
        // it.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CommandEvent.class, CommandEventGate::onCommand);
        StageChangeListener.register(NeoForge.EVENT_BUS);
        VerboseWatch.register(NeoForge.EVENT_BUS);

        // LOW priority runs after NORMAL-priority name-format listeners, so their changes are
        // already in place when this one applies.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, PlayerEvent.NameFormat.class, RankService::onNameFormat);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, PlayerEvent.TabListNameFormat.class, RankService::onTabListNameFormat);

        RankUpdates.register(NeoForge.EVENT_BUS);
    }
}
