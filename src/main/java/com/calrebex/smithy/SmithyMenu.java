/*
 * Runs the smithy screen: slot 0 holds one piece of loot, slot 1 holds a gem stack, and the
 * player's 36 inventory slots follow. The client sends a numeric button id, and on the server
 * clickMenuButton routes it to exactly one action method. Most actions check their inputs first,
 * then take essence through pay, then change the stack or the input container and play a sound.
 * The player's known powers reach the client as one byte per data slot, which knows reads back,
 * while sockets stripped from destroyed items go back through giveBack.
 */
package com.calrebex.smithy;

import com.calrebex.Text;
import com.calrebex.loot.Favorites;
import com.calrebex.loot.LegendaryPower;
import com.calrebex.loot.Loot;
import com.calrebex.loot.LootBag;
import com.calrebex.loot.Masterwork;
import com.calrebex.loot.Rarity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Smithy screen with an item slot and a gem slot. The constants below are the
 * button ids the client sends; the server checks every action again.
 */
public class SmithyMenu extends AbstractContainerMenu {

    /**
     * Single-action ids that work on the loot in slot 0, all except COMBINE.
     */
    public static final int SALVAGE = 0;
    public static final int REROLL = 1;
    public static final int SOCKET = 2;
    public static final int UNSOCKET = 3;
    public static final int EXTRACT = 4;
    public static final int MASTERWORK = 5;
    /** Three spare gems, one better. Reads the second slot, not the first. */
    public static final int COMBINE = 6;
    public static final int REPAIR = 7;
    /** Scraps the loot bag and the main inventory at once; read as {@code SALVAGE_ALL + rarity.ordinal()}. */
    public static final int SALVAGE_ALL = 10;

    /** Ids read as {@code IMPRINT + power.ordinal()}. */
    public static final int IMPRINT = 40;

    /** Known powers, packed eight to a data slot. */
    private static final int CODEX_SLOTS = (LegendaryPower.values().length + 7) / 8;

    /**
     * Flat essence price for pulling every gem out of the item at once.
     */
    public static final int UNSOCKET_COST = 3;

    /**
     * Translation key shown when a favorited item is refused by salvage or extract.
     */
    private static final String FAVORITE_MESSAGE = "smithy.favorite_kept";

    // Slot positions on the screen.
    static final int ITEM_X = 62;
    static final int GEM_X = 98;
    static final int SLOT_Y = 20;
    /**
     * The hotbar row sits at 214, which is 156 plus three rows of 18 plus a 4 pixel gap.
     */
    static final int INVENTORY_Y = 156;

    /**
     * Index 0 is the loot item and index 1 is the gem stack; removed hands both back to the
     * player.
     */
    private final SimpleContainer input = new SimpleContainer(2);
    private final ContainerData codex;

    public SmithyMenu(int id, Inventory inventory) {
        super(Smithy.MENU.get(), id);
        if (inventory.player instanceof ServerPlayer player) {
            // Read fresh whenever one of the data slots is asked for.
            this.codex = new ContainerData() {
                @Override
                public int get(int index) {
                    // Picks out byte index of the mask, so slot 1 carries bits 8 to 15 (powers 8
                    // to 15), and each value stays within 0 to 255.
                    return (Codex.mask(player) >> (8 * index)) & 0xFF;
                }

                @Override
                public void set(int index, int value) {}

                @Override
                public int getCount() {
                    // Both sides must report the same count, e.g. 20 powers give (20 + 7) / 8 = 3
                    // slots.
                    return CODEX_SLOTS;
                }
            };
        } else {
            // Same size on both sides.
            this.codex = new SimpleContainerData(CODEX_SLOTS);
        }
        addDataSlots(codex);
        // Slot 0 takes only stacks that Smithy.salvageRarity recognises, one at a time, so every
        // action works on a single item.
        addSlot(new Slot(input, 0, ITEM_X, SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return Smithy.salvageRarity(stack) != null;
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        // The gem slot keeps the normal stack size, which lets COMBINE take three gems from one
        // stack.
        addSlot(new Slot(input, 1, GEM_X, SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return Gem.of(stack) != null;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory indices 9 to 35, e.g. row 2 column 8 maps to 8 + 18 + 9 = 35 and
                // sits at x = 152; these become menu slots 2 to 28.
                addSlot(new Slot(inventory, column + row * 9 + 9,
                        8 + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // Hotbar indices 0 to 8 become menu slots 29 to 37.
            addSlot(new Slot(inventory, column, 8 + column * 18, 214));
        }
    }

    ItemStack item() {
        return slots.get(0).getItem();
    }

    ItemStack gem() {
        return slots.get(1).getItem();
    }

    boolean knows(LegendaryPower power) {
        // Power ordinal 10 reads data slot 10 / 8 = 1 and tests bit 10 % 8 = 2.
        return (codex.get(power.ordinal() / 8) >> (power.ordinal() % 8) & 1) == 1;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server menu changes anything; the client copy always reports false.
        if (!(player instanceof ServerPlayer sp)) return false;
        // Id 12 selects Rarity.values()[2], which Smithy.salvage receives as its best argument.
        if (id >= SALVAGE_ALL && id <= SALVAGE_ALL + Rarity.SET.ordinal()) {
            return salvageAll(sp, Rarity.values()[id - SALVAGE_ALL]);
        }
        // COMBINE needs only the gem slot, so it runs before the check that demands loot in slot
        // 0.
        if (id == COMBINE) return combine(sp);

        ItemStack stack = input.getItem(0);
        Rarity rarity = Smithy.salvageRarity(stack);
        // Every remaining action needs recognised loot in slot 0, and the same rarity feeds
        // salvage, reroll and imprint.
        if (rarity == null) return false;

        // Id 43 imprints the power with ordinal 3; the range check keeps the index inside
        // values().
        if (id >= IMPRINT && id < IMPRINT + LegendaryPower.values().length) {
            return imprint(sp, stack, rarity, LegendaryPower.values()[id - IMPRINT]);
        }

        return switch (id) {
            case SALVAGE -> salvage(sp, stack, rarity);
            case REROLL -> reroll(sp, stack, rarity);
            case SOCKET -> socket(sp, stack);
            case UNSOCKET -> unsocket(sp, stack);
            case EXTRACT -> extract(sp, stack);
            case MASTERWORK -> masterwork(sp, stack);
            case REPAIR -> repair(sp, stack);
            default -> false;
        };
    }

    /**
     * Every refusal happens before anything is taken; gems go back before the item is cleared so
     * sockets are not destroyed with it, and the item is consumed to record its power.
     */
    private boolean extract(ServerPlayer sp, ItemStack stack) {
        if (Favorites.is(stack)) {
            sp.displayClientMessage(Text.tr(FAVORITE_MESSAGE), true);
            return false;
        }
        LegendaryPower power = LegendaryPower.of(stack);
        if (power == null) {
            sp.displayClientMessage(Text.tr("smithy.no_power"), true);
            return false;
        }
        if (Codex.has(sp, power)) {
            sp.displayClientMessage(Text.tr("smithy.power_known", power.displayName()), true);
            return false;
        }
        giveBack(sp, Gems.removeAll(stack));
        input.setItem(0, ItemStack.EMPTY);
        Codex.add(sp, power);
        sp.displayClientMessage(Text.tr("smithy.power_saved", power.displayName()).withStyle(ChatFormatting.GOLD), true);
        sp.playNotifySound(SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0f, 0.8f);
        sp.playNotifySound(SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
        return true;
    }

    private boolean imprint(ServerPlayer sp, ItemStack stack, Rarity rarity, LegendaryPower power) {
        if (rarity != Rarity.LEGENDARY) {
            sp.displayClientMessage(Text.tr("smithy.only_legendary"), true);
            return false;
        }
        // These silent refusals come before pay, so no essence is spent when the power is unknown
        // or already on the item.
        if (!Codex.has(sp, power) || LegendaryPower.of(stack) == power) return false;
        if (!pay(sp, Codex.IMPRINT_COST)) return false;
        // The stack is changed in place, so setChanged is what marks the container as changed.
        Loot.setPower(stack, power);
        input.setChanged();
        sp.playNotifySound(SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f, 1.4f);
        return true;
    }

    private boolean salvage(ServerPlayer sp, ItemStack stack, Rarity rarity) {
        if (Favorites.is(stack)) {
            sp.displayClientMessage(Text.tr(FAVORITE_MESSAGE), true);
            return false;
        }
        giveBack(sp, Gems.removeAll(stack));
        input.setItem(0, ItemStack.EMPTY);
        // The payout is Smithy.salvageValue(rarity) essence; placeItemBackInInventory drops
        // whatever does not fit.
        sp.getInventory().placeItemBackInInventory(
                new ItemStack(Smithy.ESSENCE.get(), Smithy.salvageValue(rarity)));
        sp.playNotifySound(SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS, 1.0f, 1.0f);
        return true;
    }

    private boolean repair(ServerPlayer sp, ItemStack stack) {
        int cost = Durability.repairCost(stack);
        // A zero cost from Durability.repairCost is read as an item with nothing to repair.
        if (cost == 0) {
            sp.displayClientMessage(Text.tr("smithy.not_worn"), true);
            return false;
        }
        if (!pay(sp, cost)) return false;
        // Clears all damage in one step, whatever the cost covered.
        stack.setDamageValue(0);
        input.setChanged();
        sp.playNotifySound(SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.8f, 1.3f);
        return true;
    }

    private boolean masterwork(ServerPlayer sp, ItemStack stack) {
        if (!Masterwork.canUpgrade(stack)) {
            // The message tells a maxed item apart from one that cannot be upgraded for another
            // reason.
            sp.displayClientMessage(Text.tr(Masterwork.rank(stack) >= Masterwork.MAX_RANK
                            ? "smithy.masterwork.done" : "smithy.masterwork.nothing"),
                    true);
            return false;
        }
        if (!pay(sp, Masterwork.cost(stack))) return false;
        // A non-null result marks a larger upgrade and earns the extra gold message and level-up
        // sound.
        Component bigStep = Masterwork.upgrade(stack, sp.getRandom());
        input.setChanged();
        Component rank = Text.tr("lore.masterwork", Masterwork.rank(stack), Masterwork.MAX_RANK);
        if (bigStep != null) {
            sp.displayClientMessage(Text.tr("smithy.masterwork.big_step", rank, bigStep.copy())
                    .withStyle(ChatFormatting.GOLD), true);
            sp.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.2f);
        } else {
            sp.displayClientMessage(rank.copy().withStyle(ChatFormatting.GOLD), true);
        }
        // Pitch rises with every rank.
        sp.playNotifySound(SoundEvents.ANVIL_USE, SoundSource.PLAYERS,
                0.8f, 1.0f + Masterwork.rank(stack) * 0.04f);
        return true;
    }

    private boolean reroll(ServerPlayer sp, ItemStack stack, Rarity rarity) {
        int cost = Smithy.rerollCost(rarity);
        // A zero cost marks a rarity that cannot be rerolled.
        if (cost == 0) {
            sp.displayClientMessage(Text.tr("smithy.reroll.common"), true);
            return false;
        }
        if (!pay(sp, cost)) return false;
        // Loot.reroll returns the stack to keep, and setItem both stores it and marks the change.
        input.setItem(0, Loot.reroll(stack, sp.getRandom()));
        sp.playNotifySound(SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    private boolean socket(ServerPlayer sp, ItemStack stack) {
        Gem gem = Gem.of(input.getItem(1));
        if (gem == null) {
            sp.displayClientMessage(Text.tr("smithy.socket.no_gem"), true);
            return false;
        }
        // The gem's tier is read from the stack in slot 1; a false result from insert means the
        // item has no room and nothing is taken.
        if (!Gems.insert(stack, gem, Gems.tier(input.getItem(1)))) {
            sp.displayClientMessage(Text.tr("smithy.socket.full"), true);
            return false;
        }
        // Only one gem is used, and shrink alone does not mark the container, hence setChanged.
        input.getItem(1).shrink(1);
        input.setChanged();
        sp.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    private boolean unsocket(ServerPlayer sp, ItemStack stack) {
        if (!Gems.hasGems(stack)) {
            sp.displayClientMessage(Text.tr("smithy.unsocket.none"), true);
            return false;
        }
        if (!pay(sp, UNSOCKET_COST)) return false;
        giveBack(sp, Gems.removeAll(stack));
        input.setChanged();
        sp.playNotifySound(SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1.0f, 1.0f);
        return true;
    }

    /**
     * Results add up over both calls, with result[0] counting items and result[1] counting
     * essence, and the total is paid out as a single stack.
     */
    private boolean salvageAll(ServerPlayer sp, Rarity best) {
        Container bag = LootBag.get(sp);
        int[] result = new int[2];
        Smithy.salvage(bag, 0, bag.getContainerSize(), best, result);
        // Starting at Inventory.getSelectionSize() skips the hotbar, so only the main inventory
        // behind it is scrapped.
        Smithy.salvage(sp.getInventory(), Inventory.getSelectionSize(),
                sp.getInventory().items.size(), best, result);
        int count = result[0];
        int essence = result[1];
        if (count == 0) {
            sp.displayClientMessage(Text.tr("smithy.nothing_to_salvage"), true);
            return false;
        }
        sp.getInventory().placeItemBackInInventory(new ItemStack(Smithy.ESSENCE.get(), essence));
        sp.displayClientMessage(Text.tr("smithy.salvaged", count, essence), true);
        sp.playNotifySound(SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
        return true;
    }

    private static boolean pay(ServerPlayer sp, int cost) {
        // Checking the total first means essence is never taken when the player is short.
        if (sp.getInventory().countItem(Smithy.ESSENCE.get()) < cost) {
            sp.displayClientMessage(Text.tr("smithy.need_essence", cost), true);
            return false;
        }
        // With simulate false this removes exactly cost essence, which the check above guarantees
        // is present.
        ContainerHelper.clearOrCountMatchingItems(sp.getInventory(),
                item -> item.is(Smithy.ESSENCE.get()), cost, false);
        return true;
    }

    private static void giveBack(ServerPlayer sp, List<ItemStack> gems) {
        for (ItemStack stack : gems) sp.getInventory().placeItemBackInInventory(stack);
    }

    private boolean combine(ServerPlayer sp) {
        ItemStack gems = input.getItem(1);
        Gem gem = Gem.of(gems);
        // Fewer than three gems, or a stack that is not a gem, stops before any cost.
        if (gem == null || gems.getCount() < 3) {
            sp.displayClientMessage(Text.tr("smithy.combine.need_three"), true);
            return false;
        }
        int tier = Gems.tier(gems);
        if (tier >= Gem.MAX_TIER) {
            sp.displayClientMessage(Text.tr("smithy.combine.perfect"), true);
            return false;
        }
        // Price depends on the current tier; the gems are spent only after the essence is paid.
        if (!pay(sp, Smithy.combineCost(tier))) return false;
        gems.shrink(3);
        ItemStack better = Gems.stack(gem, tier + 1);
        // When exactly three were used, the better gem takes the emptied slot; with 5 gems of tier
        // 2, two stay and the tier 3 gem goes to the inventory.
        if (gems.isEmpty()) input.setItem(1, better);
        else {
            // The rest of the stack stays in the slot, so the better gem
            // goes to the player's inventory.
            input.setChanged();
            sp.getInventory().placeItemBackInInventory(better);
        }
        sp.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                1.0f, 1.0f + tier * 0.15f);
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Gives the loot and gems in the input slots back to the player so closing the screen
        // loses nothing.
        clearContainer(player, input);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved;
        if (index < 2) {
            // Input items go to menu slots 2 to 37, filled from the end, so hotbar slots are tried
            // first.
            moved = moveItemStackTo(stack, 2, slots.size(), true);
        } else if (slots.get(0).mayPlace(stack)) {
            moved = moveItemStackTo(stack, 0, 1, false);
        } else if (slots.get(1).mayPlace(stack)) {
            moved = moveItemStackTo(stack, 1, 2, false);
        } else {
            moved = false;
        }
        if (!moved) return ItemStack.EMPTY;
        // A fully moved stack empties its source slot; a partial move only marks the change.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // The copy taken before the move is returned, and EMPTY is returned whenever nothing
        // moved.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.isAlive();
    }
}
