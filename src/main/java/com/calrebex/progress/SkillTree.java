package com.calrebex.progress;

import java.util.List;
import java.util.function.ToIntFunction;

/**
 * The 4-row skill tree of one class. Every skill and passive opens in a row;
 * a row opens once enough points have been spent in the class's tree.
 */
public final class SkillTree {
    public static final int ROWS = 4;
    public static final int SLOTS = 4;
    /** Cumulative class points required to open each row. */
    private static final int[] ROW_POINTS = {0, 4, 10, 20};

    private SkillTree() {
    }

    public static List<Upgrade> row(PlayerClass playerClass, int row) {
        // Results keep enum declaration order; a row with no upgrades gives an empty list.
        return java.util.Arrays.stream(Upgrade.values())
                .filter(upgrade -> upgrade.playerClass == playerClass && upgrade.row == row)
                .toList();
    }

    /**
     * Highest row used plus one, or 0 for a class with no upgrades.
     */
    public static int rows(PlayerClass playerClass) {
        int rows = 0;

        for (Upgrade upgrade : Upgrade.values()) {
            if (upgrade.playerClass == playerClass) {
                rows = Math.max(rows, upgrade.row + 1);
            }
        }

        return rows;
    }

    public static int pointsForRow(int row) {
        // The row must be 0 to 3 or the array lookup throws. Row 0 costs 0, so it is open from the
        // start.
        return ROW_POINTS[row];
    }

    /** Points a player has sunk into {@code playerClass}'s own tree. Shared stats don't count. */
    public static int spent(PlayerClass playerClass, ToIntFunction<Upgrade> rank) {
        // Points in any row count, so 4 ranks in row 0 alone open row 1.
        int spent = 0;

        for (Upgrade upgrade : Upgrade.values()) {
            if (upgrade.playerClass == playerClass) {
                spent += rank.applyAsInt(upgrade);
            }
        }

        return spent;
    }

    public static boolean isRowOpen(PlayerClass playerClass, int row, ToIntFunction<Upgrade> rank) {
        return spent(playerClass, rank) >= ROW_POINTS[row];
    }

    /**
     * Whether a point may be raised. Shared stats are always open.
     */
    public static boolean canRaise(PlayerClass playerClass, Upgrade upgrade, ToIntFunction<Upgrade> rank) {
        // This is checked first, so a maxed shared stat is refused too.
        if (rank.applyAsInt(upgrade) >= upgrade.maxRank()) {
            return false;
        }

        if (upgrade.playerClass == null) {
            return true;
        }

        // Another class's upgrades can never be raised, whatever the points.
        return upgrade.playerClass == playerClass && isRowOpen(playerClass, upgrade.row, rank);
    }
}
