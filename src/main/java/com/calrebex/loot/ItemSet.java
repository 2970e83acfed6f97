package com.calrebex.loot;

import com.calrebex.Text;
import com.calrebex.jewelry.Jewelry;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * A themed family of items with two- and four-piece bonuses.
 *
 * <p>Set and piece identity live on the item (like {@link LegendaryPower}).
 */
public enum ItemSet {
    /**
     * Each set lists exactly four pieces, matching the two- and four-piece bonuses.
     */
    GUARDIAN(List.of(Piece.HELMET, Piece.CHEST, Piece.LEGS, Piece.BOOTS)),
    STORMCALLER(List.of(Piece.HELMET, Piece.STAFF, Piece.RING, Piece.AMULET)),
    BLOODHUNTER(List.of(Piece.WEAPON, Piece.CHEST, Piece.BOOTS, Piece.RING));

    /**
     * Set and piece are stored as enum constant names. Renaming a constant leaves existing items
     * unrecognised.
     */
    private static final String SET_TAG = "calrebex_set";
    private static final String PIECE_TAG = "calrebex_set_piece";

    public final List<Piece> pieces;

    ItemSet(List<Piece> pieces) {
        this.pieces = pieces;
    }

    public enum Piece {
        HELMET, CHEST, LEGS, BOOTS, WEAPON, STAFF, RING, AMULET;

        public MutableComponent displayName() {
            return Text.tr("piece." + this.name().toLowerCase(Locale.ROOT));
        }

        /**
         * The base item for this piece, picked by item level tier; jewelry has a single item.
         */
        Item baseItem(int itemLevel) {
            // This switch covers every piece, so adding a constant without a case fails to
            // compile.
            return switch (this) {
                case HELMET -> tier(itemLevel, Items.CHAINMAIL_HELMET, Items.IRON_HELMET,
                        Items.DIAMOND_HELMET, Items.NETHERITE_HELMET);
                case CHEST -> tier(itemLevel, Items.CHAINMAIL_CHESTPLATE, Items.IRON_CHESTPLATE,
                        Items.DIAMOND_CHESTPLATE, Items.NETHERITE_CHESTPLATE);
                case LEGS -> tier(itemLevel, Items.CHAINMAIL_LEGGINGS, Items.IRON_LEGGINGS,
                        Items.DIAMOND_LEGGINGS, Items.NETHERITE_LEGGINGS);
                case BOOTS -> tier(itemLevel, Items.CHAINMAIL_BOOTS, Items.IRON_BOOTS,
                        Items.DIAMOND_BOOTS, Items.NETHERITE_BOOTS);
                case WEAPON -> tier(itemLevel, Items.STONE_SWORD, Items.IRON_SWORD,
                        Items.DIAMOND_SWORD, Items.NETHERITE_SWORD);
                // The staff suppliers are resolved on each call, so this must run after the items
                // are registered.
                case STAFF -> tier(itemLevel, Staffs.OAK.get(), Staffs.BLAZE.get(),
                        Staffs.STORM.get(), Staffs.STAR.get());
                case RING -> Jewelry.RING.get();
                case AMULET -> Jewelry.AMULET.get();
            };
        }

        /**
         * Tiers by item level: below 3 gives low, 3–9 mid, 10–19 high, 20 and up top. Level 0 or
         * below gives low.
         */
        private static Item tier(int itemLevel, Item low, Item mid, Item high, Item top) {
            return itemLevel >= 20 ? top
                    : itemLevel >= 10 ? high
                    : itemLevel >= 3 ? mid : low;
        }
    }

    public MutableComponent displayName() {
        return Text.tr("set." + this.name().toLowerCase(Locale.ROOT) + ".name");
    }

    /** Tooltip text for the two-piece bonus. */
    public MutableComponent twoPieceBonus() {
        return Text.tr("set." + this.name().toLowerCase(Locale.ROOT) + ".two");
    }

    public MutableComponent fourPieceBonus() {
        return Text.tr("set." + this.name().toLowerCase(Locale.ROOT) + ".four");
    }

    /** @return the set this stack belongs to, or {@code null} for a regular item */
    public static ItemSet of(ItemStack stack) {
        // A missing or unknown id matches no constant, so the stack counts as a regular item. The
        // whole tag is copied on every call.
        String id = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString(SET_TAG);
        for (ItemSet set : values()) {
            if (set.name().equals(id)) {
                return set;
            }
        }
        return null;
    }

    /** @return which slot this stack fills, or {@code null} for a regular item */
    public static Piece piece(ItemStack stack) {
        // This follows the same lookup as of(), keyed on the piece tag.
        String id = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString(PIECE_TAG);
        for (Piece piece : Piece.values()) {
            if (piece.name().equals(id)) {
                return piece;
            }
        }
        return null;
    }

    /** Stores this set and the given piece on the stack. */
    void markOn(ItemStack stack, Piece piece) {
        // Both keys are written in one update and replace any earlier set or piece on the stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString(SET_TAG, this.name());
            tag.putString(PIECE_TAG, piece.name());
        });
    }
}
