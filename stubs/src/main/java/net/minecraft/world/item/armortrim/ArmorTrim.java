// Stand-in for Minecraft's ArmorTrim (host not available here): an armor piece's trim material and pattern, by id.
package net.minecraft.world.item.armortrim;

import net.minecraft.resources.ResourceLocation;

public record ArmorTrim(ResourceLocation material, ResourceLocation pattern, boolean showInTooltip) {
    public ArmorTrim(ResourceLocation material, ResourceLocation pattern) {
        this(material, pattern, true);
    }
}
