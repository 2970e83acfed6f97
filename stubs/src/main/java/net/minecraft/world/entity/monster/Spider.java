// Stand-in for Minecraft's Spider (host not available here): a fast 16-health melee monster.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Spider extends Monster {
    public Spider(EntityType<? extends Spider> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 16.0).add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        // No string is dropped, unlike Minecraft, whose spiders drop up to two whoever kills them.
        if (recentlyHit) dropRandom(new ItemStack(Items.SPIDER_EYE), 0, 1);
    }
}
