/*
 * Sorts a stack into one of five families by checking its item class in a fixed order: armor,
 * shield, projectile weapon, then jewelry.
 */
package com.calrebex.loot;

import com.calrebex.jewelry.Jewelry;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;

/** What family of item a stack is. */
public enum ItemKind {
    MELEE, RANGED, ARMOR, SHIELD, JEWELRY;

    public static ItemKind of(ItemStack stack) {
        if (stack.getItem() instanceof ArmorItem) {
            return ARMOR;
        }
        if (stack.getItem() instanceof ShieldItem) {
            return SHIELD;
        }
        if (stack.getItem() instanceof ProjectileWeaponItem) {
            return RANGED;
        }
        // Any other item, even one that is not a weapon, counts as MELEE.
        return Jewelry.isJewelry(stack) ? JEWELRY : MELEE;
    }
}
