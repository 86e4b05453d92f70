package net.zenmenex.hstg_permissions.rank;

import net.zenmenex.historystages.api.settings.RegisterStageSettingsGroupsEvent;
import net.zenmenex.historystages.api.settings.Setting;
import net.zenmenex.historystages.api.settings.StageSettingsGroup;
import net.zenmenex.historystages.api.stage.StageScope;

/**
 * The settings that give a stage a name prefix and suffix.
 * <p>
 * Individual scope only.
 *
 * @see RankChoice
 */
public final class RankSettings {
    /**
     * The text shown before the player's name. {@code &} takes the place of the section sign.
     */
    public static final Setting<String> PREFIX = Setting.longText("prefix")
            .langKey("settings.hstg_permissions.rank.prefix")
            .defaultValue("")
            .supportedScopes(StageScope.INDIVIDUAL)
            .build();

    /**
     * The text shown after the player's name.
     */
    public static final Setting<String> SUFFIX = Setting.longText("suffix")
            .langKey("settings.hstg_permissions.rank.suffix")
            .defaultValue("")
            .supportedScopes(StageScope.INDIVIDUAL)
            .build();

    /**
     * The priority with which this stage decides the rank shown.
     *
     * @see RankChoice
     */
    public static final Setting<Integer> PRIORITY = Setting.integer("priority")
            .langKey("settings.hstg_permissions.rank.priority")
            .range(0, 1000)
            .defaultValue(0)
            .supportedScopes(StageScope.INDIVIDUAL)
            .build();

    /**
     * The group that holds the rank settings.
     */
    public static final StageSettingsGroup GROUP = StageSettingsGroup
            .builder("hstg_permissions:rank")
            .titleLangKey("settings.hstg_permissions.rank.title")
            .supportedScopes(StageScope.INDIVIDUAL)
            .field(PREFIX)
            .field(SUFFIX)
            .field(PRIORITY)
            .build();

    private RankSettings() {
    }

    /**
     * @param event The event to register the group at.
     */
    public static void register(RegisterStageSettingsGroupsEvent event) {
        // Prefix, suffix and priority go in as one group, all individual scope only. Priority runs
        // from 0 to 1000 and defaults to 0, so stages left alone tie and fall back to stage id
        // order.
        event.register(GROUP);
    }
}
