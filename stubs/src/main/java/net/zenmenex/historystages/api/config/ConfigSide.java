// Stand-in for the stages mod's ConfigSide: which side a settings section belongs to.
package net.zenmenex.historystages.api.config;

public enum ConfigSide {
    COMMON,
    CLIENT,
    SERVER
}
