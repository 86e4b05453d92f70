// Stand-in for the stages mod's StageDefinitionsChangedEvent: the stage files were read again.
package net.zenmenex.historystages.api.stage;

import net.neoforged.bus.api.Event;

public class StageDefinitionsChangedEvent extends Event {
}
