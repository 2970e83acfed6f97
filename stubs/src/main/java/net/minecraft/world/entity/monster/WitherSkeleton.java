// Stand-in for Minecraft's WitherSkeleton (host not available here): a fire-immune sword skeleton (4 attack damage, stone sword at spawn).
package net.minecraft.world.entity.monster;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Hits here inflict no Wither effect and drops include no coal, unlike Minecraft's wither
 * skeletons.
 */
public class WitherSkeleton extends AbstractSkeleton {
    public WitherSkeleton(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractSkeleton.createAttributes().add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
    }

    @Override
    protected double getChaseSpeedModifier() {
        return 1.2;
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        dropRandom(new ItemStack(Items.BONE), 0, 2);
        if (recentlyHit && random.nextFloat() < 0.025F) spawnAtLocation(new ItemStack(Items.WITHER_SKELETON_SKULL));
    }
}
