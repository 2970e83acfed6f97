// Stand-in for Minecraft's Stats (host not available here): the statistic types the mod names.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("minecraft:picked_up");

    private Stats() {
    }
}
