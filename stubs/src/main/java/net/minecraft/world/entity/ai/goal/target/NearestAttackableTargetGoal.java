// Stand-in for Minecraft's NearestAttackableTargetGoal (host not available here): now and then picks the nearest matching entity in follow range as target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    @Nullable
    protected LivingEntity target;
    @Nullable
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee, mustReach);
        this.targetType = targetType;
        // In this stub reducedTickDelay returns its argument unchanged, so the default interval
        // stays 10 and canUse tries about one tick in ten. The game halves the value, rounding up,
        // to 5.
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected AABB getTargetSearchArea(double range) {
        return mob.getBoundingBox().inflate(range, 4.0, range);
    }

    protected void findTarget() {
        target = null;
        double best = Double.MAX_VALUE;
        for (T candidate : mob.level().getEntitiesOfClass(targetType, getTargetSearchArea(getFollowDistance()), e -> true)) {
            if (selector != null && !selector.test(candidate)) continue;
            if (!canAttack(candidate)) continue;
            double d = mob.distanceToSqr(candidate);
            if (d < best) {
                best = d;
                target = candidate;
            }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        super.start();
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }
}
