// Stand-in for Minecraft's BlockItem (host not available here): an item that places its block against the clicked face; NeoForge's EntityPlaceEvent can undo the placement.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** Places the block in the clicked block when that is air, else next to it on the clicked face. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockState against = level.getBlockState(context.getClickedPos());
        BlockPos pos = against.isAir() ? context.getClickedPos() : context.getClickedPos().relative(context.getClickedFace());
        BlockState old = level.getBlockState(pos);
        if (!old.isAir() || level.isOutsideBuildHeight(pos)) return InteractionResult.FAIL;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        BlockState state = block.defaultBlockState();
        if (!level.setBlock(pos, state, Block.UPDATE_ALL)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        // NeoForge places first and posts the event for the new block; a cancel puts the old one back.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, against, player)).isCanceled()) {
            level.setBlock(pos, old, Block.UPDATE_ALL);
            return InteractionResult.FAIL;
        }
        context.getItemInHand().consume(1, player);
        return InteractionResult.CONSUME;
    }
}
