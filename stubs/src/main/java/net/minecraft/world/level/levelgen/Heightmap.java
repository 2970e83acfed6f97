// Stand-in for Minecraft's Heightmap (host not available here): the kinds of column top the level can report.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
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
