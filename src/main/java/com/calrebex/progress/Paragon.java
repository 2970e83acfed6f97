/*
 * Lists the paragon stats a player can raise, each capped at its own highest rank, with
 * translation keys built from the lowercased constant name, and the experience curve for paragon
 * levels.
 */
package com.calrebex.progress;

import com.calrebex.Text;

import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;

/** Paragon stats, each with its highest rank. */
public enum Paragon {
    DAMAGE(200),
    HEALTH(200),
    MANA(100),
    SPEED(60),
    TOUGHNESS(100),
    LIFESTEAL(50),
    COOLDOWN(100),
    WISDOM(100);

    public final int maxRank;

    Paragon(int maxRank) {
        this.maxRank = maxRank;
    }

    public MutableComponent displayName() {
        return Text.tr("paragon." + name().toLowerCase(java.util.Locale.ROOT) + ".name");
    }

    public MutableComponent description() {
        return Text.tr("paragon." + name().toLowerCase(java.util.Locale.ROOT) + ".desc");
    }

    /** Paragon levels grow like character levels: ever longer, never impossible. */
    public static int xpForNextLevel(int paragonLevel) {
        // Linear growth: level 1 needs 3,160 and level 10 needs 3,700.
        return 3_100 + 60 * paragonLevel;
    }

    public static Paragon byId(int id) {
        Paragon[] values = values();
        // An out-of-range id falls back to DAMAGE rather than failing.
        return id >= 0 && id < values.length ? values[id] : DAMAGE;
    }
}
