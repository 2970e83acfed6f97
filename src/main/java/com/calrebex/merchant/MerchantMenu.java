/*
 * Server-side merchant menu that holds only the player's own inventory slots; purchases arrive as
 * menu button ids equal to a Ware ordinal. buy checks the essence count, rolls a rarity, asks Loot
 * for an item of the ware's kind, and only then takes the essence and hands over the item, with a
 * sound that depends on the rarity.
 */
package com.calrebex.merchant;

import com.calrebex.Text;
import com.calrebex.loot.Loot;
import com.calrebex.loot.Rarity;
import com.calrebex.progress.Progression;
import com.calrebex.smithy.Smithy;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Server-menyn: knapptryck (clickMenuButton) köper en vara mot essens i handlarens GUI. */
public class MerchantMenu extends AbstractContainerMenu {
	static final int INVENTORY_Y = 136;

	public MerchantMenu(int id, Inventory inventory) {
		super(Merchant.MENU.get(), id);
		// Main inventory indexes 9 to 35 go in three rows from y 136, then hotbar indexes 0 to 8
		// at y 194, each slot 18 pixels apart starting at x 8.
		for (int row = 0; row < 3; row++)
			for (int column = 0; column < 9; column++)
				addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, INVENTORY_Y + row * 18));
		for (int column = 0; column < 9; column++)
			addSlot(new Slot(inventory, column, 8 + column * 18, INVENTORY_Y + 58));
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Out-of-range ids and client-side calls return false without buying.
		if (player instanceof ServerPlayer serverPlayer && id >= 0 && id < Ware.values().length)
			return buy(serverPlayer, Ware.values()[id]);
		return false;
	}

	private static boolean buy(ServerPlayer player, Ware ware) {
		if (player.getInventory().countItem(Smithy.ESSENCE.get()) < ware.price) {
			player.displayClientMessage(Text.tr("smithy.need_essence", ware.price), true);
			return false;
		}

		RandomSource random = player.getRandom();
		double roll = random.nextDouble();
		// One roll picks the rarity: below 0.10 is legendary, below 0.45 is rare, else magic; for
		// example 0.30 gives RARE.
		Rarity rarity = roll < Merchant.LEGENDARY_CHANCE ? Rarity.LEGENDARY
				: roll < Merchant.LEGENDARY_CHANCE + Merchant.RARE_CHANCE ? Rarity.RARE : Rarity.MAGIC;
		ItemStack bought = Loot.createOfKind(random, rarity, Progression.level(player), Progression.playerClass(player), ware.kind());
		// No essence is taken if no item of the ware's kind could be made.
		if (bought.isEmpty())
			return false;

		// Dra betalningen först, ge föremålet sist.
		ContainerHelper.clearOrCountMatchingItems(player.getInventory(), s -> s.is(Smithy.ESSENCE.get()), ware.price, false);
		player.displayClientMessage(Text.tr("merchant.bought", bought.getHoverName()), true);
		player.getInventory().placeItemBackInInventory(bought);

		if (rarity == Rarity.LEGENDARY) {
			player.sendSystemMessage(Text.tr("merchant.legendary").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD).append(bought.getHoverName()));
			player.playNotifySound(SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.8f, 1.2f);
		} else {
			player.playNotifySound(SoundEvents.VILLAGER_TRADE, SoundSource.PLAYERS, 1.0f, 1.0f);
		}
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		// Shift-click moves nothing in this menu.
		return ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player player) {
		return player.isAlive();
	}
}
