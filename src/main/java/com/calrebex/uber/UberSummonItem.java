/*
 * Server-side use hands the player to Dungeons.startUber and fails the interaction when it returns
 * false. The client side never calls it and always reports success, leaving the real outcome to
 * the server. The hover text is four fixed translated lines.
 */
package com.calrebex.uber;

import com.calrebex.Text;
import com.calrebex.dungeon.Dungeons;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Starts the <b>Uber dungeon</b> for the player who uses it. One item is consumed only when the
 * start succeeds.
 */
public class UberSummonItem extends Item {
    public UberSummonItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a ServerPlayer can start the dungeon, so the stack is never consumed on the client.
        if (player instanceof ServerPlayer sp) {
            if (!Dungeons.startUber(sp)) return InteractionResultHolder.fail(stack);
            stack.consume(1, player); // consume only after a successful start
        }
        // Reached on the client, or on the server after a successful start.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A purple heading, two gray body lines and a gold closing line.
        tooltip.add(Text.tr("tooltip.uber.1").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Text.tr("tooltip.uber.2").withStyle(ChatFormatting.GRAY));
        tooltip.add(Text.tr("tooltip.uber.3").withStyle(ChatFormatting.GRAY));
        tooltip.add(Text.tr("tooltip.uber.4").withStyle(ChatFormatting.GOLD));
    }
}
