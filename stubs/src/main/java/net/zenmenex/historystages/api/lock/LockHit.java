// Stand-in for the stages mod's LockHit: one entry of one stage that matches a target, and whether it locks for the player.
package net.zenmenex.historystages.api.lock;

public record LockHit<E>(E entry, boolean locks, String stageId) {
}
