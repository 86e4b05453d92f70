/*
 * Filters the game-mode switcher wheel through the client's known set of allowed modes. Hover
 * assignments to disallowed icons are dropped, and the hover is moved off disallowed icons after
 * the screen opens and after F4 cycles it. The switch itself is gated on the same set. While the
 * set is unknown, every hook keeps vanilla behaviour, and icons are always matched by their enum
 * name in lower case.
 */
package net.zenmenex.hstg_permissions.mixin.client;

import java.util.Locale;

import net.zenmenex.hstg_permissions.client.ClientGameModes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps the hover (hence the click) off disallowed modes; cycling skips them. */
@Mixin(GameModeSwitcherScreen.class)
public abstract class GameModeSwitcherScreenMixin {
    @Shadow private GameModeSwitcherScreen.GameModeIcon currentlyHovered;

    /** render assigns the hovered icon; ignore assignments to disallowed modes. */
    @Redirect(method = "render",
            at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD,
                    target = "Lnet/minecraft/client/gui/screens/debug/GameModeSwitcherScreen;currentlyHovered:Lnet/minecraft/client/gui/screens/debug/GameModeSwitcherScreen$GameModeIcon;"))
    private void hstgp$hoverOnlyAllowed(GameModeSwitcherScreen self, GameModeSwitcherScreen.GameModeIcon icon) {
        // A dropped write keeps the previous hover, so pointing at a disallowed icon never makes
        // it the hovered one.
        if (!ClientGameModes.known() || ClientGameModes.allows(hstgp$name(icon))) {
            currentlyHovered = icon;
        }
    }

    /** Opening lands on the vanilla default; move to an allowed one. */
    @Inject(method = "init", at = @At("TAIL"))
    private void hstgp$skipOnOpen(CallbackInfo ci) {
        hstgp$skipDisallowed();
    }

    /** F4 while the wheel is open cycles the hover; land on an allowed mode. */
    @Inject(method = "keyPressed", at = @At("RETURN"))
    private void hstgp$skipOnCycle(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // This runs after vanilla has already advanced the hover, so the skip starts from the
        // newly cycled icon.
        if (keyCode == GLFW.GLFW_KEY_F4) {
            hstgp$skipDisallowed();
        }
    }

    /** Switching to a disallowed icon sends nothing. */
    @Redirect(method = "switchToHoveredGameMode(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/screens/debug/GameModeSwitcherScreen$GameModeIcon;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;hasPermissions(I)Z"))
    private static boolean hstgp$mayUse(LocalPlayer player, int level, Minecraft minecraft,
                                        GameModeSwitcherScreen.GameModeIcon icon) {
        // This replaces the operator-level check inside the switch; the trailing parameters are
        // the target method's own arguments, which supply the icon. With a known set the level is
        // ignored, and otherwise the vanilla hasPermissions(level) result stands.
        return ClientGameModes.known() ? ClientGameModes.allows(hstgp$name(icon)) : player.hasPermissions(level);
    }

    private void hstgp$skipDisallowed() {
        var icons = GameModeSwitcherScreen.GameModeIcon.values();
        // Steps to the next icon in ordinal order, wrapping around: with four icons, ordinal 3
        // moves to (3 + 1) % 4 = 0. The count bound ends the loop after one full lap when no mode
        // is allowed, which leaves a disallowed icon hovered.
        for (int i = 0; i < icons.length && ClientGameModes.known() && !ClientGameModes.allows(hstgp$name(currentlyHovered)); i++) {
            currentlyHovered = icons[(currentlyHovered.ordinal() + 1) % icons.length];
        }
    }

    private static String hstgp$name(GameModeSwitcherScreen.GameModeIcon icon) {
        return icon.name().toLowerCase(Locale.ROOT);
    }
}
