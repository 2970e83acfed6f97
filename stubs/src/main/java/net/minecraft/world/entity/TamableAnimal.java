// Stand-in for Minecraft's TamableAnimal (host not available here): an animal with a tame flag, an owner UUID and sitting orders.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;
    @Nullable
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
        if (applyTamingSideEffects) applyTamingSideEffects();
    }

    protected void applyTamingSideEffects() {
    }

    /**
     * Minecraft's tame() also fires the tame-animal advancement trigger for a server player; this
     * stub only sets the tame flag and the owner UUID.
     */
    public void tame(Player player) {
        setTame(true, true);
        setOwnerUUID(player.getUUID());
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerUUID = uuid;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        // This stub compares UUIDs, so it matches even when the owner is not loaded, while
        // Minecraft compares the entity with the resolved getOwner().
        return entity.getUUID().equals(ownerUUID);
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !isOwnedBy(target) && super.canAttack(target);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        if (isTame() && other instanceof LivingEntity living && (isOwnedBy(living)
                || other instanceof TamableAnimal pet && ownerUUID != null && ownerUUID.equals(pet.getOwnerUUID()))) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || orderedToSit;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            tame = true;
        }
        orderedToSit = tag.getBoolean("Sitting");
        inSittingPose = orderedToSit;
    }
}
