// Stand-in for NeoForge's MobEffectEvent (host not available here): Applicable decides whether an effect may be added to an entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public abstract class MobEffectEvent extends LivingEvent {
    @Nullable
    protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, @Nullable MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    @Nullable
    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Posted before an effect is added; DO_NOT_APPLY rejects it, APPLY forces it, DEFAULT keeps the entity's own rule. */
    public static class Applicable extends MobEffectEvent {
        public enum Result {
            DEFAULT,
            DO_NOT_APPLY
        }

        @Nullable
        private final Entity source;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity entity, MobEffectInstance effect, @Nullable Entity source) {
            super(entity, effect);
            this.source = source;
        }

        @Override
        public MobEffectInstance getEffectInstance() {
            return super.getEffectInstance();
        }

        @Nullable
        public Entity getEffectSource() {
            return source;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }
    }
}
