// Stand-in for Minecraft's Wolf (host not available here): a tamable wolf; tame ones have 40 health, fight for and follow their owner.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0);
    }

    @Override
    protected void registerGoals() {
        // The game's wolf registers many more goals, such as sitting, melee attack and owner
        // defence. Here retaliation is the only goal, and the owner logic is in serverAiStep.
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    @Override
    protected void applyTamingSideEffects() {
        AttributeInstance maxHealth = getAttribute(Attributes.MAX_HEALTH);
        if (isTame()) {
            maxHealth.setBaseValue(40.0);
            setHealth(40.0F);
        } else {
            maxHealth.setBaseValue(8.0);
        }
    }

    /** Tame wolves take up their owner's fights and keep close to the owner. */
    @Override
    protected void serverAiStep() {
        LivingEntity owner = isTame() ? getOwner() : null;
        if (owner != null && owner.level() == level() && getTarget() == null) {
            LivingEntity foe = owner.getLastHurtByMob();
            if (foe == null || !foe.isAlive() || !canAttack(foe)) foe = owner.getLastHurtMob();
            if (foe != null && foe.isAlive() && foe != this && canAttack(foe) && !(foe instanceof TamableAnimal pet && pet.isOwnedBy(owner))) {
                setTarget(foe);
            }
        }
        super.serverAiStep();
        if (owner != null && owner.level() == level() && getTarget() == null) {
            double distance = distanceTo(owner);
            if (distance >= 12.0) {
                // The game looks for a free spot a few blocks around the owner. This stub puts the
                // wolf on the owner's exact position.
                teleportTo(owner.getX(), owner.getY(), owner.getZ());
                getNavigation().stop();
            } else if (distance > 10.0) {
                getNavigation().moveTo(owner, 1.0);
            }
        }
    }
}
