// Stand-in for NeoForge's FMLClientSetupEvent: posted on every mod bus when a client starts.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
