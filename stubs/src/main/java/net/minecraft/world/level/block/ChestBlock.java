// Stand-in for Minecraft's ChestBlock (host not available here): a block carrying a 27-slot ChestBlockEntity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlock extends Block {
    public ChestBlock() {
        super(false, true, true, false);
    }

    @Override
    public boolean hasBlockEntity() { return true; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
