/*
 * Item that places a training dummy on the server, at the block next to the clicked face. It needs
 * that block and the one above to be air, hands placement to TrainingDummy.spawn, and consumes one
 * item only when the spawn succeeds.
 */
package com.calrebex.dummy;

import com.calrebex.Text;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;

/** Places a training dummy against the clicked face when both blocks there are free. */
public class TrainingDummyItem extends Item {
    public TrainingDummyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client reports success without placing anything; the real spawn happens on the
        // server.
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Player player = context.getPlayer();
        /** It faces the one setting it up. */
        float yaw = player != null ? player.getYRot() + 180F : 0F;
        // Two free blocks are needed to fit the husk's height; if either is occupied the use fails
        // and the item is kept.
        if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) return InteractionResult.FAIL;
        if (TrainingDummy.spawn(level, Vec3.atBottomCenterOf(pos), yaw) == null) return InteractionResult.FAIL;
        // Through ItemStack.consume, players with infinite materials keep their stack.
        context.getItemInHand().consume(1, player);
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Three tooltip lines, with the last one dimmer.
        tooltip.add(Text.tr("tooltip.dummy.1").withStyle(ChatFormatting.GRAY));
        tooltip.add(Text.tr("tooltip.dummy.2").withStyle(ChatFormatting.GRAY));
        tooltip.add(Text.tr("tooltip.dummy.3").withStyle(ChatFormatting.DARK_GRAY));
    }
}
