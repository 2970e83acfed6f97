// Stand-in for Minecraft's MultiPlayerGameMode (host not available here): the client's actions that reach the server: menu button and slot clicks go to the server player's open menu, right clicks (item and block use) to its game mode.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private ServerPlayer server() {
        return minecraft.player.serverPlayer();
    }

    /** The menu button packet: the server menu with that id handles the button, then sends its changes. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = server();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId || player.isSpectator() || !menu.stillValid(player)) return;
        if (menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }

    /** The slot click packet: the server menu with that id runs the click, then sends its changes. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        ServerPlayer server = server();
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId != containerId || server.isSpectator() || !menu.stillValid(server)) return;
        if (slotId != AbstractContainerMenu.SLOT_CLICKED_OUTSIDE && !menu.isValidSlotIndex(slotId)) return;
        menu.clicked(slotId, mouseButton, clickType, server);
        menu.broadcastChanges();
    }

    /** Survival and adventure show the experience bar. */
    public boolean hasExperience() {
        ServerPlayer player = server();
        return !player.isCreative() && !player.isSpectator();
    }

    /** The attack packet: the server player hits the entity (the client's attack timer restarts too). */
    public void attack(Player player, net.minecraft.world.entity.Entity target) {
        ServerPlayer server = server();
        net.minecraft.world.entity.Entity same = server.level().getEntity(target.getId());
        server.attack(same != null ? same : target);
        player.resetAttackStrengthTicker();
    }

    /** The interact packet: the server player right-clicks the entity with that hand. */
    public InteractionResult interact(Player player, net.minecraft.world.entity.Entity target, InteractionHand hand) {
        ServerPlayer server = server();
        return server.interactOn(target, hand);
    }

    /** The use-item packet: the server player uses the stack in that hand. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ServerPlayer server = server();
        return server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
    }

    /** The use-item-on packet: the server player right-clicks the block with that hand. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer server = server();
        return server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
    }
}
