// Stand-in for Minecraft's ItemLike (host not available here): anything that names an item (items, and blocks through their item).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
