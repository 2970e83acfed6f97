// Stand-in for Minecraft's Explosion (host not available here): collects the blocks and entities in reach, posts ExplosionEvent.Detonate, hurts and pushes entities, breaks the blocks left in the list.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.jetbrains.annotations.Nullable;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    @Nullable
    private final DamageSource damageSource;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, double x, double y,
            double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public Vec3 center() { return new Vec3(x, y, z); }

    public float radius() { return radius; }

    public DamageSource getDamageSource() {
        return damageSource != null ? damageSource : level.damageSources().explosion(source, source);
    }

    /** Blocks the explosion will break; listeners may remove entries. */
    public List<BlockPos> getToBlow() { return toBlow; }

    /** Gathers blocks and entities, posts ExplosionEvent.Detonate, then hurts and pushes the entities. */
    public void explode() {
        // Blocks are picked by distance from the centre alone, so blast resistance never spares
        // one; vanilla casts rays outward whose strength blocks use up. TRIGGER_BLOCK also lands
        // here, so those blocks are broken as well.
        if (blockInteraction != BlockInteraction.KEEP) {
            int r = (int) Math.ceil(radius);
            BlockPos c = BlockPos.containing(x, y, z);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos pos = c.offset(dx, dy, dz);
                        if (Vec3.atCenterOf(pos).distanceTo(center()) <= radius
                                && !level.getBlockState(pos).isAir() && !level.getBlockState(pos).liquid()) {
                            toBlow.add(pos);
                        }
                    }
                }
            }
        }
        double diameter = radius * 2.0;
        AABB box = new AABB(x - diameter - 1, y - diameter - 1, z - diameter - 1,
                x + diameter + 1, y + diameter + 1, z + diameter + 1);
        List<Entity> entities = new ArrayList<>(level.getEntities(source, box, e -> true));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        Vec3 center = center();
        // Every entity in the box is hurt and pushed. Vanilla skips entities that ignore
        // explosions and scales the push by the entity's explosion knockback resistance.
        for (Entity entity : entities) {
            double dist = Math.sqrt(entity.distanceToSqr(center)) / diameter;
            if (dist > 1.0) {
                continue;
            }
            double dx = entity.getX() - x;
            double dy = entity.getEyeY() - y;
            double dz = entity.getZ() - z;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len == 0.0) {
                continue;
            }
            double impact = (1.0 - dist) * seenPercent(center, entity);
            float damage = (float) ((int) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0));
            entity.hurt(getDamageSource(), damage);
            Vec3 push = new Vec3(dx / len * impact, dy / len * impact, dz / len * impact);
            entity.setDeltaMovement(entity.getDeltaMovement().add(push));
        }
    }

    /** Share of sample points of the entity's box that see the centre without a block in between. */
    public static float seenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        int seen = 0;
        int total = 0;
        for (int i = 0; i <= 2; i++) {
            for (int j = 0; j <= 2; j++) {
                for (int k = 0; k <= 2; k++) {
                    Vec3 p = new Vec3(box.minX + box.getXsize() * i / 2.0, box.minY + box.getYsize() * j / 2.0,
                            box.minZ + box.getZsize() * k / 2.0);
                    ClipContext ray = new ClipContext(p, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
                    if (entity.level().clip(ray).getType() == HitResult.Type.MISS) {
                        seen++;
                    }
                    total++;
                }
            }
        }
        return (float) seen / total;
    }

    /** Breaks the blocks still in the list. */
    public void finalizeExplosion(boolean spawnParticles) {
        // Only sets air, ignoring spawnParticles and fire: no drops, sound, particles or fire
        // placement as vanilla does.
        for (BlockPos pos : toBlow) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
        }
    }

    public enum BlockInteraction {
        KEEP, DESTROY, TRIGGER_BLOCK
    }
}
