/*
 * Key item that starts a dungeon. On the server, use passes the stack's tier and affixes to
 * Dungeons.start; if the start fails the key is kept, and if it succeeds one key is consumed. The
 * name and tooltip both read the tier and affixes from the same stack.
 */
package com.calrebex.dungeon;

import com.calrebex.Text;
import com.calrebex.rift.RiftAffix;
import com.calrebex.rift.Rifts;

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

/** Using the key starts a dungeon at the key's tier with its affixes, consuming one key if the start succeeds. */
public class DungeonKeyItem extends Item {
    public DungeonKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client nothing starts, and the result falls through to sidedSuccess.
        if (player instanceof ServerPlayer sp) {
            // A refused start returns fail before consume, so the key is not spent.
            if (!Dungeons.start(sp, Dungeons.tier(stack), RiftAffix.of(stack))) return InteractionResultHolder.fail(stack);
            stack.consume(1, player);
        }
        // sidedSuccess gives success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public Component getName(ItemStack stack) {
        // Appends a space and Rifts.roman of the tier to the translated name.
        return Component.translatable(getDescriptionId(stack)).append(" " + Rifts.roman(Dungeons.tier(stack)));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int tier = Dungeons.tier(stack);
        tooltip.add(Text.tr("key.tooltip.use").withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Text.tr("tooltip.party").withStyle(ChatFormatting.GRAY));
        tooltip.add(Text.tr("key.tooltip.goal").withStyle(ChatFormatting.GRAY));
        tooltip.add(Text.tr("key.tooltip.themes").withStyle(ChatFormatting.GRAY));
        tooltip.add(Text.tr("key.tooltip.lives", Dungeon.LIVES).withStyle(ChatFormatting.GRAY));
        // Shown only above tier 1, with tier - 1 as the second argument: tier 4 passes roman(4)
        // and 3.
        if (tier > 1) tooltip.add(Text.tr("key.tooltip.tier", Rifts.roman(tier), tier - 1).withStyle(ChatFormatting.RED));
        List<RiftAffix> affixes = RiftAffix.of(stack);
        // One warning per affix, followed by a single reward line sized by the affix count, added
        // only when there is at least one affix.
        for (RiftAffix affix : affixes) tooltip.add(affix.warning());
        if (!affixes.isEmpty()) tooltip.add(RiftAffix.rewardLine(affixes.size()));
        // The hint about the next tier is left out once the key is at Dungeons.MAX_TIER.
        if (tier < Dungeons.MAX_TIER) tooltip.add(Text.tr("key.tooltip.next", Rifts.roman(tier + 1)).withStyle(ChatFormatting.DARK_GRAY));
    }
}
