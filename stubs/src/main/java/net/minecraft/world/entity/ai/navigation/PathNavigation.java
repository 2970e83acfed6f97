// Stand-in for Minecraft's PathNavigation (host not available here): a straight walk toward an entity or a spot, one step per tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class PathNavigation {
    protected final Mob mob;
    @Nullable
    private Entity targetEntity;
    @Nullable
    private Vec3 targetPos;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity entity, double speed) {
        targetEntity = entity;
        targetPos = null;
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        targetPos = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public void stop() {
        targetEntity = null;
        targetPos = null;
    }

    public boolean isDone() {
        return targetEntity == null && targetPos == null;
    }

    /** One step toward the goal; done within a block of it (or when the followed entity is gone). */
    public void tick() {
        Vec3 goal;
        if (targetEntity != null) {
            if (targetEntity.isRemoved() || targetEntity.level() != mob.level()) {
                stop();
                return;
            }
            goal = targetEntity.position();
        } else if (targetPos != null) {
            goal = targetPos;
        } else {
            return;
        }
        if (mob.position().distanceToSqr(goal) < 1.0) {
            stop();
            return;
        }
        mob.stepToward(goal, speedModifier);
    }
}
