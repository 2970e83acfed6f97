// Stand-in for Minecraft's ChestBlock (host not available here): a block carrying a 27-slot ChestBlockEntity; a right click opens it.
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

    /** Opens the chest's 27 slots (on the server; the client only swings). */
    @Override
    public net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level,
            BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        if (level.isClientSide()) return net.minecraft.world.InteractionResult.SUCCESS;
        if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                    (id, inventory, owner) -> net.minecraft.world.inventory.ChestMenu.threeRows(id, inventory, chest),
                    net.minecraft.network.chat.Component.translatable("container.chest")));
        }
        return net.minecraft.world.InteractionResult.CONSUME;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
