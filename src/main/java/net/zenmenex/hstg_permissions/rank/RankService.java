package net.zenmenex.hstg_permissions.rank;

import java.util.ArrayList;
import java.util.List;

import net.zenmenex.historystages.api.settings.SettingsValues;
import net.zenmenex.historystages.api.stage.StageScope;
import net.zenmenex.historystages.api.stage.StageStates;
import net.zenmenex.hstg_permissions.config.PermissionsConfig;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Turns a player's stages into the name they show, and filters chat and the tab list to match.
 *
 * @see Rank
 */
public final class RankService {
    private RankService() {
    }

    /**
     * @param player The player.
     * @return The rank that shows for them, from the stages they hold outright.
     */
    public static Rank rankOf(ServerPlayer player) {
        List<RankSource> sources = new ArrayList<>();
        // Only stages held in individual scope count, matching the settings, which exist for that
        // scope only.
        for (String stageId : StageStates.unlockedIndividual(player)) {
            SettingsValues values = RankSettings.GROUP.valuesFor(stageId, StageScope.INDIVIDUAL);
            sources.add(new RankSource(stageId,
                    values.get(RankSettings.PREFIX),
                    values.get(RankSettings.SUFFIX),
                    values.get(RankSettings.PRIORITY)
            ));
        }
        return RankChoice.pick(sources);
    }

    /**
     * @param event Fires when the game builds a player's name for chat and commands.
     */
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        // Fake players never get a rank.
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) {
            return;
        }
        if (!PermissionsConfig.rankInChat()) {
            return;
        }
        Rank rank = rankOf(player);
        // An empty rank leaves the name exactly as the game built it.
        if (!rank.isEmpty()) {
            event.setDisplayname(RankDisplay.decorate(event.getDisplayname(), rank));
        }
    }

    /**
     * @param event Fires when the game builds a player's name for the tab list.
     */
    public static void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) {
            return;
        }
        if (!PermissionsConfig.rankInTabList()) {
            return;
        }
        Rank rank = rankOf(player);
        if (rank.isEmpty()) {
            return;
        }
        // With no tab name set yet, the base is the player's name in their team's formatting, so a
        // team colour or team prefix stays once the rank is added.
        Component base = event.getDisplayName() != null
                ? event.getDisplayName()
                : PlayerTeam.formatNameForTeam(player.getTeam(), player.getName());
        event.setDisplayName(RankDisplay.decorate(base, rank));
    }
}
