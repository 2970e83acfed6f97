// Stand-in for NeoForge's LivingConversionEvent (host not available here): a mob turning into another (zombie villager...); Pre can be cancelled.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingConversionEvent extends LivingEvent {
    protected LivingConversionEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Pre extends LivingConversionEvent implements ICancellableEvent {
        /**
         * The outcome is stored but has no getter, unlike NeoForge, whose Pre offers getOutcome()
         * and setConversionTimer().
         */
        private final EntityType<? extends LivingEntity> outcome;

        public Pre(LivingEntity entity, EntityType<? extends LivingEntity> outcome) {
            super(entity);
            this.outcome = outcome;
        }
    }

    public static class Post extends LivingConversionEvent {
        private final LivingEntity outcome;

        public Post(LivingEntity entity, LivingEntity outcome) {
            super(entity);
            this.outcome = outcome;
        }
    }
}
