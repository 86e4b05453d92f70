package net.zenmenex.hstg_permissions.rank;

/**
 * What a stage contributes to a player's name, pulled out of its settings.
 *
 * @param stageId  The stage the rank comes from.
 * @param prefix   The stage's prefix. Null or blank when it gives none.
 * @param suffix   The stage's suffix. Null or blank when it gives none.
 * @param priority The stage's priority.
 * @see RankChoice
 */
public record RankSource(String stageId, String prefix, String suffix, int priority) {
}
