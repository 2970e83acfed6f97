// Stand-in for Minecraft's AbstractSkeleton (host not available here): skeleton stats, a bow at spawn, bone and arrow loot.
package net.minecraft.world.entity.monster;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractSkeleton extends Monster {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData data) {
        data = super.finalizeSpawn(level, difficulty, spawnType, data);
        // The game also enchants this gear and resets the attack goal to ranged or melee,
        // depending on the held weapon.
        populateDefaultEquipmentSlots(getRandom(), difficulty);
        setCanPickUpLoot(getRandom().nextFloat() < 0.55F * difficulty.getSpecialMultiplier());
        return data;
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        super.populateDefaultEquipmentSlots(random, difficulty);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        // Fixed drops stand in for the game's per-type loot tables, which scale with looting and
        // give strays and bogged tipped arrows.
        dropRandom(new ItemStack(Items.BONE), 0, 2);
        dropRandom(new ItemStack(Items.ARROW), 0, 2);
    }
}
