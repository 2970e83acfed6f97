/*
 * Item whose use passes the reading player to TownPortal.use on the server and spends one scroll
 * only when that call returns true.
 */
package com.calrebex.portal;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Reading the scroll recalls home or snaps back; only a recall uses one up. */
public class TownPortalItem extends Item {
    public TownPortalItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The instanceof check keeps TownPortal.use on the server side, so on a client the stack
        // is never touched.
        if (player instanceof ServerPlayer serverPlayer && TownPortal.use(serverPlayer)) {
            stack.consume(1, player);
        }
        // sidedSuccess reports success on either side, whether or not a scroll was spent.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
