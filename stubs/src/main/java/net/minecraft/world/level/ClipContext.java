// Stand-in for Minecraft's ClipContext (host not available here): a ray from one point to another and which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    @Nullable
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    @Nullable
    public Entity getEntity() { return entity; }

    /** Whether the ray stops at this block state. */
    public boolean stopsAt(BlockState state) {
        if (state.liquid()) {
            return fluid != Fluid.NONE;
        }
        return switch (block) {
            case COLLIDER, FALLDAMAGE_RESETTING -> state.hasCollision();
            case OUTLINE, VISUAL -> !state.isAir();
        };
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, ANY
    }
}
