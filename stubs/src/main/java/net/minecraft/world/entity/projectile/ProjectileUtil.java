// Stand-in for Minecraft's ProjectileUtil (host not available here): the nearest entity a line segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
            Predicate<Entity> filter) {
        return getEntityHitResult(level, shooter, from, to, searchBox, filter, 0.3F);
    }

    /** Among the entities in the box that pass the filter, the one whose box (grown by margin) the segment meets first. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
            Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 hitAt = null;
        for (Entity entity : level.getEntities(shooter, searchBox, filter)) {
            AABB box = entity.getBoundingBox().inflate(margin);
            if (box.contains(from)) {
                if (best > 0.0) {
                    best = 0.0;
                    hit = entity;
                    hitAt = from;
                }
                continue;
            }
            Optional<Vec3> clip = box.clip(from, to);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) {
                    best = d;
                    hit = entity;
                    hitAt = clip.get();
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitAt);
    }
}
