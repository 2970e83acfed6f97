// Stand-in for Minecraft's EnchantmentEffectComponents (host not available here): the effect kinds an enchantment can carry.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;

public final class EnchantmentEffectComponents {
    /** Curse of binding: the armor cannot be taken off. Carried by no enchantment in the stand-in. */
    public static final DataComponentType<Boolean> PREVENT_ARMOR_CHANGE =
            new DataComponentType<>(ResourceLocation.withDefaultNamespace("prevent_armor_change"), null);

    private EnchantmentEffectComponents() {}
}
