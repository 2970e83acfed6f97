package com.calrebex.progress;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public final class XpBar {
    /**
     * Bar size in GUI pixels, matching the vanilla XP bar.
     */
    private static final int WIDTH = 182;
    private static final int HEIGHT = 5;

    /** How long the "+N XP" label stays after a gain; gains within it add up. */
    private static final long GAIN_TIME = 2000L;
    /** How long the gold flash lasts after a level-up. */
    private static final long FLASH_TIME = 800L;

    /** The fill doesn't jump to the new value; it eases there. */
    private static float shown;
    /** XP summed for the "+N XP" label, and when it last grew. */
    private static int gained;
    private static long gainedAt;
    /** When the player last levelled — pulses the bar gold. */
    private static long levelUpAt;
    /** Skip the first update so joining a world doesn't animate onto the saved value. */
    private static boolean synced;

    private XpBar() {
    }

    public static void reset() {
        // The next update after this is skipped again. levelUpAt and gainedAt are kept.
        synced = false;
        shown = 0;
        gained = 0;
    }

    public static void register(RegisterGuiLayersEvent event) {
        // Replace the bar in place so it keeps vanilla's slot in the layer order,
        // and hide the level digits.
        event.replaceLayer(VanillaGuiLayers.EXPERIENCE_BAR, XpBar::render);
        // An empty renderer, so the level digits are never drawn.
        event.replaceLayer(VanillaGuiLayers.EXPERIENCE_LEVEL, (graphics, deltaTracker) -> {
        });

        // The gain label is its own layer above the bar.
        event.registerAbove(
                VanillaGuiLayers.EXPERIENCE_BAR,
                ResourceLocation.fromNamespaceAndPath("calrebex", "xp_gain"),
                XpBar::renderGain
        );
    }

    /**
     * Compares two progress snapshots and banks the XP gained for the label.
     */
    static void update(ProgressPayload before, ProgressPayload after) {
        if (!synced) {
            synced = true;
            return;
        }

        // Crossing level 100 switches the bar to Paragon XP, so the difference
        // across that switch isn't counted as a gain.
        boolean paragon = before.level() >= Progression.MAX_LEVEL;
        boolean levelledUp = after.level() > before.level() || after.paragonLevel() > before.paragonLevel();
        int amount;

        // With 80 of 100 before and 15 after, the amount is 20 + 15 = 35.
        if (levelledUp) {
            // Includes the reset: whatever remained of the old level needs
            // spending, plus whatever the new one had already earned.
            amount = Math.max(0, before.xpNeeded() - before.xp()) + after.xp();
            levelUpAt = Util.getMillis();
            // Restart the fill from empty for the new level.
            shown = 0;
        } else if (paragon == (after.level() >= Progression.MAX_LEVEL)) {
            // Within one level the gain is the plain difference. A drop gives a negative amount,
            // which the check below discards.
            amount = after.xp() - before.xp();
        } else {
            amount = 0;
        }

        if (amount <= 0) {
            return;
        }

        long now = Util.getMillis();
        // Gains less than 2000 ms apart add up; a later gain starts a new total.
        gained = now - gainedAt < GAIN_TIME ? gained + amount : amount;
        gainedAt = now;
    }

    private static boolean hidden(Minecraft minecraft) {
        // A jumpable vehicle's bar takes this slot, so the XP bar is not drawn then.
        return minecraft.options.hideGui
                || minecraft.player == null
                || minecraft.gameMode == null
                || !minecraft.gameMode.hasExperience()
                || minecraft.player.jumpableVehicle() != null;
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();

        if (hidden(minecraft)) {
            return;
        }

        ProgressPayload progress = ClientProgress.get();
        boolean paragon = progress.level() >= Progression.MAX_LEVEL;
        // Max(1, …) avoids dividing by zero when xpNeeded is 0, and the ratio is capped at a full
        // bar.
        float target = Math.min(1.0F, (float) progress.xp() / Math.max(1, progress.xpNeeded()));

        // Ease toward the target, snapping once close enough.
        shown += (target - shown) * Math.min(1.0F, 0.15F * deltaTracker.getGameTimeDeltaTicks() * 4.0F);

        // The step above covers 0.6 of the gap per tick, capped at the whole gap so a slow frame
        // can't overshoot. Without this snap the fill would approach forever.
        if (Math.abs(target - shown) < 0.001F) {
            shown = target;
        }

        // The vanilla XP bar's position.
        int x = graphics.guiWidth() / 2 - WIDTH / 2;
        int y = graphics.guiHeight() - 29;

        // Frame, black outline, then the empty track.
        graphics.fill(x - 2, y - 2, x + WIDTH + 2, y + HEIGHT + 2, 0xFF8C6E3A);
        // Each fill sits 1 pixel inside the one before, leaving a 1-pixel frame and a 1-pixel
        // outline.
        graphics.fill(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, 0xFF000000);
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, paragon ? 0xFF10282A : 0xFF1E1230);

        int filled = Math.round(WIDTH * shown);
        int colour = paragon ? 0xFF33CCCC : 0xFF9B4DFF;
        int highlight = paragon ? 0xFF8CF5F5 : 0xFFC9A0FF;

        // Gold flash fading out after a level-up.
        long sinceLevelUp = Util.getMillis() - levelUpAt;

        if (sinceLevelUp < FLASH_TIME) {
            int alpha = (int) (255 * (1.0F - sinceLevelUp / (float) FLASH_TIME));
            // Drawn before the fill, so the gold shows only on the empty part. At 400 ms the alpha
            // is 127.
            graphics.fill(x, y, x + WIDTH, y + HEIGHT, alpha << 24 | 0xFFD700);
        }

        graphics.fill(x, y, x + filled, y + HEIGHT, colour);
        // A lit top edge.
        graphics.fill(x, y, x + filled, y + 1, highlight);

        // Notches every tenth of the bar.
        for (int i = 1; i < 10; i++) {
            // Notches fall every 18 pixels (182 × 1 / 10 in integer maths); the two ends get none.
            int notch = x + WIDTH * i / 10;
            graphics.fill(notch, y + 1, notch + 1, y + HEIGHT, 0x60000000);
        }
    }

    /** The "+N XP" that pops by the bar, so you see what the kill paid. */
    private static void renderGain(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        long since = Util.getMillis() - gainedAt;

        if (hidden(minecraft) || gained <= 0 || since > GAIN_TIME) {
            return;
        }

        Font font = minecraft.font;
        String label = "+" + gained + " XP";
        boolean paragon = ClientProgress.get().level() >= Progression.MAX_LEVEL;

        // Climb throughout; hold, then fade out over the second half of the window.
        float fade = since < GAIN_TIME / 2 ? 1.0F : 1.0F - (since - GAIN_TIME / 2) / (float) (GAIN_TIME / 2);
        // At 1500 ms the fade is 0.5, giving alpha 127. The alpha is kept at 8 or more because
        // Minecraft's Font draws a colour whose alpha is below 4 as opaque.
        int alpha = Math.max(8, (int) (255 * fade));
        // The label moves up one pixel every 200 ms, 10 pixels by the end of the window.
        int rise = (int) (since / 200L);

        // Right-aligned with the bar's right edge, 10 pixels above its top.
        int x = graphics.guiWidth() / 2 + WIDTH / 2 - font.width(label);
        int y = graphics.guiHeight() - 29 - 10;

        graphics.drawString(font, label, x, y - rise, alpha << 24 | (paragon ? 0x8CF5F5 : 0xC9A0FF));
    }
}
