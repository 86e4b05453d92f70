// Stand-in for NeoForge's own /neoforge command: here it lists the loaded mods.
package net.neoforged.neoforge.server.command;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforgespi.language.IModInfo;

public final class NeoForgeCommand {
    private NeoForgeCommand() {
    }

    public static void register(RegisterCommandsEvent event) {
        // Only the mods subcommand exists in this stub; NeoForge's command has further subcommands
        // such as tps.
        event.getDispatcher().register(Commands.literal("neoforge")
                .then(Commands.literal("mods").executes(ctx -> {
                    var mods = ModList.get().getMods().stream().map(IModInfo::getModId).toList();
                    ctx.getSource().sendSuccess(() -> Component.translatable("commands.neoforge.mods", String.join(", ", mods)), false);
                    return mods.size();
                })));
    }
}
