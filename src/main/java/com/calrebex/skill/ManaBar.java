/*
 * Client HUD layer that draws a vertical mana bar beside the hotbar from the last mana value the
 * server sent through set. It prints the player's level or paragon level above the bar. register
 * places render above the vanilla hotbar layer, and render reads the shared static mana on each
 * draw.
 */
package com.calrebex.skill;

import com.calrebex.progress.ClientProgress;
import com.calrebex.progress.ProgressPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** The client's mana bar, drawn right of the hotbar with the player's level above it. */
public final class ManaBar {
    private static final int WIDTH = 6;
    private static final int HEIGHT = 22;

    /**
     * Starts at Mana.MAX, so the bar shows full until the first ManaPayload arrives.
     */
    private static float mana = Mana.MAX;

    private ManaBar() {}

    /** Takes the mana total the server sent. */
    public static void set(ManaPayload payload) {
        mana = payload.mana();
    }

    /** Current client-side mana, for the HUD. */
    static float mana() {
        return mana;
    }

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("calrebex", "mana_bar"),
                ManaBar::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || minecraft.player == null || minecraft.player.isSpectator()) {
            return;
        }
        // Half the screen width plus 91 reaches the hotbar's right edge, and 4 more leaves a gap.
        int x = graphics.guiWidth() / 2 + 91 + 4;   // just right of the hotbar
        int bottom = graphics.guiHeight() - 1;
        int top = bottom - HEIGHT;
        // Filled height in pixels, with negative mana counted as empty. For example, mana 50 gives
        // round(22 × 50 / 100) = 11.
        int fill = Math.round(HEIGHT * Math.max(0f, mana) / Mana.MAX);

        // Three nested fills, each one pixel inside the last, draw a black outline, then the
        // frame, then the empty interior.
        graphics.fill(x - 2, top - 2, x + WIDTH + 2, bottom + 2, 0xFF000000);
        graphics.fill(x - 1, top - 1, x + WIDTH + 1, bottom + 1, 0xFF8C6E3A); // bronze frame
        graphics.fill(x, top, x + WIDTH, bottom, 0xFF12122A);                 // empty: dark navy
        if (fill > 0) {
            // The fill grows up from the bottom, so bottom - fill is its top edge. The last fill
            // draws a one-pixel highlight along that edge.
            graphics.fillGradient(x, bottom - fill, x + WIDTH, bottom,
                    0xFF5A86FF, 0xFF2348C8);                                  // light to deep blue
            graphics.fill(x, bottom - fill, x + 1, bottom, 0x80A8C0FF);       // glass sheen
            graphics.fill(x, bottom - fill, x + WIDTH, bottom - fill + 1, 0xFFA8C0FF);
        }
        ProgressPayload progress = ClientProgress.get();
        boolean paragon = progress.paragonLevel() > 0;
        // A paragon level above zero replaces the normal level.
        String level = String.valueOf(paragon ? progress.paragonLevel() : progress.level());
        // x + 3 is the middle of the 6-pixel bar, so subtracting half the text width centres the
        // number 11 pixels above the bar.
        graphics.drawString(minecraft.font, level, x + 3 - minecraft.font.width(level) / 2,
                top - 11, paragon ? 0xFF55FFFF : 0xFFB080FF);  // paragon levels show in aqua
    }
}
