// Stand-in for NeoForge's FMLCommonSetupEvent: posted on every mod bus once all mods are constructed.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
