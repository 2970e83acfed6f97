// Stand-in for Minecraft's CreativeModeInventoryScreen (host not available here): the creative inventory; never opened by the stand-in (survival only).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    private CreativeModeInventoryScreen(AbstractContainerMenu menu, Inventory playerInventory) {
        super(menu, playerInventory, Component.empty());
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
