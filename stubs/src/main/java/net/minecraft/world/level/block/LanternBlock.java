// Stand-in for Minecraft's LanternBlock (host not available here): a lantern that stands or hangs.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BlockStateProperties.HANGING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public LanternBlock() {
        super(false, false, true, false);
        addProperty(HANGING, false);
        addProperty(WATERLOGGED, false);
    }
}
