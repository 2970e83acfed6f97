package com.calrebex.bounty;

import com.calrebex.Text;

import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.RandomSource;

/** What a bounty asks of the adventurer. */
public enum BountyType {
    MONSTERS(40, 80),
    ELITES(4, 8),
    BOSSES(1, 1),
    RIFTS(1, 2);

    private final int minGoal;
    private final int maxGoal;

    BountyType(int minGoal, int maxGoal) {
        this.minGoal = minGoal;
        this.maxGoal = maxGoal;
    }

    /** A random goal between the type's minimum and maximum, inclusive. */
    int goal(RandomSource random) {
        // The bound is the size of the inclusive range, so BOSSES always gets 1. A maxGoal below
        // minGoal would give a bound of zero or less.
        return minGoal + random.nextInt(maxGoal - minGoal + 1);
    }

    /** The bounty as it reads in the panel, with a separate key for a goal of one. */
    public MutableComponent text(int goal) {
        String key = "bounty." + name().toLowerCase(Locale.ROOT);
        // A goal of 1 uses "bounty.bosses.one" with no argument. Other goals are passed as the
        // argument, as in "bounty.monsters".
        return goal == 1 ? Text.tr(key + ".one") : Text.tr(key, goal);
    }

    /** Falls back to MONSTERS for unknown names. */
    static BountyType byName(String name) {
        for (BountyType type : values()) if (type.name().equals(name)) return type;
        return MONSTERS;
    }
}
