package com.calrebex.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * One place for look and feel of *all* screens — colors, frames, panels. Everything that draws
 * a panel, an inventory frame, a bar or a button gets its building blocks from here, so a
 * screen-wide adjustment never has to reach into a single GUI class.
 *
 * The style: bronze frames on a dark background, thin gold corners, a light glass edge on top.
 *
 * Palette (ARGB):
 * <ul>
 *   <li>{@link #TITLE} gold #E8C46A - titles</li>
 *   <li>{@link #TEXT} parchment #E6DCC8 - ordinary texts</li>
 *   <li>{@link #MUTED} faded gray-brown #9A8F7C - information of the second rank</li>
 * </ul>
 */
public final class UiTheme {
    public static final int TITLE = 0xFFE8C46A;
    public static final int TEXT = 0xFFE6DCC8;
    public static final int MUTED = 0xFF9A8F7C;
    public static final int DIM = 0xFF6B6255;
    public static final int GOOD = 0xFF7CE07C;
    public static final int BAD = 0xFFE06A5A;

    private static final int SHADOW = 0xFF000000;
    private static final int BRONZE_DARK = 0xFF4A3818;
    private static final int BRONZE = 0xFF8C6E3A;
    private static final int GOLD = 0xFFD9B060;
    /**
     * The 0xF2 alpha leaves the panel faintly translucent.
     */
    private static final int PANEL_TOP = 0xF2221B26;
    private static final int PANEL_BOT = 0xF2120E15;

    private UiTheme() {}

    /** Main panel: bronze frame, dark gradient interior, light glass edge on top. */
    public static void panel(GuiGraphics g, int x, int y, int width, int height) {
        int right = x + width, bottom = y + height;
        // The frame is drawn outside the given rectangle: panel(g, 10, 10, 100, 50) fills from (7,
        // 7) to (113, 63), so callers need a 3px margin.
        g.fill(x - 3, y - 3, right + 3, bottom + 3, SHADOW);
        g.fill(x - 2, y - 2, right + 2, bottom + 2, BRONZE_DARK);
        g.fill(x - 2, y - 2, right + 2, y - 1, BRONZE);      // bronze line above
        g.fill(x - 2, y - 2, x - 1, bottom + 2, BRONZE);     // bronze line left
        g.fill(x - 1, y - 1, right + 1, bottom + 1, SHADOW); // black gap toward inside
        g.fillGradient(x, y, right, bottom, PANEL_TOP, PANEL_BOT);
        g.fill(x, y, right, y + 1, 0x20FFFFFF); // glass edge
        // Each 3px knob starts at the frame's outer edge: x - 2 on the left, right - 1 ending at
        // right + 2 on the right.
        corner(g, x - 2, y - 2);
        corner(g, right - 1, y - 2);
        corner(g, x - 2, bottom - 1);
        corner(g, right - 1, bottom - 1);
    }

    /** Gold corner knob at the frame. */
    private static void corner(GuiGraphics g, int x, int y) {
        // Two crossed black fills outline the 3x3 gold square, with one light pixel in its middle.
        g.fill(x - 1, y, x + 4, y + 3, SHADOW);
        g.fill(x, y - 1, x + 3, y + 4, SHADOW);
        g.fill(x, y, x + 3, y + 3, GOLD);
        g.fill(x + 1, y + 1, x + 2, y + 2, 0xFFFFF0C0);
    }

    /** Inner box for tiles: accent-colored frame (darker when not lit), dark interior gradient. */
    public static void box(GuiGraphics g, int x, int y, int width, int height, int accent, boolean lit) {
        // An accent of 0 means none and falls back to bronze, so pure black can't be an accent;
        // alpha is forced opaque, so callers pass plain RGB.
        int frame = accent != 0 ? (0xFF000000 | accent) : BRONZE_DARK;
        g.fill(x, y, x + width, y + height, SHADOW);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, lit ? frame : darker(frame));
        g.fillGradient(x + 2, y + 2, x + width - 2, y + height - 2, lit ? 0xFF2A2230 : 0xFF19151C, lit ? 0xFF17121A : 0xFF100D12);
    }

    /** Inventory slot: deep-carved, light is coming from above-left. */
    public static void slot(GuiGraphics g, int x, int y) {
        // x, y is the 16x16 item area; the dark rim adds 1px on each side, 18x18 in all.
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF0A080C);
        g.fill(x, y, x + 16, y + 16, 0xFF2C2630);
        g.fill(x, y, x + 16, y + 1, 0xFF141016); // shadow above/left
        g.fill(x, y, x + 1, y + 16, 0xFF141016);
        g.fill(x, y + 15, x + 16, y + 16, 0xFF48404C); // light below/right
        g.fill(x + 15, y, x + 16, y + 16, 0xFF48404C);
    }

    /** Progress bar: dark frame, colored fill with a light lip above. */
    public static void bar(GuiGraphics g, int x, int y, int width, int height, float fraction, int color) {
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, SHADOW);
        g.fill(x, y, x + width, y + height, 0xFF1A1519);
        // fraction is clamped to 0..1: width 100 with 0.333 fills 33px, 1.7 fills 100px, and NaN
        // rounds to 0.
        int filled = Math.round(width * Math.max(0f, Math.min(1f, fraction)));
        // A zero-width fill is skipped, so an empty bar shows only its dark track.
        if (filled > 0) {
            // color is plain RGB; the gradient runs from a lighter shade at the top to color at
            // the bottom.
            g.fillGradient(x, y, x + filled, y + height, 0xFF000000 | lighter(color), 0xFF000000 | color);
            g.fill(x, y, x + filled, y + 1, 0x60FFFFFF);
        }
    }

    /** Title with ornament strokes to the left and right — one look for all menus. */
    public static void title(GuiGraphics g, Font font, Component text, int centerX, int y) {
        title(g, font, text, centerX, y, TITLE);
    }

    /** Title with ornament strokes in chosen color. */
    public static void title(GuiGraphics g, Font font, Component text, int centerX, int y, int color) {
        title(g, font, text, centerX, y, color, 40);
    }

    /**
     * Title with ornament strokes of variable length. The strokes fade out toward the outside.
     */
    public static void title(GuiGraphics g, Font font, Component text, int centerX, int y, int color, int stroke) {
        int half = font.width(text) / 2;
        g.drawCenteredString(font, text, centerX, y, color);
        // Vertical middle of the text: with lineHeight 9 and y = 20, mid = 24 - 1 = 23.
        int mid = y + font.lineHeight / 2 - 1;
        for (int side = -1; side <= 1; side += 2) {
            // Strokes start 6px from the text so they don't touch the gold dots drawn 3..5px from
            // it.
            int start = centerX + side * (half + 6);
            for (int i = 0; i < stroke; i++) {
                // Alpha falls from 0xC0 toward 0: with stroke 40, i = 0 gives 192, i = 20 gives
                // 96, i = 39 gives 5. A stroke of 0 draws nothing and never divides.
                int a = 0xC0 - (i * 0xC0 / stroke);
                int px = start + side * i;
                // 0xD9B060 is GOLD's RGB with the alpha replaced.
                g.fill(px, mid, px + 1, mid + 1, (a << 24) | 0x00D9B060);
            }
        }
        g.fill(centerX - half - 5, mid - 1, centerX - half - 3, mid + 2, GOLD);
        g.fill(centerX + half + 3, mid - 1, centerX + half + 5, mid + 2, GOLD);
    }

    public static void title(GuiGraphics g, Font font, String text, int centerX, int y) {
        title(g, font, Component.literal(text), centerX, y);
    }

    public static void title(GuiGraphics g, Font font, String text, int centerX, int y, int color) {
        title(g, font, Component.literal(text), centerX, y, color);
    }

    /** Thin, fading divider line. */
    public static void divider(GuiGraphics g, int x, int y, int width) {
        for (int i = 0; i < width; i++) {
            // edge is 0 at both ends and reaches 1 a quarter of the width in: for width 100, i =
            // 10 gives alpha 57 and i >= 25 gives the full 0x90.
            float edge = Math.min(i, width - 1 - i) / (width * 0.25f);
            int a = (int) (0x90 * Math.min(1f, edge));
            g.fill(x + i, y, x + i + 1, y + 1, (a << 24) | 0x8C6E3A);
        }
    }

    private static int darker(int argb) {
        // Halves each channel and forces full alpha: 0x8C6E3A becomes 0x46371D.
        int r = ((argb >> 16) & 0xFF) / 2, g = ((argb >> 8) & 0xFF) / 2, b = (argb & 0xFF) / 2;
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int lighter(int rgb) {
        // Adds 50 per channel, capped at 255, and returns RGB without alpha: 0x7CE07C becomes
        // 0xAEFFAE.
        int r = Math.min(255, ((rgb >> 16) & 0xFF) + 50), g = Math.min(255, ((rgb >> 8) & 0xFF) + 50), b = Math.min(255, (rgb & 0xFF) + 50);
        return (r << 16) | (g << 8) | b;
    }
}
