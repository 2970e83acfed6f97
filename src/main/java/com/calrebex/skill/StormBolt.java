package com.calrebex.skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Purely visual lightning-storm bolt: 8 ticks of fading light, then gone.
 *
 * <p>The server discards it after SERVER_LIFETIME ticks, two ticks after the render lifetime ends.
 */
public class StormBolt extends Entity {

    /** Render lifetime, in ticks. */
    public static final int LIFETIME = 8;
    /** Server discard tick — render lifetime plus 2 ticks. */
    private static final int SERVER_LIFETIME = LIFETIME + 2;

    public StormBolt(EntityType<? extends StormBolt> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Seed derived from the UUID, so every client computes the same shape. */
    public long seed() {
        // XOR folds both halves of the UUID, so the seed depends on all of it.
        return getUUID().getMostSignificantBits() ^ getUUID().getLeastSignificantBits();
    }

    @Override
    public void tick() {
        // Only the server discards the bolt. Clients stop drawing at LIFETIME regardless, so the
        // extra ticks are never visible.
        if (!level().isClientSide() && tickCount >= SERVER_LIFETIME) discard();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // Squared comparison against 160 blocks avoids a square root.
        return distanceSqr < 160.0 * 160.0;
    }

    /**
     * No synced or saved fields: shape and flicker come only from the UUID and tickCount.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
