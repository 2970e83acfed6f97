/*
 * Stores a player-set favorite flag on loot stacks in their custom data and lets clients toggle
 * it. registerPayloads wires a server-bound FavoritePayload handler that calls toggle, but only
 * when the sender is a ServerPlayer. toggle checks the request against the player's open menu,
 * flips the flag on a slot holding an item with a rarity, and gives audible feedback. is treats
 * the flag as set when Loot.affix reports a value above zero, and copy carries the flag onto
 * another stack.
 */
package com.calrebex.loot;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The favorite mark: a player-set flag on a piece of loot, stored in the stack's custom data.
 */
public final class Favorites {
    private static final String TAG = "calrebex_favorite";

    private Favorites() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(Favorites::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar version "1" must match on both sides for the payload to be accepted.
        event.registrar("1").playToServer(FavoritePayload.TYPE, FavoritePayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer player) {
                        Favorites.toggle(player, payload);
                    }
                });
    }

    /** Whether the stack carries the favorite mark. */
    public static boolean is(ItemStack stack) {
        return Loot.affix(stack, TAG) > 0;
    }

    /**
     * Carries the favorite mark from one stack over to another.
     */
    static void copy(ItemStack from, ItemStack to) {
        // copy only ever adds the mark; a target that is already marked keeps its mark even when
        // the source has none.
        if (Favorites.is(from)) {
            CustomData.update(DataComponents.CUSTOM_DATA, to, tag -> tag.putBoolean(Favorites.TAG, true));
        }
    }

    private static void toggle(ServerPlayer player, FavoritePayload payload) {
        AbstractContainerMenu menu = player.containerMenu;
        // The id check drops requests meant for a menu that has since closed; the bounds check
        // rejects indexes such as -1, or 54 in a 54-slot menu.
        if (menu.containerId != payload.containerId()
                || payload.slot() < 0 || payload.slot() >= menu.slots.size()) {
            return; // another menu is open, or the slot does not exist
        }

        Slot slot = menu.slots.get(payload.slot());
        ItemStack stack = slot.getItem();
        if (Loot.getRarity(stack) == null) {
            return; // only loot can be marked
        }

        // The new state is fixed before the update so the lambda cannot see the stack
        // half-changed; unmarking removes the key rather than writing false.
        boolean favorite = !Favorites.is(stack);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (favorite) {
                tag.putBoolean(TAG, true);
            } else {
                tag.remove(TAG);
            }
        });
        // setChanged lets the slot's container register the in-place edit to the stack.
        slot.setChanged();
        // Marking plays a chime at pitch 1.4 and unmarking a hit at pitch 0.8, so the player can
        // hear which way the toggle went.
        player.playNotifySound(favorite ? SoundEvents.AMETHYST_BLOCK_CHIME : SoundEvents.AMETHYST_BLOCK_HIT,
                SoundSource.PLAYERS, 1f, favorite ? 1.4f : 0.8f);
    }
}
