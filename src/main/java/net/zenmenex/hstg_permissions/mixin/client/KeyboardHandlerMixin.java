/*
 * Intercepts the F4 and N debug keys at the start of debug-key handling once the allowed game
 * modes are known. It handles both keys itself and cancels vanilla handling by returning true. F4
 * opens the switcher only if some mode is allowed. N toggles spectator by sending a gamemode
 * command, but only for an allowed target; otherwise the matching vanilla error message is shown.
 */
package net.zenmenex.hstg_permissions.mixin.client;

import com.google.common.base.MoreObjects;

import net.zenmenex.hstg_permissions.client.ClientGameModes;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.GameType;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Takes full control of F3+F4/F3+N when the allowed game modes are known,
 * checking the target mode against that set.
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {
    @Shadow @Final private Minecraft minecraft;
    @Shadow private void debugFeedbackTranslated(String key, Object... args) {
    }

    @Inject(method = "handleDebugKeys", at = @At("HEAD"), cancellable = true)
    private void hstgp$gameModeKeys(int key, CallbackInfoReturnable<Boolean> cir) {
        LocalPlayer player = minecraft.player;
        // Without a player, a game mode controller or a known set, vanilla handling runs
        // unchanged.
        if (player == null || minecraft.gameMode == null || !ClientGameModes.known()) {
            return;
        }
        if (key == GLFW.GLFW_KEY_F4) {
            if (ClientGameModes.anyAllowed()) {
                minecraft.setScreen(new GameModeSwitcherScreen());
            } else {
                debugFeedbackTranslated("debug.gamemodes.error");
            }
            cir.setReturnValue(true);
        } else if (key == GLFW.GLFW_KEY_N) {
            // A spectator goes back to their previous mode, or to creative if none is recorded;
            // anyone else goes to spectator.
            GameType target = player.isSpectator()
                    ? MoreObjects.firstNonNull(minecraft.gameMode.getPreviousPlayerMode(), GameType.CREATIVE)
                    : GameType.SPECTATOR;
            if (ClientGameModes.allows(target.getName())) {
                // The mode is sent as a plain chat command with its name, for example "gamemode
                // spectator".
                player.connection.sendUnsignedCommand("gamemode " + target.getName());
            } else {
                debugFeedbackTranslated("debug.creative_spectator.error");
            }
            cir.setReturnValue(true);
        }
    }
}
