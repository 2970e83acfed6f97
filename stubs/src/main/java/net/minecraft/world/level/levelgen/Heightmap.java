// Stand-in for Minecraft's Heightmap (host not available here): the kinds of column top the level can report.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || s.liquid()),
        MOTION_BLOCKING_NO_LEAVES(s -> s.blocksMotion() || s.liquid());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        /** Whether a block of this state counts as the column top. */
        public Predicate<BlockState> isOpaque() {
            return opaque;
        }
    }
}
