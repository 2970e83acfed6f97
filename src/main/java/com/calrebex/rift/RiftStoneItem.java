/*
 * Item that starts a rift when used on the server, passing Rifts.start the stone's tier and the
 * affixes that RiftAffix.of reads back from its custom data. It consumes one stone only after that
 * start succeeds. Its name and tooltip are built from the same tier and affix data, so what the
 * player reads matches the rift the stone would start.
 */
package com.calrebex.rift;

import com.calrebex.Text;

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

/** Using this starts a rift of the stone's tier and affixes, consuming the stone. */
public class RiftStoneItem extends Item {
    public RiftStoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server starts the rift. The client skips to sidedSuccess, which reports success
        // there without starting anything.
        if (player instanceof ServerPlayer serverPlayer) {
            // A false return from Rifts.start fails the use and leaves the stone untouched, so a
            // refused start costs nothing.
            if (!Rifts.start(serverPlayer, Rifts.tier(stack), RiftAffix.of(stack))) {
                return InteractionResultHolder.fail(stack);
            }
            // Consuming only after a successful start keeps a failed start from eating the stone.
            stack.consume(1, player);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public Component getName(ItemStack stack) {
        // The tier's Roman numeral from Rifts.roman is appended after a space to the translated
        // base name.
        return Component.translatable(getDescriptionId(stack))
                .append(" " + Rifts.roman(Rifts.tier(stack)));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines,
                                TooltipFlag flag) {
        int tier = Rifts.tier(stack);
        lines.add(Text.tr("stone.tooltip.use").withStyle(ChatFormatting.LIGHT_PURPLE));
        // The goal count is Rifts.WAVES rather than read from the stone.
        lines.add(Text.tr("stone.tooltip.goal", Rifts.WAVES).withStyle(ChatFormatting.GRAY));
        lines.add(Text.tr("stone.tooltip.rewards").withStyle(ChatFormatting.GRAY));
        // Tier 1 stones get no tier line. The extra argument is tier - 1, so a tier 3 stone passes
        // 2.
        if (tier > 1) {
            lines.add(Text.tr("stone.tooltip.tier", Rifts.roman(tier), tier - 1)
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
        List<RiftAffix> affixes = RiftAffix.of(stack);
        for (RiftAffix affix : affixes) lines.add(affix.warning());
        // The reward line follows the warnings only when an affix is present. Two affixes give
        // round(2 × 0.25 × 100) = 50 in rewardLine.
        if (!affixes.isEmpty()) lines.add(RiftAffix.rewardLine(affixes.size()));
        // At Rifts.MAX_TIER there is no next tier to name, so the hint is left out.
        if (tier < Rifts.MAX_TIER) {
            lines.add(Text.tr("stone.tooltip.next", Rifts.roman(tier + 1))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
