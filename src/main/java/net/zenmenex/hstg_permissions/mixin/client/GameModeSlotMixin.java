/*
 * Draws a dark overlay on a game-mode switcher slot after vanilla has rendered it, but only when
 * the client knows the allowed modes and this slot's mode is not among them; with no known set,
 * slots look as in vanilla.
 */
package net.zenmenex.hstg_permissions.mixin.client;

import java.util.Locale;

import net.zenmenex.hstg_permissions.client.ClientGameModes;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.debug.GameModeSwitcherScreen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Greys out icons the server will reject. */
@Mixin(GameModeSwitcherScreen.GameModeSlot.class)
public abstract class GameModeSlotMixin {
    @Shadow @Final GameModeSwitcherScreen.GameModeIcon icon;

    @Inject(method = "renderWidget", at = @At("TAIL"))
    private void hstgp$greyOut(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // The key checked is the icon's enum name in lower case, so CREATIVE is looked up as
        // "creative".
        if (!ClientGameModes.known() || ClientGameModes.allows(icon.name().toLowerCase(Locale.ROOT))) {
            return;
        }
        // At runtime this object is the slot widget; the cast goes through Object because the
        // mixin class is not declared as one.
        AbstractWidget self = (AbstractWidget) (Object) this;
        graphics.fill(self.getX(), self.getY(), self.getX() + 26, self.getY() + 26, 0xB0000000);
    }
}
