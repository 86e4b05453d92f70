package net.zenmenex.hstg_permissions.config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenmenex.hstg_permissions.HSTGPermissions;
import net.zenmenex.hstg_permissions.gate.StageChangeListener;
import net.zenmenex.hstg_permissions.rules.ProtectionRules;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * The protection list, the locked-command message and the rank display, as
 * values the rest of the addon reads. The spec backs them once it is loaded;
 * before that, the mirror in {@link SettingsMirror} holds them.
 *
 * The protection list is compiled when it loads or changes.
 */
public final class PermissionsConfig {

    public static final ModConfigSpec SPEC;

    /** How a locked command presents itself to the player. */
    public enum MessageMode {
        /** "This command is still locked" plus the stage, if the stage allows it. */
        LOCKED,
        /** Minecraft's own unknown-command reply. */
        VANILLA
    }

    private static final ModConfigSpec.ConfigValue<List<? extends String>> PROTECTED_COMMANDS;
    private static final ModConfigSpec.EnumValue<MessageMode> LOCKED_MESSAGE;
    private static final ModConfigSpec.ConfigValue<String> LOCKED_MESSAGE_TEXT;
    private static final ModConfigSpec.BooleanValue RANK_IN_CHAT;
    private static final ModConfigSpec.BooleanValue RANK_IN_TAB_LIST;
    private static final ModConfigSpec.BooleanValue RANK_IN_NAME_TAG;

    /** Holds the values while the spec is not loaded. */
    private static final SettingsMirror MIRROR = new SettingsMirror();

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // An empty list is accepted. New entries start as "" and the validator accepts any String,
        // so entries are only judged later, by ProtectionRules.
        PROTECTED_COMMANDS = builder
                .comment("Commands a stage can take away but never hand out, not even through '*'.",
                        "Written without a mod name, e.g. 'op' or 'whitelist.add'.")
                .defineListAllowEmpty("protected_commands",
                        ProtectionRules.DEFAULT_PROTECTED,
                        // New entries start empty.
                        () -> "",
                        value -> value instanceof String);

        LOCKED_MESSAGE = builder
                .comment("What a player sees when a command is locked.",
                        "LOCKED says it is locked (and which stage it needs, where the stage allows hints).",
                        "VANILLA answers like Minecraft does for a command that does not exist.")
                .defineEnum("locked_message", MessageMode.LOCKED);

        LOCKED_MESSAGE_TEXT = builder
                .comment("The message shown when a command is locked. {stage} is the missing stage, {command} what was typed, & starts a colour code. Empty uses the translated default (message.hstg_permissions.command_locked).")
                .define("locked_message_text", "&cThis command is still locked. &7Needs: &e{stage}");

        RANK_IN_CHAT = builder
                .comment("Show the prefix and suffix of a player's rank stage around their name in chat.",
                        "Turn it off when another mod already formats the chat.")
                .define("rank_in_chat", true);

        RANK_IN_TAB_LIST = builder
                .comment("Show the rank in the player list (Tab).")
                .define("rank_in_tab_list", true);

        RANK_IN_NAME_TAG = builder
                .comment("Show the rank on the name above a player's head, for clients that have this addon.")
                .define("rank_in_name_tag", true);

        SPEC = builder.build();
    }

    private PermissionsConfig() {
    }

    /** Reapplies the rules when this addon's config loads or changes. */
    public static void onConfigChanged(ModConfigEvent event) {
        // Other configs can raise this event too. The identity check keeps them from triggering a
        // recompile.
        if (event.getConfig().getSpec() != SPEC) return;
        reapply();
    }

    /**
     * Recompiles the rules from the current values, warns about entries that
     * protect nothing and refreshes the stage listeners.
     */
    private static void reapply() {
        // The order matters: compile first, then collect the unusable entries, then refresh
        // listeners last so they see the new rules.
        Set<String> modIds = knownModIds();
        List<String> typed = protectedCommands();
        // Replaces the compiled rules with one volatile write, so readers see either the old set
        // or the new one, never a mix.
        protection = ProtectionRules.of(typed, ProtectionRules.NEVER_LOCKABLE_MODS, modIds);
        ignoredProtected = ProtectionRules.unusable(typed, modIds);
        for (String entry : ignoredProtected) {
            HSTGPermissions.LOGGER.warn("Protected command '{}' protects nothing and is ignored.", entry);
        }
        StageChangeListener.refreshAll();
    }

    private static Set<String> knownModIds() {
        Set<String> ids = new HashSet<>();
        // Vanilla commands count under "minecraft". The set drops the duplicate if ModList also
        // lists it.
        ids.add("minecraft");
        for (IModInfo mod : ModList.get().getMods()) ids.add(mod.getModId());
        return ids;
    }

    /** Compiled once per change, so readers don't parse the list on every check. */
    private static volatile ProtectionRules protection =
            ProtectionRules.of(ProtectionRules.DEFAULT_PROTECTED, ProtectionRules.NEVER_LOCKABLE_MODS);

    /** Protected entries that protect nothing: kept out of {@link #protection}. */
    private static volatile List<String> ignoredProtected = List.of();

    /**
     * Before the first config load this is the compiled default list, not the file's contents.
     */
    public static ProtectionRules protection() {
        return protection;
    }

    /**
     * Entries of the protected list that name no command: whatever this
     * server's mods offer, such an entry matches nothing.
     */
    public static List<String> ignoredProtectedCommands() {
        return ignoredProtected;
    }

    public static List<String> protectedCommands() {
        // Returns an unmodifiable copy, so callers cannot alter the spec's list through it.
        return SPEC.isLoaded() ? List.copyOf(PROTECTED_COMMANDS.get()) : MIRROR.protectedCommands();
    }

    public static MessageMode messageMode() {
        // valueOf only succeeds for an exact constant name. The mirror holds one, because the
        // default is "LOCKED" and setMessageMode only stores `mode.name()`.
        return SPEC.isLoaded() ? LOCKED_MESSAGE.get() : MessageMode.valueOf(MIRROR.messageMode());
    }

    public static String lockedMessageText() {
        return SPEC.isLoaded() ? LOCKED_MESSAGE_TEXT.get() : MIRROR.lockedMessageText();
    }

    public static boolean rankInChat() {
        return SPEC.isLoaded() ? RANK_IN_CHAT.get() : MIRROR.rankInChat();
    }

    public static boolean rankInTabList() {
        return SPEC.isLoaded() ? RANK_IN_TAB_LIST.get() : MIRROR.rankInTabList();
    }

    public static boolean rankInNameTag() {
        return SPEC.isLoaded() ? RANK_IN_NAME_TAG.get() : MIRROR.rankInNameTag();
    }

    /** Writes through to the file when the spec is loaded. */
    public static void setProtectedCommands(List<String> commands) {
        // The mirror is always updated first, so values survive while the spec is unloaded.
        // reapply runs here only when the spec is not loaded; otherwise the rules stay as compiled
        // until onConfigChanged runs.
        MIRROR.protectedCommands(commands);
        if (!SPEC.isLoaded()) {
            reapply();
            return;
        }
        // Writes the mirror's copy, not the caller's list, so later changes to `commands` do not
        // reach the config.
        PROTECTED_COMMANDS.set(MIRROR.protectedCommands());
        PROTECTED_COMMANDS.save();
    }

    public static void setMessageMode(MessageMode mode) {
        MIRROR.messageMode(mode.name());
        if (!SPEC.isLoaded()) {
            reapply();
            return;
        }
        LOCKED_MESSAGE.set(mode);
        LOCKED_MESSAGE.save();
    }

    public static void setLockedMessageText(String text) {
        MIRROR.lockedMessageText(text);
        if (!SPEC.isLoaded()) {
            reapply();
            return;
        }
        LOCKED_MESSAGE_TEXT.set(text);
        LOCKED_MESSAGE_TEXT.save();
    }

    public static void setRankInChat(boolean shown) {
        MIRROR.rankInChat(shown);
        set(RANK_IN_CHAT, shown);
    }

    public static void setRankInTabList(boolean shown) {
        MIRROR.rankInTabList(shown);
        set(RANK_IN_TAB_LIST, shown);
    }

    public static void setRankInNameTag(boolean shown) {
        MIRROR.rankInNameTag(shown);
        set(RANK_IN_NAME_TAG, shown);
    }

    /**
     * Shared by the three rank switches. While the spec is unloaded, every setter recompiles the
     * protection rules and refreshes listeners, even for values unrelated to them.
     */
    private static void set(ModConfigSpec.BooleanValue value, boolean shown) {
        if (!SPEC.isLoaded()) {
            reapply();
            return;
        }
        value.set(shown);
        value.save();
    }
}
