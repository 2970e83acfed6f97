// Stand-in for Minecraft's CraftingTableBlock (host not available here): a right click opens the crafting menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class CraftingTableBlock extends Block {
    public CraftingTableBlock() {
        super(false, true, true, false);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // Unlike vanilla, which also awards the player the crafting-table interaction stat here,
        // this stub only opens the menu.
        player.openMenu(new SimpleMenuProvider((id, inventory, owner) ->
                new CraftingMenu(id, inventory, ContainerLevelAccess.create(level, pos)),
                Component.translatable("container.crafting")));
        return InteractionResult.CONSUME;
    }
}
