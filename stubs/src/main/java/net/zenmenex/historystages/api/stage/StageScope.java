// Stand-in for the stages mod's StageScope: a stage held by the whole server or by single players.
package net.zenmenex.historystages.api.stage;

public enum StageScope {
    GLOBAL,
    INDIVIDUAL
}
