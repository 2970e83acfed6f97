// Stand-in for NeoForge's LivingDamageEvent (host not available here): Pre lets the damage after armor change; Post reports what was taken.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    /** Posted after armor and absorption, before health is reduced. */
    public static class Pre extends LivingDamageEvent {
        private final DamageContainer container;

        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.container = container;
        }

        public DamageContainer getContainer() {
            return container;
        }

        public DamageSource getSource() {
            return container.getSource();
        }

        public float getOriginalDamage() {
            return container.getOriginalDamage();
        }

        public float getNewDamage() {
            return container.getNewDamage();
        }

        public void setNewDamage(float damage) {
            container.setNewDamage(damage);
        }
    }

    /** Posted after health was reduced; a snapshot of the hit. */
    public static class Post extends LivingDamageEvent {
        /**
         * Only the total blocked damage is kept, whereas NeoForge's Post also reports shield
         * damage, invulnerability ticks and each reduction type.
         */
        private final DamageSource source;
        private final float originalDamage;
        private final float newDamage;
        private final float blockedDamage;

        public Post(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.source = container.getSource();
            this.originalDamage = container.getOriginalDamage();
            this.newDamage = container.getNewDamage();
            this.blockedDamage = container.getBlockedDamage();
        }

        public DamageSource getSource() {
            return source;
        }

        public float getOriginalDamage() {
            return originalDamage;
        }

        public float getNewDamage() {
            return newDamage;
        }

        public float getBlockedDamage() {
            return blockedDamage;
        }
    }
}
