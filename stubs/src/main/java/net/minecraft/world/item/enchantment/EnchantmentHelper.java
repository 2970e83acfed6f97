// Stand-in for Minecraft's EnchantmentHelper (host not available here): queries over a stack's enchantments.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    /** The binding curse is the one enchantment whose effect (PREVENT_ARMOR_CHANGE) the stand-in knows. */
    private static final ResourceLocation BINDING_CURSE = ResourceLocation.withDefaultNamespace("binding_curse");

    private EnchantmentHelper() {}

    /** Whether any enchantment on the stack carries the given effect component. */
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (effect == EnchantmentEffectComponents.PREVENT_ARMOR_CHANGE) {
            return enchantments.getLevel(BINDING_CURSE) > 0;
        }
        return false;
    }
}
