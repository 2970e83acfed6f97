/*
 * Item for one gem type whose display name and tooltip take their tier from the stack through
 * Gems.tier. That method clamps the tier to 1 through Gem.MAX_TIER, so a stack without a tier tag
 * shows as tier 1.
 */
package com.calrebex.smithy;

import com.calrebex.Text;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A gem item. The gem type belongs to the item; the tier is stored on the stack.
 */
public class GemItem extends Item {

    private final Gem gem;

    public GemItem(Gem gem, Properties properties) {
        super(properties);
        this.gem = gem;
    }

    @Override
    public Component getName(ItemStack stack) {
        return gem.name(Gems.tier(stack)).withColor(gem.color);
    }

    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int tier = Gems.tier(stack);
        tooltip.add(gem.bonus(tier).withColor(gem.color));
        tooltip.add(Text.tr("gem.quality", tier, Gem.MAX_TIER).withStyle(ChatFormatting.GRAY));
        tooltip.add(Text.tr("gem.how_to_socket").withStyle(ChatFormatting.DARK_GRAY));
        // Only gems of tier 1 to 4 get the combining hint, since clamping caps every tier at 5.
        if (tier < Gem.MAX_TIER) {
            tooltip.add(Text.tr("gem.how_to_combine").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
