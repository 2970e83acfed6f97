package com.calrebex.glyph;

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

/** An item carrying a glyph. Its name and tooltip follow the glyph it carries. */
public class GlyphItem extends Item {
    public GlyphItem(Properties properties) {
        super(properties);
    }

    /** Named after the glyph it carries and its level. */
    @Override
    public Component getName(ItemStack stack) {
        Glyphs.Socketed glyph = Glyphs.of(stack);
        // A stack without glyph data keeps the item's own name.
        if (glyph == null) return super.getName(stack);
        return Text.tr("glyph.item_name", glyph.glyph().displayName(), glyph.level())
                .withStyle(glyph.glyph().color);
    }

    /** On the server, using it sockets the glyph and uses up the item; it fails if the glyph can't be
     *  socketed. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Socketing happens only on the server. The client just returns sidedSuccess without
        // checking.
        if (player instanceof ServerPlayer serverPlayer) {
            if (!Glyphs.socket(serverPlayer, stack)) return InteractionResultHolder.fail(stack);
            // The item is used up only after socketing succeeded. A failed socket leaves the stack
            // as it was.
            stack.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** What the glyph does, how to socket it and how it grows. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        Glyphs.Socketed glyph = Glyphs.of(stack);
        // Without glyph data no extra lines are added.
        if (glyph == null) return;
        lines.add(glyph.glyph().describe(glyph.level()).withStyle(ChatFormatting.BLUE));
        lines.add(Text.tr("glyph.how_to_socket").withStyle(ChatFormatting.GRAY));
        lines.add(Text.tr("glyph.how_it_grows").withStyle(ChatFormatting.DARK_GRAY));
    }
}
