/*
 * Exposes the addon's settings as six fields of one common-side section for the settings screen.
 * Each field reads and writes plain strings and converts them to and from PermissionsConfig's
 * typed getters and setters. Every write goes through those setters, which store the value in the
 * mirror and, once the spec is loaded, save it to the file. The section only appears after
 * register is called with the section registration event.
 */
package net.zenmenex.hstg_permissions.config;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.zenmenex.historystages.api.config.AddonConfigField;
import net.zenmenex.historystages.api.config.AddonConfigSection;
import net.zenmenex.historystages.api.config.ConfigSide;
import net.zenmenex.historystages.api.config.RegisterConfigSectionsEvent;
import net.zenmenex.hstg_permissions.rules.ProtectedListValue;
import net.zenmenex.hstg_permissions.rules.ProtectionRules;

/**
 * The settings screen's view of {@link PermissionsConfig}: maps its values
 * onto labelled, described fields of one config section.
 */
public final class PermissionsSettings {

    public static final String SECTION_ID = "hstg_permissions:settings";

    /**
     * The option values must match MessageMode constant names exactly, because write turns them
     * back with valueOf.
     */
    public static final AddonConfigField MESSAGE_MODE = AddonConfigField.choice("lockedMessage")
            .labelLangKey("config.hstg_permissions.settings.lockedMessage")
            .descLangKey("config.hstg_permissions.settings.lockedMessage.desc")
            .option("LOCKED", "config.hstg_permissions.settings.lockedMessage.option.locked")
            .option("VANILLA", "config.hstg_permissions.settings.lockedMessage.option.vanilla")
            .defaultValue("LOCKED")
            .read(() -> PermissionsConfig.messageMode().name())
            .write(value -> {
                // valueOf is case-sensitive and throws IllegalArgumentException for any other
                // name. For example, "locked" is rejected and the stored mode stays as it was.
                try {
                    PermissionsConfig.setMessageMode(PermissionsConfig.MessageMode.valueOf(value));
                } catch (IllegalArgumentException ignored) {
                    // Not an option: keep the previous value.
                }
            })
            .build();

    /** The optional own wording of the locked message. */
    public static final AddonConfigField MESSAGE_TEXT = AddonConfigField.richText("lockedMessageText")
            .labelLangKey("config.hstg_permissions.settings.lockedMessageText")
            .descLangKey("config.hstg_permissions.settings.lockedMessageText.desc")
            .defaultValue("&cThis command is still locked. &7Needs: &e{stage}")
            .placeholder("{stage}")
            .placeholder("{command}")
            .read(PermissionsConfig::lockedMessageText)
            .write(PermissionsConfig::setLockedMessageText)
            .build();

    /**
     * The screen edits the protected list as a single string. join flattens the list for reading,
     * and split turns the edited string back into entries before PermissionsConfig recompiles the
     * rules. The default joins the same DEFAULT_PROTECTED list the config uses.
     */
    public static final AddonConfigField PROTECTED = AddonConfigField.customScreen("protectedCommands")
            .labelLangKey("config.hstg_permissions.settings.protectedCommands")
            .descLangKey("config.hstg_permissions.settings.protectedCommands.desc")
            .defaultValue(ProtectedListValue.join(ProtectionRules.DEFAULT_PROTECTED))
            .read(() -> ProtectedListValue.join(PermissionsConfig.protectedCommands()))
            .write(value -> PermissionsConfig.setProtectedCommands(ProtectedListValue.split(value)))
            .build();

    /**
     * The three rank toggles differ only in key, getter and setter, so they are built by
     * rankSwitch.
     */
    public static final AddonConfigField RANK_IN_CHAT = rankSwitch("rankInChat", PermissionsConfig::rankInChat, PermissionsConfig::setRankInChat);
    public static final AddonConfigField RANK_IN_TAB_LIST = rankSwitch("rankInTabList", PermissionsConfig::rankInTabList, PermissionsConfig::setRankInTabList);
    public static final AddonConfigField RANK_IN_NAME_TAG = rankSwitch("rankInNameTag", PermissionsConfig::rankInNameTag, PermissionsConfig::setRankInNameTag);

    private PermissionsSettings() {
    }

    /**
     * The key doubles as the language-key suffix, so "rankInChat" gives
     * config.hstg_permissions.settings.rankInChat and its .desc key. Boolean.parseBoolean accepts
     * only "true" in any case, so any other string, such as "yes", turns the rank display off.
     */
    private static AddonConfigField rankSwitch(String key, BooleanSupplier read, Consumer<Boolean> write) {
        return AddonConfigField.bool(key)
                .labelLangKey("config.hstg_permissions.settings." + key)
                .descLangKey("config.hstg_permissions.settings." + key + ".desc")
                .defaultValue("true")
                .read(() -> String.valueOf(read.getAsBoolean()))
                .write(value -> write.accept(Boolean.parseBoolean(value)))
                .build();
    }

    /**
     * Adds the six fields to the section in the order listed.
     */
    public static void register(RegisterConfigSectionsEvent event) {
        event.register(AddonConfigSection.builder(SECTION_ID)
                .titleLangKey("config.hstg_permissions.settings.title")
                .side(ConfigSide.COMMON)
                .field(MESSAGE_MODE)
                .field(MESSAGE_TEXT)
                .field(PROTECTED)
                .field(RANK_IN_CHAT)
                .field(RANK_IN_TAB_LIST)
                .field(RANK_IN_NAME_TAG)
                .build());
    }
}
