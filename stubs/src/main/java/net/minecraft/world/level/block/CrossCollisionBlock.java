// Stand-in for Minecraft's CrossCollisionBlock (host not available here): pane-like blocks with four side connections.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CrossCollisionBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public CrossCollisionBlock() {
        // Collision here is a plain flag that BlockState reports as a full cube, whereas vanilla
        // gives bars thin shapes that follow their connections.
        super(false, false, true, false);
        addProperty(NORTH, false);
        addProperty(EAST, false);
        addProperty(SOUTH, false);
        addProperty(WEST, false);
        addProperty(WATERLOGGED, false);
    }
}
