// Stand-in for Minecraft's CrossbowItem (host not available here): a ranged weapon kind (loading and firing are not needed by the mod).
package net.minecraft.world.item;

import java.util.function.Predicate;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return ARROW_OR_FIREWORK;
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() {
        return ARROW_ONLY;
    }

    @Override
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity entity) {
        return 25;
    }
}
