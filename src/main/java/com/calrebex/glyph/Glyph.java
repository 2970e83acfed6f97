package com.calrebex.glyph;

import com.calrebex.Text;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;

/** A glyph that can be socketed for its effect. Every glyph has its own bonus per level. */
public enum Glyph {
    WRATH(0.75, ChatFormatting.RED),
    FLAME(2.0, ChatFormatting.GOLD),
    DOMINION(1.5, ChatFormatting.DARK_PURPLE),
    LEGION(2.0, ChatFormatting.DARK_GREEN),
    FROST(2.0, ChatFormatting.AQUA),
    BULWARK(0.75, ChatFormatting.GRAY);

    /** The highest level whose bonus counts. */
    public static final int MAX_LEVEL = 20;

    private final double perLevel;

    /** The colour the glyph's name is shown in. */
    public final ChatFormatting color;

    Glyph(double perLevel, ChatFormatting color) {
        this.perLevel = perLevel;
        this.color = color;
    }

    /** The bonus this glyph gives at the level, as a fraction; levels past MAX_LEVEL add nothing. */
    public double bonus(int level) {
        // Example: WRATH at level 20 gives 0.75 * 20 / 100 = 0.15, and level 30 gives the same.
        // Levels below zero are not clamped.
        return perLevel * Math.min(level, MAX_LEVEL) / 100.0;
    }

    public MutableComponent displayName() {
        return Text.tr("glyph." + name().toLowerCase(Locale.ROOT) + ".name");
    }

    /** What the glyph does at this level, with the bonus as a percentage. */
    public MutableComponent describe(int level) {
        // Drops a trailing ".0", so 15.0 shows as "15" while 7.5 stays "7.5". With one decimal,
        // ".0" can only be the fraction.
        String percent = String.format(Locale.ROOT, "%.1f", bonus(level) * 100).replace(".0", "");
        return Text.tr("glyph." + name().toLowerCase(Locale.ROOT) + ".effect", percent);
    }

    /** How many sockets the player has at this paragon level: one at paragon 1, a second at 10, a
     *  third at 25 and the last at 50. */
    public static int slots(int paragonLevel) {
        // Paragon 0 or below gives no sockets.
        return paragonLevel >= 50 ? MAX_SLOTS : paragonLevel >= 25 ? 3 : paragonLevel >= 10 ? 2 : paragonLevel >= 1 ? 1 : 0;
    }

    /** How many sockets exist. */
    public static final int MAX_SLOTS = 4;

    public static Glyph byName(String name) {
        // Matches the exact, case-sensitive constant name and returns null for an unknown name
        // instead of throwing.
        for (Glyph glyph : values()) if (glyph.name().equals(name)) return glyph;
        return null;
    }
}
