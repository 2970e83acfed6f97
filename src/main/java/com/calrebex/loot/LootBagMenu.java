/*
 * Server side of the loot bag's chest menu: the bag screen sends a button id, and clickMenuButton
 * turns it into either a sort of the bag or a salvage up to a chosen rarity. Both actions work
 * directly on the bag container handed to the chest menu, so the slots the player sees change in
 * place. Salvage passes the whole slot range to Smithy.salvage, reads back two counts, and gives
 * the player that much essence.
 */
package com.calrebex.loot;

import com.calrebex.Text;
import com.calrebex.smithy.Smithy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Runs the shared chest menu: {@code clickMenuButton} does the sort and
 * salvage work for the bag's buttons on the server side.
 */
public class LootBagMenu extends ChestMenu {
    /**
     * Button id for sorting; the salvage ids start at SALVAGE, so the two ranges never overlap.
     */
    public static final int SORT = 0;
    /** .. through 10 + rarity, so a button only salvages up to its own tier. */
    public static final int SALVAGE = 10;

    /**
     * The same container given to the chest menu; sort and salvage read and write it directly.
     */
    private final Container bag;

    /**
     * Builds an empty local container of 9 * LootBag.ROWS slots, the size the chest menu needs for
     * that many rows.
     */
    public LootBagMenu(int id, Inventory inventory) {
        this(id, inventory, new SimpleContainer(9 * LootBag.ROWS));
    }

    LootBagMenu(int id, Inventory inventory, Container bag) {
        super(LootBag.MENU.get(), id, inventory, bag, LootBag.ROWS);
        this.bag = bag;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Buttons act only on the server; a client-side call changes nothing and returns false.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (id == SORT) {
            sort();
            serverPlayer.playNotifySound(SoundEvents.BUNDLE_INSERT, SoundSource.PLAYERS, 1, 1);
            return true;
        }
        // The upper bound keeps the index inside Rarity.values(): id 12 selects values()[2], and
        // any id above SALVAGE + SET's ordinal is ignored.
        if (id >= SALVAGE && id <= SALVAGE + Rarity.SET.ordinal()) {
            return salvage(serverPlayer, Rarity.values()[id - SALVAGE]);
        }
        return false;
    }

    /**
     * Favourites first, then by rarity and item power, best first, then by
     * name.
     */
    private void sort() {
        List<ItemStack> items = new ArrayList<>();
        for (int slot = 0; slot < bag.getContainerSize(); slot++) {
            if (!bag.getItem(slot).isEmpty()) {
                items.add(bag.getItem(slot));
            }
        }
        // Boolean orders false before true, so reversed() puts favourites first.
        items.sort(Comparator.comparing(Favorites::is).reversed()
                .thenComparing(stack -> {
                    Rarity rarity = Loot.getRarity(stack);
                    // Stacks with no rarity get -1 and therefore sort after every rated stack.
                    return rarity != null ? rarity.ordinal() : -1;
                }, Comparator.reverseOrder())
                .thenComparing(Loot::itemPower, Comparator.reverseOrder())
                .thenComparing(stack -> stack.getHoverName().getString()));
        // Packs the sorted stacks from slot 0 and sets every later slot empty: with three stacks,
        // slots 0 to 2 get them and the rest are cleared.
        for (int slot = 0; slot < bag.getContainerSize(); slot++) {
            bag.setItem(slot, slot < items.size() ? items.get(slot) : ItemStack.EMPTY);
        }
    }

    private boolean salvage(ServerPlayer player, Rarity best) {
        // Filled by Smithy.salvage: result[0] is the count shown as salvaged, result[1] the
        // essence amount handed out.
        int[] result = new int[2];
        Smithy.salvage(bag, 0, bag.getContainerSize(), best, result);
        // A zero count means nothing in range was salvaged; the player only gets a message and no
        // essence.
        if (result[0] == 0) {
            player.displayClientMessage(Text.tr("bag.nothing_to_salvage"), true);
            return false;
        }
        player.getInventory().placeItemBackInInventory(new ItemStack(Smithy.ESSENCE.get(), result[1]));
        player.displayClientMessage(Text.tr("smithy.salvaged", result[0], result[1]).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        player.playNotifySound(SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS, 1, 0.8F);
        return true;
    }
}
