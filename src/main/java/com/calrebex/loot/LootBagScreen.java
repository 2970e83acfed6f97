/*
 * Client window for the loot bag: three buttons placed to the right of the chest image send menu
 * button ids to the server. The middle button only changes a static rarity limit on the client;
 * the salvage button sends SALVAGE plus that limit's ordinal, which LootBagMenu turns back into a
 * rarity.
 */
package com.calrebex.loot;

import com.calrebex.Text;
import com.calrebex.ui.ThemedButton;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/**
 * The bag's window: the chest grid plus the sort button, the button that
 * picks the highest rarity to salvage, and the salvage button. The limit is
 * kept on the client.
 */
public class LootBagScreen extends ContainerScreen {
    private static final int BUTTON_WIDTH = 82;
    /**
     * Static, so the chosen limit is shared by every bag screen and survives closing and reopening
     * it; it starts at MAGIC.
     */
    private static Rarity salvageUpTo = Rarity.MAGIC;

    public LootBagScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Buttons sit 4 pixels right of the chest image's right edge.
        int x = leftPos + imageWidth + 4;
        addRenderableWidget(Button.builder(Text.tr("bag.sort"), b -> click(LootBagMenu.SORT))
                .tooltip(Tooltip.create(Text.tr("bag.sort.tooltip")))
                .bounds(x, topPos + 4, BUTTON_WIDTH, 18).build(ThemedButton::new));
        addRenderableWidget(Button.builder(limitText(), b -> {
            // Steps to the next rarity and wraps after SET back to the first, so only ordinals
            // LootBagMenu accepts are ever sent.
            salvageUpTo = Rarity.values()[(salvageUpTo.ordinal() + 1) % (Rarity.SET.ordinal() + 1)];
            b.setMessage(limitText());
        }).bounds(x, topPos + 30, BUTTON_WIDTH, 18).build(ThemedButton::new));
        // The limit is read at click time, so the latest choice is sent.
        addRenderableWidget(Button.builder(Text.tr("bag.salvage"), b -> click(LootBagMenu.SALVAGE + salvageUpTo.ordinal()))
                .tooltip(Tooltip.create(Text.tr("bag.salvage.tooltip")))
                .bounds(x, topPos + 50, BUTTON_WIDTH, 18).build(ThemedButton::new));
    }

    private static Component limitText() {
        return Text.tr("bag.up_to", salvageUpTo.displayName().withStyle(salvageUpTo.color));
    }

    private void click(int button) {
        // Sends the id to the server, where the open menu's clickMenuButton handles it.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
    }
}
