// Stand-in for Minecraft's MobEffectInstance (host not available here): an effect with amplifier, remaining duration and flags.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one applied effect with an amplifier clamped to 0–255, a duration that tick() counts down
 * and three display flags. Unlike the game's class it keeps no hidden weaker effect, so a stronger
 * update() simply replaces the amplifier and duration.
 */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public boolean is(Holder<MobEffect> other) {
        return effect.is(other);
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    /** Merges another instance of the same effect: a stronger one wins, an equal one extends the duration. */
    public boolean update(MobEffectInstance other) {
        if (!effect.is(other.effect)) return false;
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterDurationThan(other)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /** One tick: the effect's work when due, then the duration counts down; false when it has ended. */
    public boolean tick(LivingEntity entity, Runnable onUpdate) {
        // The onUpdate callback is never run here; the game runs it when a hidden effect takes
        // over at the end of the duration.
        if (duration == 0) return false;
        if (effect.value().shouldApplyEffectTickThisTick(isInfiniteDuration() ? 0 : duration, amplifier)
                && !effect.value().applyEffectTick(entity, amplifier)) {
            return false;
        }
        if (!isInfiniteDuration()) duration--;
        return duration != 0;
    }

    public void onEffectStarted(LivingEntity entity) {
        effect.value().onEffectStarted(entity, amplifier);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", effect.getRegisteredName());
        tag.putInt("amplifier", amplifier);
        tag.putInt("duration", duration);
        tag.putBoolean("ambient", ambient);
        tag.putBoolean("show_particles", visible);
        tag.putBoolean("show_icon", showIcon);
        return tag;
    }

    @Nullable
    public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null) return null;
        return BuiltInRegistries.MOB_EFFECT.getHolder(id).map(h -> new MobEffectInstance(h, tag.getInt("duration"),
                tag.getInt("amplifier"), tag.getBoolean("ambient"), tag.getBoolean("show_particles"), tag.getBoolean("show_icon")))
                .orElse(null);
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // Sorts by amplifier, highest first; the game orders instances by ambient flag, duration
        // and colour instead.
        return Integer.compare(other.amplifier, amplifier);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobEffectInstance other && duration == other.duration && amplifier == other.amplifier
                && ambient == other.ambient && effect.equals(other.effect);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * effect.hashCode() + duration) + amplifier;
    }

    @Override
    public String toString() {
        return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
