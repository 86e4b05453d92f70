package net.zenmenex.hstg_permissions.rules;

/**
 * What {@link Resolver} needs to know about one entry: where it points, whether the player holds its stage, and which
 * stage that is.
 */
public record Candidate(EntryPattern pattern, boolean held, String stageId) {
}
