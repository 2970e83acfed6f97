// Stand-in for Minecraft's ItemEnchantments (host not available here): the enchantments on a stack, enchantment id -> level.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of(), true);

    private final Map<ResourceLocation, Integer> levels;
    private final boolean showInTooltip;

    /**
     * Levels are not checked, whereas the game's ItemEnchantments throws for one below 0 or above
     * 255; keys are plain ids, not enchantment holders.
     */
    public ItemEnchantments(Map<ResourceLocation, Integer> levels, boolean showInTooltip) {
        this.levels = Map.copyOf(levels);
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(ResourceLocation enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public Set<ResourceLocation> keySet() {
        return levels.keySet();
    }

    public Map<ResourceLocation, Integer> levels() {
        return levels;
    }

    public int size() {
        return levels.size();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    public boolean showInTooltip() {
        return showInTooltip;
    }

    public ItemEnchantments withLevel(ResourceLocation enchantment, int level) {
        Map<ResourceLocation, Integer> copy = new LinkedHashMap<>(levels);
        if (level <= 0) copy.remove(enchantment);
        else copy.put(enchantment, level);
        return new ItemEnchantments(copy, showInTooltip);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels) && showInTooltip == other.showInTooltip;
    }

    @Override
    public int hashCode() {
        return levels.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }
}
