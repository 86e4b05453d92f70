// Stand-in for the stages mod's StageEvent: a stage was unlocked or locked, for everyone or for one player.
package net.zenmenex.historystages.api.stage;

import java.util.UUID;

import net.neoforged.bus.api.Event;

public abstract class StageEvent extends Event {
    private final String stageId;

    protected StageEvent(String stageId) {
        this.stageId = stageId;
    }

    public String getStageId() {
        return stageId;
    }

    public static class Unlocked extends StageEvent {
        public Unlocked(String stageId) {
            super(stageId);
        }
    }

    public static class Locked extends StageEvent {
        public Locked(String stageId) {
            super(stageId);
        }
    }

    public abstract static class Individual extends StageEvent {
        private final UUID player;

        protected Individual(String stageId, UUID player) {
            super(stageId);
            this.player = player;
        }

        public UUID getPlayerUUID() {
            return player;
        }
    }

    public static class IndividualUnlocked extends Individual {
        public IndividualUnlocked(String stageId, UUID player) {
            super(stageId, player);
        }
    }

    public static class IndividualLocked extends Individual {
        public IndividualLocked(String stageId, UUID player) {
            super(stageId, player);
        }
    }
}
