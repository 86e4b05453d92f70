/*
 * Keeps in-memory copies of each setting, with the same defaults as the spec, so PermissionsConfig
 * can answer reads and accept changes before its config file loads. PermissionsConfig's setters
 * write here first in every case. The fields are volatile, so a value set on one thread is visible
 * to readers on another.
 */
package net.zenmenex.hstg_permissions.config;

import java.util.List;

import net.zenmenex.hstg_permissions.rules.ProtectionRules;

/** Holds the settings {@link PermissionsConfig} serves while its spec is not loaded. */
final class SettingsMirror {

    private volatile List<String> protectedCommands = ProtectionRules.DEFAULT_PROTECTED;
    /**
     * Stored as a constant name; PermissionsConfig converts it back with MessageMode.valueOf.
     */
    private volatile String messageMode = "LOCKED";
    private volatile String lockedMessageText = "&cThis command is still locked. &7Needs: &e{stage}";
    private volatile boolean rankInChat = true;
    private volatile boolean rankInTabList = true;
    private volatile boolean rankInNameTag = true;

    List<String> protectedCommands() {
        return protectedCommands;
    }

    void protectedCommands(List<String> value) {
        // List.copyOf stores an unmodifiable snapshot, so later changes to the caller's list do
        // not reach the mirror.
        protectedCommands = List.copyOf(value);
    }

    String messageMode() {
        return messageMode;
    }

    void messageMode(String value) {
        messageMode = value;
    }

    String lockedMessageText() {
        return lockedMessageText;
    }

    void lockedMessageText(String value) {
        lockedMessageText = value;
    }

    boolean rankInChat() {
        return rankInChat;
    }

    void rankInChat(boolean value) {
        rankInChat = value;
    }

    boolean rankInTabList() {
        return rankInTabList;
    }

    void rankInTabList(boolean value) {
        rankInTabList = value;
    }

    boolean rankInNameTag() {
        return rankInNameTag;
    }

    void rankInNameTag(boolean value) {
        rankInNameTag = value;
    }
}
